/*
 * Downloads an app upgrade APK through OkDownload and mirrors its progress in a custom status-bar
 * notification with pause, continue and install buttons. onStartCommand reads the intent extras,
 * claims the URL in the static downloadingUrls list, builds the notification, registers
 * ActionReceiver for the button broadcasts and then calls startDownload, which attaches a
 * FileDownloadListener. The listener's callbacks redraw the notification, write progress to shared
 * preferences through saveState and, on finish, record the installable file and may start
 * installation. ActionReceiver pauses, resumes, installs or stops the service, and frees the URL
 * so another download of it can be accepted.
 */
package com.hc.wanlian.client.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.activity.InstallApkActivity;
import com.hc.wanlian.client.activity.MainFrameActivity;
import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.utils.ApplicationUpgradeHelper;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.CommonUtil;
import com.hc.wanlian.client.common.utils.FileUtil;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.hc.wanlian.client.common.utils.NetworkUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PausableDownloadService extends Service {

    /**
     * Static flag read only in onFinish; while it is true a finished download is ignored entirely,
     * so the notification and preferences stay as they were and the URL stays in downloadingUrls.
     */
    private static boolean isStopped = false;
    private String appVersion;
    private String appUrl;
    private String appUpgrade;
    /**
     * -1 means the size is unknown; onProgress turns a reported 0 into -1, and the value is saved
     * in preferences and passed to the upgrade helper on finish.
     */
    private Integer apkSize = -1;
    /**
     * The value 10 selects installing straight through ApplicationUpgradeHelper instead of opening
     * InstallApkActivity, both in onFinish and on the Install button.
     */
    private int updateCoupon = -1;
    /**
     * Bytes received so far, taken from progress.currentSize and written by saveState under
     * "hc_app_breakpoint_transmission"; pauseDownload reloads it from that key.
     */
    private long downloadedSize;

    private String apkPath;
    /**
     * Highest percentage shown so far; onProgress only ever raises it, and the paused, error and
     * resume texts reuse it.
     */
    private int percent;
    private boolean isAuto;
    /**
     * Set by the Pause broadcast and cleared by Download; while true, any other broadcast releases
     * appUrl from downloadingUrls.
     */
    private boolean paused;

    private String clickTimestamp;

    private DownloadTask downloadTask;

    private long lastProgressTime = 0;
    /**
     * Target of the current download, set in startDownload; being non-null also enables the
     * already-downloaded check in onStartCommand.
     */
    private File apkFile = null;

    private NotificationManager notificationManager = null;
    private Notification notification = null;
    /**
     * Content intent of the notification: onStartCommand points it at InstallApkService, and
     * showProgress replaces it with MainFrameActivity, or InstallApkActivity at 100%.
     */
    private PendingIntent pendingIntent = null;

    private PausableDownloadService boundService;
    private ActionReceiver actionReceiver;
    /**
     * Shared by every instance of the service and guarded by synchronizing on the list in
     * onStartCommand; it stops one URL from being downloaded twice at once, and entries leave it
     * on error, on finish, or on a broadcast received while paused.
     */
    private static final ArrayList<String> downloadingUrls = new ArrayList<>();

    public PausableDownloadService() {
        apkSize = -1;
        updateCoupon = -1;
        paused = false;
        lastProgressTime = 0;
    }

    // collapse the status bar panel through reflection
    public static void collapseStatusBar(Context context) {
        // API 16 and below name the method collapse, later levels collapsePanels; any exception,
        // such as the method not existing, is only logged.
        try {
            Object statusBarService = context.getSystemService("statusbar");
            java.lang.reflect.Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }

            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            LogUtil.logError("PausableDownloadService", ex.getLocalizedMessage());
        }
    }
    /**
     * The file name comes from appVersion, so version 2.3.1 gives wanlian.client_2.3.1.apk in the
     * app data folder, the same folder and name handed to OkDownload.
     */
    private void startDownload() {
        String apkFilename = "wanlian.client_" + appVersion + ".apk";
        apkFile = new File(BaseApplication.getAppDataPath(), apkFilename);
        LogUtil.logInfo("PausableDownloadService", "saved file size: " + apkFile.length());

        // The saved byte count is only logged; it drops to 0 when the last attempt failed or the
        // stored URL is a different one.
        long savedSize = BaseUtil.getLongPref("hc_app_breakpoint_transmission", 0L);
        // The stored URL defaults to appUrl itself, so when none is stored the URLs count as equal
        // and the saved size is kept.
        if (BaseUtil.getBooleanPref("hc_app_update_failed", false) || !TextUtils.equals(BaseUtil.getStringPref("app_url", appUrl), appUrl)) {
            savedSize = 0;
        }

        LogUtil.logInfo("PausableDownloadService", "get break point when download: " + savedSize);

        GetRequest<File> request = OkGo.<File>get(appUrl);
        // The task is keyed by appUrl, and the listener is registered before start so the first
        // callbacks are not missed.
        downloadTask = OkDownload.request(appUrl, request).folder(BaseApplication.getAppDataPath()).fileName(apkFilename).save()
                .register(new FileDownloadListener());

        downloadTask.start();
        // Cleared after start so that a retry after onError is no longer treated as failed.
        BaseUtil.setBooleanPref("hc_app_update_failed", false);
    }

    /**
     * Must only be called after startDownload has created downloadTask; downloadedSize is then
     * restored from the value saveState last wrote.
     */
    protected final void pauseDownload() {
        downloadTask.pause();
        downloadedSize = BaseUtil.getLongPref("hc_app_breakpoint_transmission", 0L);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The binder carries no methods; constructing it only stores this service in boundService.
        return new ServiceBinder(this);
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every early return gives 0; only a download actually started here returns the base class
        // result.
        int ret = 0;
        if (intent != null) {
            appUrl = intent.getStringExtra("app_url");
            isAuto = intent.getBooleanExtra("IsAuto", false);

            if(TextUtils.isEmpty(appUrl)) {
                return ret;
            }

            // 安装文件已下载完成时不再重复下载
            String installFile = BaseUtil.getStringPref("hc_app_install_file", "");
            // apkFile is null until this instance has started a download, so the stored install
            // file only blocks later starts on the same instance.
            if (apkFile != null && FileUtil.fileExists(installFile)) {
                return ret;
            }

            // Check and add happen under one lock, so two starts with the same URL cannot both
            // pass.
            synchronized (downloadingUrls) {
                if(!TextUtils.isEmpty(appUrl)) {
                    if(downloadingUrls.indexOf(appUrl) != -1) {
                        return ret;  //如果本url已经在下载，就不要重复调用下载
                    }
                    downloadingUrls.add(appUrl);
                }

                // Extras are read only once the URL has been claimed, so rejected starts leave the
                // fields of a running download untouched.
                appVersion = intent.getStringExtra("app_version");
                appUpgrade = intent.getStringExtra("app_upgrade");
                apkSize = intent.getIntExtra("app_apksize", -1);
                updateCoupon = intent.getIntExtra("app_update_coupon", -1);
                clickTimestamp = intent.getStringExtra("APP_UPDATE_CLICK_TS");

                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notification = new Notification();
                pendingIntent = PendingIntent.getService(PausableDownloadService.this, 0, new Intent(BaseApplication.getInstance(), InstallApkService.class), PendingIntent.FLAG_CANCEL_CURRENT);
                notification.icon = R.mipmap.ic_launcher;

                notification.tickerText = getResources().getString(R.string.install_app_download_start_text);
                notification.contentView = new RemoteViews(getPackageName(), R.layout.app_download_notification_pause);
                notification.contentIntent = pendingIntent;

                // The percentage from the last run is shown first, e.g. 42 puts the bar at 42 of
                // 100 with the connecting label until fresh progress arrives.
                int savePercent = BaseUtil.getIntPref("app_update_percent", 0);
                notification.contentView.setTextViewText(R.id.app_install_content_view_text, getResources().getString(R.string.install_app_download_pre_text) + savePercent + "%(正在链接)");
                notification.contentView.setProgressBar(R.id.app_install_content_view_progress, 100, savePercent, false);
                // Every update uses id 1000, so each notify replaces this one notification instead
                // of adding another.
                notificationManager.notify(1000, notification);

                // Set after the first notify, so the time appears only with the next update.
                notification.contentView.setTextViewText(R.id.app_install_content_view_date, new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
                Intent deleteIntent = new Intent("PausableDownloadService.Clean");
                // Dismissing the notification broadcasts Clean; it carries no command extra, so
                // the receiver only does its paused cleanup for it.
                notification.deleteIntent = PendingIntent.getBroadcast(PausableDownloadService.this, 0, deleteIntent, 0);

                // the receiver of an earlier download goes, so each broadcast is handled once
                if (actionReceiver != null) {
                    unregisterReceiver(actionReceiver);
                }
                actionReceiver = new ActionReceiver();

                // Besides the three button actions and Clean, the class-name action lets other
                // components send an APP_UPDATE_COMMAND extra: 1 retries after a failure, 2
                // cancels and stops.
                IntentFilter pauseFilter = new IntentFilter("PausableDownloadService.Clean");
                pauseFilter.addAction("PausableDownloadService.Pause");
                pauseFilter.addAction("PausableDownloadService.Download");
                pauseFilter.addAction("PausableDownloadService.Install");
                pauseFilter.addAction("com.hc.wanlian.client.service.PausableDownloadService");

                registerReceiver(actionReceiver, pauseFilter);
                // All three buttons use request code 0, but their actions differ, so each gets its
                // own PendingIntent.
                notification.contentView.setOnClickPendingIntent(R.id.app_install_content_view_pause_btn, PendingIntent.getBroadcast(BaseApplication.getInstance(), 0, new Intent("PausableDownloadService.Pause"), PendingIntent.FLAG_UPDATE_CURRENT));
                notification.contentView.setOnClickPendingIntent(R.id.app_install_content_view_continue_btn, PendingIntent.getBroadcast(BaseApplication.getInstance(), 0, new Intent("PausableDownloadService.Download"), PendingIntent.FLAG_UPDATE_CURRENT));
                notification.contentView.setOnClickPendingIntent(R.id.app_install_content_view_install_btn, PendingIntent.getBroadcast(BaseApplication.getInstance(), 0, new Intent("PausableDownloadService.Install"), PendingIntent.FLAG_UPDATE_CURRENT));
                // Called after the receiver is registered, so button presses during the download
                // are always caught.
                startDownload();

                ret = super.onStartCommand(intent, flags, startId);
            }
        }

        return ret;
    }

    @Override
    public void onDestroy() {
        // Needed because registerReceiver in onStartCommand would otherwise leave the receiver
        // registered after the service is gone.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        super.onDestroy();
    }

    /**
     * The update is posted to the main handler. 1–99 shows that number; 100 also adds the
     * touch-to-install label and opens InstallApkActivity; 0 shows 0%; a negative value replaces
     * the custom notification with a plain builder one.
     */
    void showProgress(final int progress) {
        BaseApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                pendingIntent = PendingIntent.getActivity(PausableDownloadService.this, 0, new Intent(PausableDownloadService.this, MainFrameActivity.class), 0);

                int value = 0;
                if (progress >= 0) {
                    if (progress > 0 && progress < 100) {
                        value = progress;
                    } else if (progress == 100) {
                        value = progress;

                        pendingIntent = PendingIntent.getActivity(PausableDownloadService.this, 0, new Intent(PausableDownloadService.this, InstallApkActivity.class), 0);
                    }

                    notification.contentView.setTextViewText(R.id.app_install_content_view_text, getResources().getString(R.string.install_app_download_pre_text) + value + "%" + ((value == 100) ? "(触摸可安装)" : ""));
                    notification.contentView.setImageViewResource(R.id.app_install_content_view_image, R.mipmap.ic_launcher);

                    notification.contentView.setProgressBar(R.id.app_install_content_view_progress, 100, value, false);
                } else {
                    //Convenience APIs
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(PausableDownloadService.this);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setTicker(getResources().getString(R.string.install_app_download_start_text));
                    builder.setContentTitle(getResources().getString(R.string.app_name));
                    builder.setContentIntent(pendingIntent);
                    notification = builder.build();
                }

                notification.contentIntent = pendingIntent;
                notificationManager.notify(1000, notification);
            }
        });
    }

    /**
     * Runs on every progress callback and writes synchronously with commit; any exception is
     * swallowed so a preferences failure never stops the download callbacks.
     */
    void saveState() {
        SharedPreferences prefs;
        try {
            prefs = CommonUtil.getPrefs();
            SharedPreferences.Editor prefsEditor = prefs.edit();

            prefsEditor.putLong("hc_app_breakpoint_transmission", downloadedSize);
            prefsEditor.putInt("app_apksize", apkSize);
            prefsEditor.putString("app_upgrade", appUpgrade);
            prefsEditor.putString("app_url", appUrl);
            prefsEditor.putString("app_version", appVersion);
            prefsEditor.putInt("app_update_percent", percent);
            prefsEditor.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the service in boundService when onBind creates it.
     */
    public class ServiceBinder extends android.os.Binder {
        public ServiceBinder(PausableDownloadService service) {
            boundService = service;
        }
    }

    /**
     * The checks below are independent ifs run in order, so one broadcast can match several of
     * them.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // 0 means the broadcast carries no command.
            int command = intent.getIntExtra("APP_UPDATE_COMMAND", 0);

            LogUtil.logInfo("PausableDownloadService", "command: " + command);
            LogUtil.logInfo("PausableDownloadService", "intent.getAction: " + intent.getAction());
            LogUtil.logInfo("PausableDownloadService", "is failed: " + BaseUtil.getBooleanPref("hc_app_update_failed", false));

            if (intent.getAction().equals("PausableDownloadService.Pause")) {
                LogUtil.logInfo("PausableDownloadService", "stop update service");

                paused = true;
                pauseDownload();
            }

            // Command 1 resumes only when the last attempt was flagged failed; the Download action
            // resumes unconditionally from the remembered percent.
            if (intent.getAction().equals("PausableDownloadService.Download") || (command == 1 && BaseUtil.getBooleanPref("hc_app_update_failed", false))) {
                LogUtil.logInfo("PausableDownloadService", "start update service");
                paused = false;

                notification.contentView.setTextViewText(R.id.app_install_content_view_text, getResources().getString(R.string.install_app_download_pre_text) + percent + "%(正在链接)");
                notificationManager.notify(1000, notification);
                startDownload();
            }

            if (intent.getAction().equals("PausableDownloadService.Install")) {
                LogUtil.logError("PausableDownloadService", "calling install apk activity");

                collapseStatusBar(BaseApplication.getInstance());

                LogUtil.logError("PausableDownloadService", "calling install apk activity inside");

                // Install comes from the stored file path; the other branch needs
                // FLAG_ACTIVITY_NEW_TASK because it starts an activity from a receiver context.
                if (updateCoupon == 10) {
                    ApplicationUpgradeHelper.installApk(BaseUtil.getStringPref("hc_app_install_file", ""));
                } else {
                    Intent onClickIntent = new Intent(PausableDownloadService.this, InstallApkActivity.class);
                    onClickIntent.putExtra("app_upgrade", appUpgrade);
                    onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(onClickIntent);
                }
            }

            // Stopping the service triggers onDestroy, which unregisters this receiver.
            if (command == 2) {
                notificationManager.cancel(1000);
                stopSelf();
            }

            // The Pause broadcast keeps the URL claimed; the next broadcast while still paused,
            // such as Clean on dismissal, frees it so onStartCommand can accept that URL again.
            // Download clears paused first, so resuming keeps the claim.
            if (paused && !intent.getAction().equals("PausableDownloadService.Pause"))
                downloadingUrls.remove(appUrl);
        }
    }

    /**
     * Callbacks update the shared notification object and re-notify id 1000 after each change.
     */
    class FileDownloadListener extends DownloadListener {
        public FileDownloadListener() {
            super("FileDownloadListner");
        }

        @Override
        public void onStart(Progress progress) {
            notification.contentView.setViewVisibility(R.id.app_install_content_view_continue_btn, View.INVISIBLE);
            notification.contentView.setViewVisibility(R.id.app_install_content_view_pause_btn, View.VISIBLE);
            notificationManager.notify(1000, notification);

            // The no-Wi-Fi warning is posted to the main thread because Toast needs a looper
            // thread.
            if (!NetworkUtils.isWifiConnected()) {
                BaseApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseApplication.getInstance().getApplicationContext(), getResources().getString(R.string.install_app_download_no_wifi_text), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        public void onError(Progress progress) {
            // Shows continue instead of pause with the error label at the last percent.
            notification.contentView.setViewVisibility(R.id.app_install_content_view_continue_btn, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.app_install_content_view_pause_btn, View.INVISIBLE);
            notification.contentView.setTextViewText(R.id.app_install_content_view_text, getResources().getString(R.string.install_app_download_pre_text) + percent + "%" + "(错误)");
            notificationManager.notify(1000, notification);

            LogUtil.logInfo("PausableDownloadService", "down error: " + progress.exception.getLocalizedMessage());

            if(!TextUtils.isEmpty(appUrl))
                downloadingUrls.remove(appUrl);

            // Marking the attempt failed and blanking the stored URL makes the next startDownload
            // treat the saved position as 0, and lets command 1 retry.
            BaseUtil.setBooleanPref("hc_app_update_failed", true);
            BaseUtil.setStringPref("app_url", "");

            pauseDownload();
        }

        @Override
        public void onFinish(File file, Progress progress) {
            if (isStopped) {
                return;
            }

            if(!TextUtils.isEmpty(appUrl))
                downloadingUrls.remove(appUrl);

            notification.contentView.setViewVisibility(R.id.app_install_content_view_continue_btn, View.INVISIBLE);
            notification.contentView.setViewVisibility(R.id.app_install_content_view_pause_btn, View.INVISIBLE);
            notification.contentView.setViewVisibility(R.id.app_install_content_view_install_btn, View.VISIBLE);
            notification.tickerText = "下载完成";

            // showProgress posts its notify, so the button changes above appear together with the
            // 100% text.
            showProgress(100);
            // The path, timestamps, URL and size are recorded only when the file exists; they feed
            // the already-downloaded check and the Install button.
            if (apkFile != null && apkFile.isFile()) {
                apkPath = apkFile.getAbsolutePath();
                apkFile = new File(apkPath);
                String ts = BaseUtil.getCurrentTimestamp();

                BaseUtil.setStringPref("hc_app_install_file", apkPath);
                ApplicationUpgradeHelper.saveInstallClickTs(ts);
                ApplicationUpgradeHelper.saveUpdateClickTs(clickTimestamp);
                ApplicationUpgradeHelper.saveApkUrl(appUrl);
                ApplicationUpgradeHelper.saveApkSize(apkSize);

                // An empty checksum skips automatic install; with coupon 10 and a successful
                // installApk, InstallApkActivity is also opened with IsAuto.
                String md5 = ApplicationUpgradeHelper.computeApkMd5(apkFile);

                if (!TextUtils.isEmpty(md5)) {
                    try {
                        if (updateCoupon == 10 && ApplicationUpgradeHelper.installApk(CommonUtil.getStringPref("hc_app_install_file", ""))) {
                            Intent intent = new Intent(PausableDownloadService.this, InstallApkActivity.class);
                            intent.putExtra("IsAuto", isAuto);
                            intent.putExtra("app_upgrade", appUpgrade);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        // a failed install start leaves the downloaded file for a later try
                    }
                }
            }

            // Reset even when no file was found, so the next download starts without a failure
            // flag or a saved position.
            CommonUtil.setLongPref("hc_app_breakpoint_transmission", 0L);
            CommonUtil.setBooleanPref("hc_app_update_failed", false);
        }

        /**
         * Shows continue instead of pause and labels the last percent as paused.
         */
        public void showPaused(Progress progress) {
            notification.contentView.setViewVisibility(R.id.app_install_content_view_continue_btn, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.app_install_content_view_pause_btn, View.INVISIBLE);
            notification.contentView.setTextViewText(R.id.app_install_content_view_text, getResources().getString(R.string.install_app_download_pre_text) + percent + "%" + "(暂停)");
            notificationManager.notify(1000, notification);
        }

        @Override
        public void onProgress(Progress progress) {
            lastProgressTime = System.currentTimeMillis();
            downloadedSize = progress.currentSize;

            // A 0 size is treated like an unknown one.
            if (apkSize == 0) {
                apkSize = -1;
            }

            LogUtil.logInfo("PausableDownloadService", "max: " + progress.totalSize + ", progress: " + progress.currentSize + ", mApkSize: " + String.valueOf(apkSize));

            // fraction runs 0 to 1, so 0.4237 gives 42; anything above 100 is held at 99, while
            // exactly 100 passes.
            int newPercent = (int) (progress.fraction * 100f);
            if (newPercent > 100) {
                newPercent = 99;
            }

            LogUtil.logInfo("PausableDownloadService", "calculate: " + newPercent);

            // Only a rise redraws, so repeated or smaller values cost no notification update.
            if (newPercent > percent) {
                percent = newPercent;
                notification.contentView.setTextViewText(R.id.app_install_content_view_text, getResources().getString(R.string.install_app_download_pre_text) + newPercent + "%");
                notification.contentView.setProgressBar(R.id.app_install_content_view_progress, 100, newPercent, false);

                notificationManager.notify(1000, notification);
            }
            // State is saved on every callback, even when the percentage did not change.
            saveState();

            // A callback reporting paused status switches the buttons to the paused layout.
            if (progress.status == Progress.PAUSE) {
                showPaused(progress);
            }
        }
    }
}
