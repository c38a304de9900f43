/* Stand-in for OkServer's DownloadTask (com.lzy.okserver.download.DownloadTask): downloads the
 * request's file into folder/fileName with OkHttp, pausable; a start after a pause or an error
 * resumes with a Range header from the bytes already in the file. The listeners hear of it on the
 * main looper. */
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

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

public class DownloadTask {

    private static final int EVENT_START = 0;
    private static final int EVENT_PROGRESS = 1;
    private static final int EVENT_ERROR = 2;
    private static final int EVENT_FINISH = 3;

    /** Least time between two progress reports while loading. */
    private static final long REFRESH_MS = 300;

    private final String tag;
    private final Request<File, ? extends Request> request;
    private final Progress progress = new Progress();
    private final Map<String, DownloadListener> listeners = new LinkedHashMap<>();
    private String folder;
    private String fileName;
    private Call call;
    private boolean pauseRequested;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.tag = tag;
        this.request = request;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** Keeps the task under its tag, so a later request for the tag resumes it. */
    public DownloadTask save() {
        OkDownload.saveTask(tag, this);
        return this;
    }

    /** One listener per listener tag; a new one replaces the old. */
    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    /** Does nothing while already waiting or loading. */
    public synchronized void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        final File file = new File(folder, fileName);
        // A finished task downloads again; a file that no longer holds the bytes counted starts over.
        if (progress.status == Progress.FINISH || file.length() != progress.currentSize) {
            progress.currentSize = 0;
            progress.totalSize = -1;
            progress.fraction = 0;
        }
        progress.status = Progress.WAITING;
        progress.exception = null;
        pauseRequested = false;
        new File(folder).mkdirs();

        okhttp3.Request.Builder builder = request.generateRequest().newBuilder();
        if (progress.currentSize > 0) {
            builder.header("Range", "bytes=" + progress.currentSize + "-");
        }
        call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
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

    /** Stops a waiting or loading download; the listeners get a progress with status PAUSE. */
    public synchronized void pause() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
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
            append = response.code() == 206 && progress.currentSize > 0;
            if (!append) {
                progress.currentSize = 0;
            }
            long length = body.contentLength();
            progress.totalSize = length < 0 ? -1 : progress.currentSize + length;
            progress.status = Progress.LOADING;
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
                    progress.currentSize += n;
                    progress.fraction = progress.totalSize > 0 ? progress.currentSize / (float) progress.totalSize : 0;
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
            progress.totalSize = progress.currentSize;
            progress.fraction = 1;
            progress.status = Progress.FINISH;
        }
        deliver(EVENT_PROGRESS);
        deliver(EVENT_FINISH);
    }

    private synchronized void failed(IOException e) {
        if (pauseRequested) {
            progress.status = Progress.PAUSE;
            deliver(EVENT_PROGRESS);
        } else {
            progress.status = Progress.ERROR;
            progress.exception = e;
            deliver(EVENT_ERROR);
        }
    }

    /** Posts a copy of the progress as it is now to every listener on the main looper. */
    private synchronized void deliver(final int event) {
        final Progress snapshot = new Progress();
        snapshot.fraction = progress.fraction;
        snapshot.totalSize = progress.totalSize;
        snapshot.currentSize = progress.currentSize;
        snapshot.status = progress.status;
        snapshot.exception = progress.exception;
        final File file = new File(folder, fileName);
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<>(listeners.values());
                }
                for (DownloadListener listener : targets) {
                    switch (event) {
                        case EVENT_START:
                            listener.onStart(snapshot);
                            break;
                        case EVENT_PROGRESS:
                            listener.onProgress(snapshot);
                            break;
                        case EVENT_ERROR:
                            listener.onError(snapshot);
                            break;
                        default:
                            listener.onFinish(file, snapshot);
                            break;
                    }
                }
            }
        });
    }
}
