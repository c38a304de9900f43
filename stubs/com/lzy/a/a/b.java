/* Stand-in for OkServer's DownloadTask (com.lzy.okserver.download.DownloadTask, obfuscated
 * com.lzy.a.a.b): downloads the request's file into folder/fileName with OkHttp, pausable; a start
 * after a pause or an error resumes with a Range header from the bytes already in the file. The
 * listeners hear of it on the main looper. */
package com.lzy.a.a;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.i.c;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class b {

    // Progress statuses (the service reads 3 as paused).
    private static final int WAITING = 1;
    private static final int LOADING = 2;
    private static final int PAUSE = 3;
    private static final int ERROR = 4;
    private static final int FINISH = 5;

    private static final int EVENT_START = 0;
    private static final int EVENT_PROGRESS = 1;
    private static final int EVENT_ERROR = 2;
    private static final int EVENT_FINISH = 3;

    /** Least time between two progress reports while loading. */
    private static final long REFRESH_MS = 300;

    private final String tag;
    private final Request<File, ? extends Request> request;
    private final c progress = new c();
    private final Map<String, a_2> listeners = new LinkedHashMap<>();
    private String folder;
    private String fileName;
    private Call call;
    private boolean pauseRequested;

    public b(String tag, Request<File, ? extends Request> request) {
        this.tag = tag;
        this.request = request;
    }

    /** folder(path) */
    public b a(String folder) {
        this.folder = folder;
        return this;
    }

    /** fileName(name) */
    public b b(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** save(): keeps the task under its tag, so a later request for the tag resumes it. */
    public b a() {
        com.lzy.a.a_2.saveTask(tag, this);
        return this;
    }

    /** register(listener): one listener per listener tag; a new one replaces the old. */
    public b a(a_2 listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    /** start(): does nothing while already waiting or loading. */
    public synchronized void b() {
        if (progress.j == WAITING || progress.j == LOADING) {
            return;
        }
        final File file = new File(folder, fileName);
        // A finished task downloads again; a file that no longer holds the bytes counted starts over.
        if (progress.j == FINISH || file.length() != progress.h) {
            progress.h = 0;
            progress.g = -1;
            progress.f = 0;
        }
        progress.j = WAITING;
        progress.q = null;
        pauseRequested = false;
        new File(folder).mkdirs();

        okhttp3.Request.Builder builder = request.generateRequest().newBuilder();
        if (progress.h > 0) {
            builder.header("Range", "bytes=" + progress.h + "-");
        }
        call = OkGo.a().getOkHttpClient().newCall(builder.build());
        deliver(EVENT_START);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    download(response, file);
                } catch (IOException e) {
                    failed(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** pause(): stops a waiting or loading download; the listeners get a progress with status 3. */
    public synchronized void c() {
        if (progress.j == WAITING || progress.j == LOADING) {
            pauseRequested = true;
            call.cancel();
        }
    }

    private void download(Response response, File file) throws IOException {
        if (response.code() != 200 && response.code() != 206) {
            throw new IOException("下载失败，服务器返回 " + response.code());
        }
        ResponseBody body = response.body();
        boolean append;
        synchronized (this) {
            // 206: the server sent the rest from the Range start; otherwise the whole file again.
            append = response.code() == 206 && progress.h > 0;
            if (!append) {
                progress.h = 0;
            }
            long length = body.contentLength();
            progress.g = length < 0 ? -1 : progress.h + length;
            progress.j = LOADING;
        }
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                synchronized (this) {
                    progress.h += n;
                    progress.f = progress.g > 0 ? progress.h / (float) progress.g : 0;
                }
                long now = System.currentTimeMillis();
                if (now - lastReport >= REFRESH_MS) {
                    lastReport = now;
                    deliver(EVENT_PROGRESS);
                }
            }
        } finally {
            out.close();
        }
        synchronized (this) {
            progress.g = progress.h;
            progress.f = 1;
            progress.j = FINISH;
        }
        deliver(EVENT_PROGRESS);
        deliver(EVENT_FINISH);
    }

    private synchronized void failed(IOException e) {
        if (pauseRequested) {
            progress.j = PAUSE;
            deliver(EVENT_PROGRESS);
        } else {
            progress.j = ERROR;
            progress.q = e;
            deliver(EVENT_ERROR);
        }
    }

    /** Posts a copy of the progress as it is now to every listener on the main looper. */
    private synchronized void deliver(final int event) {
        final c snapshot = new c();
        snapshot.f = progress.f;
        snapshot.g = progress.g;
        snapshot.h = progress.h;
        snapshot.j = progress.j;
        snapshot.q = progress.q;
        final File file = new File(folder, fileName);
        OkGo.a().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                List<a_2> targets;
                synchronized (listeners) {
                    targets = new ArrayList<>(listeners.values());
                }
                for (a_2 listener : targets) {
                    switch (event) {
                        case EVENT_START:
                            listener.a(snapshot);
                            break;
                        case EVENT_PROGRESS:
                            listener.d(snapshot);
                            break;
                        case EVENT_ERROR:
                            listener.b(snapshot);
                            break;
                        default:
                            listener.a(file, snapshot);
                            break;
                    }
                }
            }
        });
    }
}
