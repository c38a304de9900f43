/*
 * Empties the app's internal cache directory and, when external storage is mounted, its external
 * cache directory, deleting each tree depth first; both cache directories themselves are deleted
 * too, not only their contents.
 */
package com.hc.wanlian.client.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheUtil
{
    private static final String TAG = CacheUtil.class.getSimpleName();

    public static void clearCache(Context context)
    {
        deleteRecursively(context.getCacheDir());

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    /**
     * Children are deleted before their parent. The first child that fails ends the walk with
     * false and leaves later siblings in place. A null path counts as success, and a plain file is
     * simply deleted.
     */
    private static boolean deleteRecursively(File directory)
    {
        boolean succeeded = false;

        if (directory != null && directory.isDirectory())
        {
            String[] children = directory.list();
            if (children != null)
            {
                for (String child : children)
                {
                    boolean innerSucceeded = deleteRecursively(new File(directory, child));
                    if (!innerSucceeded)
                    {
                        return succeeded;
                    }
                }
            }
        }

        if (directory != null)
            succeeded = directory.delete();
        else
            succeeded = true;

        return succeeded;
    }
}
