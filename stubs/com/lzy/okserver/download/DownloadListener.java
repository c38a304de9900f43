/* Stand-in for OkServer's DownloadListener (com.lzy.okserver.download.DownloadListener): a download
 * task's listener, one per tag; all methods run on the main looper. */
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {

    public final String tag;

    public DownloadListener(String tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    /** the exception is progress.exception */
    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    /** also sent when the task is paused (status PAUSE) */
    public abstract void onProgress(Progress progress);
}
