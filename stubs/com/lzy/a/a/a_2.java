/* Stand-in for OkServer's DownloadListener (com.lzy.okserver.download.DownloadListener, obfuscated
 * com.lzy.a.a.a_2): a download task's listener, one per tag; all methods run on the main looper. */
package com.lzy.a.a;

import com.lzy.okgo.i.c;

import java.io.File;

public abstract class a_2 {

    public final String tag;

    public a_2(String tag) {
        this.tag = tag;
    }

    /** onStart */
    public abstract void a(c progress);

    /** onError: the exception is progress.q */
    public abstract void b(c progress);

    /** onFinish */
    public abstract void a(File file, c progress);

    /** onProgress: also sent when the task is paused (status 3) */
    public abstract void d(c progress);
}
