/*
 * Sets up process-wide services at start-up and keeps app-wide state for the rest of the code:
 * tracked activities, the main frame activity, an optional ActivityHost, a main-thread Handler
 * that swallows exceptions, and the push channel. attachBaseContext stores the instance before
 * onCreate, and static helpers such as killApp and cancelUpdateNotification rely on it. onCreate
 * sets the storage path and main handler first, then the HTTP client, optional cloud push, icons,
 * Realm and analytics. Only in the process named after the package does it start the two
 * background services. Later push binding goes through updatePushAccount, which acts only if push
 * was set up at start.
 */
package com.hc.wanlian.client.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.hc.wanlian.client.activity.LoginActivity;
import com.hc.wanlian.client.activity.MainFrameActivity;
import com.hc.wanlian.client.common.callback.ActivityHost;
import com.hc.wanlian.client.common.utils.AppInitializer;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.CommonUtil;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.hc.wanlian.client.service.AsyncDataService;
import com.hc.wanlian.client.service.BluetoothBackgroundService;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 提供对Application的扩展类
 * 提供所有Activity的集中管理功能
 * 提供全局主线程的Handler
 */
public abstract class BaseApplication extends MultiDexApplication {
    /**
     * Changed only by addActivity and removeActivity; finishLoginActivities walks it.
     */
    private List<Activity> activities = new ArrayList<Activity>();
    public boolean dataSynced = false;
    public long lastOpenTimeMillis = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // Loading the class here runs its static initialization on the main thread, before any
        // background thread can touch it first.
        preloadAsyncTask();

        // getAppDataPath returns null until this has run.
        initStoragePath();

        // The no-argument Handler constructor binds to the current thread's looper, which is the
        // main looper during onCreate.
        mainHandler = new SafeHandler();
        mainThread = Thread.currentThread();

        AppInitializer.getInstance().init(this);
        initHttpClient();
        // When notifications are off at start, pushService stays null, and updatePushAccount and
        // unbindPushAccount then do nothing.
        if (!BaseUtil.getNoNotification()) {
            initCloudPush(this.getApplicationContext());
        }
        Iconify.with(new FontAwesomeModule());
        Realm.init(this);
        MANServiceProvider.getService().getMANAnalytics().init(this, getApplicationContext());

