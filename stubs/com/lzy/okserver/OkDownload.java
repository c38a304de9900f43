/* Stand-in for OkServer's OkDownload (com.lzy.okserver.OkDownload): hands out the download task for
 * a tag. A saved task is kept (in memory) and handed out again for the same tag, so a paused or
 * failed download resumes where it stopped. */
package com.lzy.okserver;

import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OkDownload {

    private static final Map<String, DownloadTask> taskMap = new HashMap<>();

    private OkDownload() {
    }

    /** the saved task for the tag, or a new one */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        synchronized (taskMap) {
            DownloadTask task = taskMap.get(tag);
            return task != null ? task : new DownloadTask(tag, request);
        }
    }

    public static void saveTask(String tag, DownloadTask task) {
        synchronized (taskMap) {
            taskMap.put(tag, task);
        }
    }
}
