/*
 * Thin wrappers over android.util.Log; info messages are written at debug level, and errors can
 * carry a throwable whose stack trace is logged with them.
 */
package com.hc.wanlian.client.common.utils;

import android.util.Log;

public final class LogUtil
{
    public static void logDebug(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg)
    {
        logDebug(tag, msg);
    }

    public static void logError(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable e)
    {
        Log.e(tag, msg, e);
    }
}