        // onCreate runs once in every process of the app, so this check keeps each service from
        // being started again by other processes.
        if (isMainProcess()) {
            Intent intent = new Intent(this, AsyncDataService.class);
            startService(intent);

            intent = new Intent(this, BluetoothBackgroundService.class);
            startService(intent);
        }
    }

    // 提前加载 AsyncTask 类
    private void preloadAsyncTask() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Exception ex) {
        }
    }

    private void initHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Read, write and connect timeouts are each 60000 ms, which is 60 s.
            builder.readTimeout(60000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
            // Cookies go to OkGo's database-backed store, so they are kept across restarts of the
            // process.
            builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));

            HttpHeaders headers = new HttpHeaders();
            HttpParams params = new HttpParams();

            // Requests are retried up to 3 times. The common header and param objects are empty,
            // so this call adds no fields to requests.
            OkGo.getInstance().init(this)
                    .setOkHttpClient(builder.build()).setCacheMode(CacheMode.DEFAULT).setCacheTime(-1L).setRetryCount(3)
                    .addCommonHeaders(headers).addCommonParams(params);

        } catch (Exception ex){
            // A failure here is only logged, and start-up goes on.
            LogUtil.logError("BaseApplication", ex.getLocalizedMessage());
        }
    }

    private void initCloudPush(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        // This is the only place pushService gets a value.
        pushService = PushServiceFactory.getCloudPushService();
        // The result of registration is only logged; a failure does not stop start-up.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.logDebug(BaseApplication.class.getSimpleName(), "init cloudchannel success");
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.logDebug(BaseApplication.class.getSimpleName(), "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private static String appDataPath;
    public static String getAppDataPath() { return appDataPath; }
    /**
     * Uses a hidden folder on external storage when it is mounted, and the app's internal cache
     * directory otherwise. The path has no trailing slash, because File drops it, e.g.
     * ".../.wanlian.client".
     */
    private void initStoragePath() {
        File cacheFile = null;
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals("mounted")) {
            cacheFile = new File(Environment.getExternalStorageDirectory() + "/.wanlian.client/");
            if (!cacheFile.exists()) {
                // The result of mkdir is not checked, so the path is set even if the folder could
                // not be made.
                cacheFile.mkdir();
            }
        } else {
            cacheFile = getApplicationContext().getCacheDir();
        }
        appDataPath = cacheFile.getAbsolutePath();
    }

    public void addActivity(Activity activity) {
        // Adding the same activity twice keeps two entries.
        activities.add(activity);
        LogUtil.logDebug("BaseApplication", "Current Acitvity Size :" + getActivityCount());
    }

    public void removeActivity(Activity activity) {
        // Removes only the first matching entry; removing an activity that is not in the list
        // changes nothing.
        activities.remove(activity);
        LogUtil.logDebug("BaseApplication", "Current Acitvity Size :"+getActivityCount());
    }

    public int getActivityCount() {
        return activities.size();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so getInstance is already valid while onCreate
        // runs; before this point it is null.
        instance = this;
    }

    /**
     * 获得当前app运行的AppContext
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    protected static BaseApplication instance;

    /**
     * Held until replaced; killApp sets it to null.
     */
    private MainFrameActivity mainActivity = null;

    public void setMainActivity(MainFrameActivity activity) {
        mainActivity = activity;
    }

    public MainFrameActivity getMainActivity() {
        return mainActivity;
    }

    private ActivityHost activityHost;

    public void setActivityHost(ActivityHost activityHost) {
        this.activityHost = activityHost;
    }

    /**
     * 未设置时，回退到mainActivity当前的Activity
     */
    public ActivityHost getActivityHost() {
        // Lookup order: the explicitly set host, then mainActivity's current activity if it
        // implements ActivityHost, and otherwise null.
        if (activityHost != null) {
            return activityHost;
        } else if (mainActivity != null) {
            Activity activity = mainActivity.getActivity();
            if (activity instanceof ActivityHost) {
                return (ActivityHost) activity;
            }
        }
        return null;
    }

    private Handler mainHandler;

    public Handler getMainHandler() {
        return mainHandler;
    }

    private Thread mainThread;

    public Thread getMainThread() {
        return mainThread;
    }

    /**
     * dispatchMessage is final, so subclasses cannot get around the catch.
     */
    public static final class SafeHandler extends Handler {
        @Override
        public final void dispatchMessage(Message msg) {
            try {
                // Only Exception is caught; an Error thrown while handling a message still
                // propagates.
                super.dispatchMessage(msg);
            } catch (Exception ex) {
                // 全局消息捕获，防止主线程由于消息引起的异常导致终止
            }
        }
    }

    // ----------------------------------------------------------

    public void finishLoginActivities() {
        // Calls finish on every tracked LoginActivity but does not change the list itself.
        for (Activity act : activities) {
            if (act instanceof LoginActivity) {
                act.finish();
            }
        }
    }

    private CloudPushService pushService;

    public void updatePushAccount(String account){
        // Acts only if push was set up at start. The notification setting is read again on each
        // call to choose between bind and unbind, and any exception is logged.
        if(pushService!= null){
            try {
                if (!BaseUtil.getNoNotification())
                bindPushAccount(account);
                else
                    unbindPushAccount();
            } catch (Exception e) {
                LogUtil.logDebug("BaseApplication", e.getLocalizedMessage());
            }
        }
    }

    public void bindPushAccount(String account){
        // Success and failure reported by the push service are only logged.
        pushService.bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.logDebug(BaseApplication.class.getSimpleName(), "bind account at notification server success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.logDebug(BaseApplication.class.getSimpleName(), "bind account at notification server failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    public void unbindPushAccount()
    {
        // Push is never set up when notifications were off at start: then nothing is bound.
        if (pushService == null) return;
        pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.logDebug(BaseApplication.class.getSimpleName(), "unbind account at notification server success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.logDebug(BaseApplication.class.getSimpleName(), "unbind account at notification server failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    public static void finishActivityDelayed(ActivityHost activityHost) {
        if (activityHost != null) {
            // A null host is allowed and is simply not finished. The main handler must exist, so
            // onCreate must have run.
            activityHost.finish();
        }

        BaseApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);
    }

    /**
     * 清除更新通知并结束进程
     */
    public static void resetAppState() {
        // Clears the update state before the process ends, since nothing runs after killProcess.
        cancelUpdateNotification();
        killApp();
    }

    private static String updateFailedKey = "hc_app_update_failed";
    /**
     * cancel removes a notification only if it was posted under this same id.
     */
    private static int notificationId = 1000;

    public static void cancelUpdateNotification() {
        CommonUtil.setBooleanPref(updateFailedKey, false);

        NotificationManager manager = (NotificationManager) BaseApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    public static void killApp() {
        // Clears mainActivity before ending the process with its own pid.
        BaseApplication.getInstance().setMainActivity(null);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public abstract Class<?> getErrorActivityClass();

    public boolean isMainProcess() {
        try {
            int pid = android.os.Process.myPid();
            String process = getProcessName(this, pid);
            if (!TextUtils.isEmpty(process)) {
                // Compares the name case-insensitively; a sub-process such as
                // "com.hc.wanlian.client:push" gives false.
                return "com.hc.wanlian.client".equalsIgnoreCase(process);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the name is not found or the lookup throws, the process is treated as the main one.
        return true;
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Linear search over running processes; returns null when the list is null or no entry has
        // this pid.
        List<ActivityManager.RunningAppProcessInfo> runningAppList = activityManager.getRunningAppProcesses();
        if (runningAppList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }
}
