/*
 * Checks whether a file or directory exists at the given path.
 */
package com.hc.wanlian.client.common.utils;

import java.io.File;

public final class FileUtil
{
    public static boolean fileExists(String filePath)
    {
        return new File(filePath).exists();
    }
}
