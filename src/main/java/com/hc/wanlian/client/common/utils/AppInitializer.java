/*
 * Installs a process-wide default handler for uncaught exceptions. The handler logs the throwable,
 * starts the application's error activity in a new task with the formatted trace under
 * "error_info", then kills the process. getInstance lazily creates one shared instance, and init
 * must run before a crash to cover it.
 */
package com.hc.wanlian.client.common.utils;

import android.content.Intent;

import com.hc.wanlian.client.common.BaseApplication;

/**
 * App-wide setup run from BaseApplication.onCreate: an uncaught exception opens the application's
 * error screen (getErrorActivityClass) with the formatted stack trace and ends the process.
 */
public class AppInitializer {
    private static final String logTag = AppInitializer.class.getSimpleName();
    private static AppInitializer instance;

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void init(final BaseApplication app) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                String trace = StackTraceFormatter.getStackTraceString(ex);
                LogUtil.logErrorWithThrowable(logTag, "uncaught exception in " + thread.getName(), ex);
                Intent intent = new Intent(app, app.getErrorActivityClass());
                intent.putExtra("error_info", trace);
                // NEW_TASK is required to start an activity from the application context, and
                // CLEAR_TASK drops the crashed task's activities.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                app.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
}
