/*
 * Turns a throwable into a compact trace string. Only the outermost throwable and its deepest
 * cause are printed, each as a "---" line with its toString followed by "Class.method(line)"
 * frames; causes in between are skipped. A throwable that has a cause shows only its first three
 * frames. The deepest one shows those plus the frames from its first app frame onward.
 */
package com.hc.wanlian.client.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 格式化栈跟踪
 * 
 */
public final class StackTraceFormatter
{
    /**
     * Number of leading frames printed for each throwable that is shown.
     */
    private static int maxFrames = 3;
    /**
     * Any frame whose class name contains this text counts as an app frame.
     */
    private static String packagePrefix = "com.hc";
    
    private static String logTag = StackTraceFormatter.class.getSimpleName();
    
    /**
     * 转化异常栈跟踪信息
     * @param th Throwable
     * @return String
     */
    public static String getStackTraceString(Throwable th)
    {
        String result;
        try
        {
            StringBuffer sb = new StringBuffer();
            appendThrowable(th, sb, true);
            result = sb.toString();
        }
        catch (Exception ex)
        {
            // If formatting itself throws, the result is the standard printed trace of that
            // exception, not of th.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            result = sw.toString();
        }
        return result;
    }
    
    private static void appendFrame(int i, StackTraceElement[] stackTrace, StringBuffer sb)
    {
        sb.append(stackTrace[i].getClassName() + "." + stackTrace[i].getMethodName() + "("
                + stackTrace[i].getLineNumber() + ")\n");
    }
    
    /**
     * 打印错误栈信息
     * @param th Throwable
     * @param sb StringBuffer
     * @param top boolean
     */
    private static void appendThrowable(Throwable th, StringBuffer sb, boolean top)
    {
        if (th == null)
        {
            return;
        }
        if (top || th.getCause() == null)
        {
            sb.append("---" + th.toString() + "\n");
            StackTraceElement[] stackTrace = th.getStackTrace();
            // -1 means no app frame has been seen yet. Once set, frames at or after this index are
            // printed for a throwable without a cause.
            int firstAppPackageIndex = -1;
            for (int i = 0; i < stackTrace.length; i++)
            {
                if (i < maxFrames)
                {
                    appendFrame(i, stackTrace, sb);
                    if (stackTrace[i].getClassName().contains(packagePrefix))
                    {
                        // An app frame among the first three sets the index to maxFrames, so every
                        // later frame is printed.
                        firstAppPackageIndex = maxFrames;
                    }
                }
                else if (th.getCause() != null)
                {
                    break;
                }
                else if (firstAppPackageIndex == -1)
                {
                    // Frames before the first app frame are skipped. With 10 frames and the first
                    // app frame at index 6, frames 0-2 and 6-9 appear.
                    if (stackTrace[i].getClassName().contains(packagePrefix))
                    {
                        appendFrame(i, stackTrace, sb);
                        firstAppPackageIndex = i;
                    }
                }
                else if (th.getCause() == null && i >= firstAppPackageIndex)
                {
                    appendFrame(i, stackTrace, sb);
                }
            }
            if (th.getCause() != null)
            {
                appendThrowable(th.getCause(), sb, false);
            }
            else if (firstAppPackageIndex == -1)
            {
                // With no app frame at all, every frame from index 3 onward is printed.
                for (int i = maxFrames; i < stackTrace.length; ++i)
                {
                    appendFrame(i, stackTrace, sb);
                }
            }
        }
        else
        {
            appendThrowable(th.getCause(), sb, false);
        }
    }
}
