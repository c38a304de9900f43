/* Stand-in for OkServer's OkDownload (com.lzy.okserver.OkDownload, obfuscated com.lzy.a.a_2): hands
 * out the download task for a tag. A saved task is kept (in memory) and handed out again for the
 * same tag, so a paused or failed download resumes where it stopped. */
package com.lzy.a;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static final Map<String, com.lzy.a.a.b> taskMap = new HashMap<>();

    private a_2() {
    }

    /** request(tag, request): the saved task for the tag, or a new one. */
    public static com.lzy.a.a.b a(String tag, Request<File, ? extends Request> request) {
        synchronized (taskMap) {
            com.lzy.a.a.b task = taskMap.get(tag);
            return task != null ? task : new com.lzy.a.a.b(tag, request);
        }
    }

    public static void saveTask(String tag, com.lzy.a.a.b task) {
        synchronized (taskMap) {
            taskMap.put(tag, task);
        }
    }
}
