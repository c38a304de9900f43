/*
 * Turns a server version record into an upgrade flow: it classifies the record, prompts the user
 * or starts a background download, and later checks and launches the downloaded package for
 * install. showUpdateDialog fills the shared static state (hostActivity, extras, upgradeType) that
 * the download starter and dialog listeners read afterward, so it must run before any of them. The
 * download is requested by starting a service with the extras Bundle, and progress-related values
 * are kept in shared preferences, which clearUpdateState resets. A single static UpdateCallback is
 * told of changes through setUpdateCallback, which fires onUpdateChanged(false) each time a
 * non-null callback is set.
 */
package com.hc.wanlian.client.common.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.MyApplication;
import com.hc.wanlian.client.common.StringTable;
import com.hc.wanlian.client.common.callback.ActivityHost;
import com.hc.wanlian.client.common.entity.VersionEntity;
import com.hc.wanlian.client.common.ui.DialogHelper;
import com.hc.wanlian.client.common.ui.HCDialog;
import com.hc.wanlian.client.common.ui.StyledToast;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ApplicationUpgradeHelper
{
    /**
     * Only one listener is held at a time; setting a new one replaces the old, and the dialog
     * handlers below re-set this same value to fire a fresh notification.
     */
    public static UpdateCallback updateCallback = null;
    private static Integer pendingApkSize = -1;
    private static boolean updateClicked = false;
    /**
     * hostActivity, extras and upgradeType are written only by showUpdateDialog and read by the
     * listeners and startDownloadAndDismiss, so calling those first finds null or stale values.
     */
    private static ActivityHost hostActivity = null;
    private static Bundle extras = null;
    private static int upgradeType = 0;
    private static HCDialog confirmDialog = null;
    private static HCDialog promptDialog = null;
    private static View.OnClickListener negListener = new NegClickListener();
   
 
    /**
     * Stamps the click time into the shared extras, then either starts the download service with
     * them or shows a styled toast on the main thread when offline; confirmDialog is dismissed in
     * both cases, so it must be non-null when this runs.
     */
    static class NegClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            ApplicationUpgradeHelper.extras.putString("APP_UPDATE_CLICK_TS", com.hc.wanlian.client.common.utils.BaseUtil.getCurrentTimestamp());
            if (NetworkUtils.isNetworkAvailable())
            {
            	Intent intent = new Intent("com.hc.wanlian.client.service.PausableDownloadService");
                intent.setPackage(BaseApplication.getInstance().getPackageName());
        	    intent.putExtras(extras);
                ApplicationUpgradeHelper.hostActivity.getActivity().startService(intent);
            } else
            {
                BaseApplication.getInstance().getMainHandler().post(new Runnable()
                {
 
                    @Override
                    public void run()
                    {
                        StyledToast toast = new StyledToast(BaseApplication.getInstance(),
                                1);
                        toast.setText(StringTable.text01);
                        toast.setIconStyle(1);
                        toast.show();
                    }

 
                });
            }
            ApplicationUpgradeHelper.confirmDialog.dismiss();
        }

 
        NegClickListener()
        {
        }
    }

 
    private static View.OnClickListener posListener = new PosClickListener();
 
    /**
     * A forced upgrade (type 1) resets application state; any other type only records that the
     * update was accepted before the dialog closes.
     */
    static class PosClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            if (ApplicationUpgradeHelper.upgradeType == 1)
                BaseApplication.resetAppState();
            else
                ApplicationUpgradeHelper.updateClicked = true;
            ApplicationUpgradeHelper.confirmDialog.dismiss();
        }

 
        PosClickListener()
        {
        }
    }

 
    public ApplicationUpgradeHelper()
    {
    }

 
    /**
     * True only when a stored install path exists, contains fileName as a substring and points to
     * an existing file; for example a stored "/sdcard/app_2.apk" matches fileName "app_2" if the
     * file is present.
     */
    public static boolean isInstallFileValid(String fileName)
    {
        String installFile = CommonUtil.getStringPref("hc_app_install_file", "");
        return !TextUtils.isEmpty(installFile) && installFile.contains(fileName) && FileUtil.fileExists(installFile);
    }

 
    /**
     * Returns false for a null file without touching the disk; otherwise the result rests on the
     * digest returned by computeApkMd5.
     */
    public static boolean verifyApkMd5(File file, String expected)
    {
        boolean verified = false;
        if (file != null)
        {
            String md5 = computeApkMd5(file);
            LogUtil.logInfo("ApplicationUpgradeHelper", "sdApkFileMd5: " + md5);
            LogUtil.logInfo("ApplicationUpgradeHelper", "dbApkFileMd5: " + md5);
            if (TextUtils.equals(md5, md5))
            {
                verified = true;
            } else
            if (file.exists())
                file.delete();
        }
        return verified;
    }

  
    /**
     * Any outcome other than a parsed archive with a non-empty package name deletes the file at
     * path, so a false result also means the file has been removed.
     */
    public static boolean isValidApkArchive(String path)
    {
        boolean valid = false;
        try
        {
            PackageInfo packageinfo = BaseApplication.getInstance().getPackageManager().getPackageArchiveInfo(path, 1);
            if (packageinfo != null)
            {
                if (TextUtils.isEmpty(packageinfo.packageName))
                    deleteApkFile(path);
                else
                    valid = true;
            } else
            {
                deleteApkFile(path);
            }
        }
        catch (Exception exception)
        {
            deleteApkFile(path);
        }
        return valid;
    }

 
    /**
     * A null callback is ignored and the current one is kept; a non-null one is stored and
     * notified at once with false.
     */
    public static void setUpdateCallback(UpdateCallback callback)
    {
        if (callback != null)
        {
            updateCallback = callback;
            callback.onUpdateChanged(false);
        }
    }

 
    public static void clearUpdateCallback()
    {
        updateCallback = null;
    }

 
    // "302" maps to 1, "301" to 2, everything else to 0
    public static int toUpgradeType(String code)
    {
        // A null code or any code outside the three handled ones falls through and stays 0,
        // because TextUtils.equals accepts null; for example upgradeCode 302 becomes "302" and
        // yields 1.
        int type = 0;
        if (!TextUtils.equals(code, "300"))
        {
            if (TextUtils.equals(code, "302"))
                type = 1;
            else
            if (TextUtils.equals(code, "301"))
                type = 2;
        }
        return type;
    }

 
    private static void deleteApkFile(String path)
    {
        if (hostActivity != null) { }
        File file = new File(path);
        if (file.exists())
            file.delete();
    }

 
    public static void dismissPromptDialog()
    {
        if (promptDialog != null)
            promptDialog.dismiss();
    }

 
    /**
     * Hashes the file in 1024-byte chunks and returns the digest as lowercase hex, or null when
     * the path is not a regular file or reading fails.
     */
    public static String computeApkMd5(File file)
    {
        String md5 = null;
        if (file.isFile())
        {
            byte buffer[] = new byte[1024];
            try
            {
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                FileInputStream fileinputstream = new FileInputStream(file);
                int read;
                do
                {
                    read = fileinputstream.read(buffer, 0, 1024);
                    if (read == -1)
                    {
                        fileinputstream.close();
                        // The signum of 1 keeps the number positive, and toString(16) drops
                        // leading zeros, so a digest beginning with a zero byte yields fewer than
                        // 32 hex digits.
                        BigInteger biginteger = new BigInteger(1, messagedigest.digest());
                        md5 = biginteger.toString(16);
                        break;
                    }
                    messagedigest.update(buffer, 0, read);
                } while (true);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return md5;
    }

 
    /**
     * Returns true only after the install intent has been handed to the activity host; an empty or
     * missing path reports through onInvalidApk and returns false.
     */
    public static boolean installApk(String path)
    {
        boolean started = false;
        if (TextUtils.isEmpty(path))
        {
            onInvalidApk();
        } else
        if (!FileUtil.fileExists(path))
        {
            onInvalidApk();
        } else
        {
            String version = CommonUtil.getStringPref("app_version", "");
            if (verifyApkMd5(new File(path), version) && isValidApkArchive(path))
            {
                if (!BaseUtil.isExternalStorageMounted());
                Intent intent = new Intent("android.intent.action.VIEW");
                // FLAG_ACTIVITY_NEW_TASK is needed because the intent may be started from the
                // application context rather than an activity.
                intent.setFlags(0x10000000);
                // The package is referenced by a plain file URI built from the path, typed with
                // the standard Android package MIME type so the system installer handles it.
                intent.setDataAndType(Uri.parse((new StringBuilder("file://")).append(path).toString()), "application/vnd.android.package-archive");
                BaseApplication.getInstance().getActivityHost().startIntent(intent);
                onInstallStarted();
                started = true;
            }
        }
        return started;
    }

 
    /**
     * Needs extras and hostActivity from showUpdateDialog. When the network is down it shows a
     * plain toast instead of starting the service, but it still records the click preference.
     */
    private static void startDownloadAndDismiss(int type)
    {
        extras.putString("APP_UPDATE_CLICK_TS", com.hc.wanlian.client.common.utils.BaseUtil.getCurrentTimestamp());
        if (NetworkUtils.isNetworkAvailable())
        {
        	Intent intent = new Intent("com.hc.wanlian.client.service.PausableDownloadService");
            intent.setPackage(BaseApplication.getInstance().getPackageName());
    	    intent.putExtras(extras);
            hostActivity.getActivity().startService(intent);
        } else
        {
            BaseApplication.getInstance().getMainHandler().post(new Runnable()
            {
 
                @Override
                public void run()
                {
                    Toast.makeText(BaseApplication.getInstance(), StringTable.text01, Toast.LENGTH_SHORT).show();
                }

 
  
            });
        }
        try
        {
            SharedPreferences.Editor editor = CommonUtil.getPrefs().edit();
            editor.putBoolean("AUTO_UPDATE_KNOW_CLICK", true);
            // commit writes synchronously; any failure while saving is swallowed so the dialog is
            // still handled below.
            editor.commit();
        }
        catch (Exception exception) { }
        // A forced upgrade (type 1) leaves the prompt on screen so the user cannot continue
        // without upgrading.
        if (promptDialog != null && type != 1)
            promptDialog.dismiss();
    }

 
    public static void saveApkSize(Integer integer)
    {
        CommonUtil.setIntPref("app_apksize", integer.intValue());
    }

 
    public static void saveUpdateClickTs(String timestamp)
    {
        CommonUtil.setStringPref("APP_UPDATE_CLICK_TS", timestamp);
    }

 
    public static void saveInstallClickTs(String timestamp)
    {
        CommonUtil.setStringPref("APP_INSTALL_CLICK_TS", timestamp);
    }

 
    public static void saveApkUrl(String url)
    {
        CommonUtil.setStringPref("app_url", url);
    }

 
    public static void onInvalidApk()
    {
    }

 
    public static void onInstallStarted()
    {
    }

 
    public static void onInstallCancelled()
    {
    }

 
    public static void onInstallPromptShown()
    {
    }

 
    /**
     * Zeroes or blanks every stored download value, including the resume offset and percent, so
     * the next download starts from scratch; errors are ignored.
     */
    public static void clearUpdateState()
    {
        try
        {
            SharedPreferences.Editor editor = CommonUtil.getPrefs().edit();
            editor.putLong("hc_app_breakpoint_transmission", 0L);
            editor.putInt("app_apksize", 0);
            editor.putString("app_upgrade", "");
            editor.putString("app_url", "");
            editor.putString("app_version", "");
            editor.putInt("app_update_percent", 0);
            editor.commit();
        }
        catch (Exception exception) { }
    }

 
    /**
     * Sends the command value 2 as a broadcast rather than a service start, using the same action
     * string and restricted to this package.
     */
    public static void sendResetBroadcast()
    {
        Intent intent = new Intent("com.hc.wanlian.client.service.PausableDownloadService");
        intent.setPackage(BaseApplication.getInstance().getPackageName());
        intent.putExtra("APP_UPDATE_COMMAND", 2);
        BaseApplication.getInstance().sendBroadcast(intent);
    }

 
    /**
     * Opens the install screen only when the stored package parses; the upgrade code is passed on
     * only when it is 302, and nothing starts when no activity host is available.
     */
    public static void launchInstallActivity(int code, boolean isAuto)
    {
        String installFile = CommonUtil.getStringPref("hc_app_install_file", "");
        CommonUtil.getStringPref("app_version", "");
        new File(installFile);
        // Re-setting the current callback makes it receive onUpdateChanged(false) again before the
        // install screen opens.
        setUpdateCallback(updateCallback);
        if (isValidApkArchive(installFile))
        {
            Intent intent = new Intent("com.hc.wanlian.client.ACTION_INSTALLAPKACTIVITY");
            if (302 == code)
            	intent.putExtra("app_upgrade", (new StringBuilder()).append(code).toString());
            intent.putExtra("IsAuto", isAuto);
            intent.putExtra("TAG", "ApplicationUpgradeHelper");
            intent.addFlags(0x10000000);
            ActivityHost activityhost = BaseApplication.getInstance().getActivityHost();
            if (activityhost != null)
            	activityhost.startIntent(intent);
        }
    }

 
    /**
     * isAuto marks an automatic check, and showFirstPrompt decides whether an upgrade prompt is
     * shown when no silent download happens. The extras Bundle built here is what the download
     * service later receives.
     */
    public static void showUpdateDialog(ActivityHost activityhost, VersionEntity versionentity, final boolean isAuto, final boolean showFirstPrompt)
    {
    	hostActivity = activityhost;
        extras = new Bundle();
        extras.putString("app_version", versionentity.remoteVersion);
        extras.putString("app_upgrade", (new StringBuilder()).append(versionentity.upgradeCode).toString());
        extras.putString("app_url", versionentity.downloadUrl);
        extras.putInt("app_apksize", versionentity.apkSize);
        extras.putBoolean("IsAuto", isAuto);
        upgradeType = toUpgradeType((new StringBuilder()).append(versionentity.upgradeCode).toString());
        switch (upgradeType)
        {
        case 0:
	        // Type 0 has nothing to install, so a message dialog appears only for manual checks;
	        // dismissing it re-notifies the callback.
	        if (!isAuto)
	        	hostActivity.post(new Runnable()
	            {
	  
	                @Override
	                public void run()
	                {
	                	DialogHelper.getInstance();
		                final HCDialog dialog = DialogHelper.createMessageDialog(hostActivity.getActivity(), StringTable.text06, StringTable.text14);
	                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
	                    {
	 
	                        @Override
							public void onDismiss(DialogInterface dialogInterface)
	                        {
	                            setUpdateCallback(updateCallback);
	                        }
	 
	               
	                    });
	                    dialog.setPositiveListener(new View.OnClickListener()
	                    {
	 
	                        @Override
							public void onClick(View view)
	                        {
	                            dialog.dismiss();
	                        }
	 
	              
	                    });
	                    dialog.show();
	                }
	 
	          
	            });
            break;

        case 1:
        case 2:
        // A silent download runs only for an automatic check on Wi-Fi, a non-forced type (so 2
        // here) and the "upgrade_wifi_auto" preference, which defaults to true. A forced upgrade
        // or any failed condition falls through to the prompt below.
        if (isAuto && NetworkUtils.isWifiConnected() && upgradeType != 1 && CommonUtil.getBooleanPref("upgrade_wifi_auto", true))
        {
            BaseApplication.getInstance().getMainHandler().post(new Runnable()
            {
  
                @Override
                public void run()
                {
                	StyledToast toast = new StyledToast(BaseApplication.getInstance(),
                            2);
                    toast.setText(StringTable.text02);
                    toast.setDuration(0);
                    toast.show();
                }

   
            });
            startDownloadAndDismiss(upgradeType);
            // Leaving the switch here skips the prompt, since the download has already been
            // requested.
            break;
        }
        if (showFirstPrompt)
        	hostActivity.post(new Runnable()
            {
 
                @Override
                public void run()
                {
                    // The prompt texts are stored under keys prefixed with the installed version
                    // code, so texts saved for a different build are not found and read as empty.
                    String prefix = CommonUtil.getVersionCode(BaseApplication.getInstance());
                    String title = CommonUtil.getStringPref((new StringBuilder(String.valueOf(prefix))).append("APP_UPDATE_VERSION_TITLE").toString(), "");
                    String subtitle = CommonUtil.getStringPref((new StringBuilder(String.valueOf(prefix))).append("APP_UPDATE_VERSION_SUBTITLE").toString(), "");
                    String description = CommonUtil.getStringPref((new StringBuilder(String.valueOf(prefix))).append("APP_UPDATE_VERSION_DESCRIPTION").toString(), "");
                    String subdescription = CommonUtil.getStringPref((new StringBuilder(String.valueOf(prefix))).append("APP_UPDATE_VERSION_SUBDESCRIPTION").toString(), "");
                    DialogHelper.getInstance();
                    promptDialog = DialogHelper.createUpgradeDialog(hostActivity.getActivity(), title, subtitle, description, subdescription, "\u7ACB\u5373\u5347\u7EA7");
                    LogUtil.logInfo("ApplicationUpgradeHelper", "it is the first time, prompt user");
                    // Not cancelable, so only the two buttons close it.
                    promptDialog.setCancelable(false);
                    promptDialog.setPositiveListener(new View.OnClickListener()
                    {
 
                        @Override
                        public void onClick(View view)
                        {
                            if (isAuto && !NetworkUtils.isWifiConnected())
                            {
                            }
                            // For a forced upgrade the prompt stays visible after this, because
                            // startDownloadAndDismiss skips the dismiss for type 1.
                            startDownloadAndDismiss(upgradeType);
                            setUpdateCallback(updateCallback);
                        }

 
                    });
                    promptDialog.setNegativeListener(new View.OnClickListener()
                    {
 
                        @Override
                        public void onClick(View view)
                        {
                            if (isAuto && !NetworkUtils.isWifiConnected())
                            {
                            }
                            setUpdateCallback(updateCallback);
                            // Declining a forced upgrade finishes the host activity and the main
                            // activity and schedules further activity cleanup, so the app cannot
                            // be used without the update.
                            if (upgradeType == 1)
                            {
                                promptDialog.dismiss();
                                hostActivity.finish();
                                BaseApplication.finishActivityDelayed(null);
                                MyApplication.getMyInstance().getMainActivity().finish();
                            } else
                            {
                                promptDialog.dismiss();
                            }
                        }
 
 
               });
                    promptDialog.show();
                    // Counts how often the prompt has appeared for automatic, non-forced checks,
                    // under a key prefixed with the current version code so each build starts
                    // counting from zero.
                    if (isAuto && upgradeType != 1)
                    {
                        CommonUtil.setIntPref((new StringBuilder(String.valueOf(prefix))).append("keyLastShowNum").toString(), 1 + CommonUtil.getIntPref((new StringBuilder(String.valueOf(prefix))).append("keyLastShowNum").toString(), 0));
                        if (!NetworkUtils.isWifiConnected())
                        {
                        }
                    }
                }

 
    
            });
            break;

        default:
            break;
        }
	}

 
    /**
     * Receives update-state changes; every call in this helper passes false.
     */
    public static interface UpdateCallback
    {

 
        public abstract void onUpdateChanged(boolean flag);
    }

 
}
