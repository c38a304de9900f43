/* Stand-in for OkGo's request base class com.lzy.okgo.request.base.Request<T, R>: url, tag, params
 * (the common ones first) and headers, and execute(callback) done with OkHttp: onStart on the main
 * looper, the call on OkHttp's thread with convertResponse there, the result and then onFinish
 * delivered on the main looper. Calls cancelled by tag deliver nothing. */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
        params.putAll(OkGo.getInstance().getCommonParams());
        headers.putAll(OkGo.getInstance().getCommonHeaders().headersMap);
    }

    /** the key for OkGo's cancel by tag */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** isReplace defaults to true. */
    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map, boolean... isReplace) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue(), replace(isReplace));
        }
        return (R) this;
    }

    /** isReplace defaults to true. */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, replace(isReplace));
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams httpParams) {
        params.putAll(httpParams);
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    /** Takes any callback, so that a chain whose T was inferred as Object can still execute. */
    @SuppressWarnings("unchecked")
    public void execute(AbsCallback<?> callback) {
        final AbsCallback<T> cb = (AbsCallback<T>) callback;
        final OkGo okGo = OkGo.getInstance();
        okGo.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                cb.onStart(Request.this);
                okhttp3.Request request;
                try {
                    request = generateRequest();
                } catch (RuntimeException e) {
                    cb.onError(new com.lzy.okgo.model.Response<T>(null, e));
                    cb.onFinish();
                    return;
                }
                okGo.getOkHttpClient().newCall(request).enqueue(new Delivery(cb, okGo.getRetryCount()));
            }
        });
    }

    /** The OkHttp request: headers, tag, then url and body by the subclass's method. */
    public okhttp3.Request generateRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        builder.tag(tag);
        prepare(builder);
        return builder.build();
    }

    /** Sets the url and the method (with its body) on the builder. */
    protected abstract void prepare(okhttp3.Request.Builder builder);

    private static boolean replace(boolean[] isReplace) {
        return isReplace == null || isReplace.length == 0 || isReplace[0];
    }

    /** Converts on OkHttp's thread, retries network failures, delivers on the main looper. */
    private class Delivery implements Callback {
        private final AbsCallback<T> cb;
        private int retriesLeft;

        Delivery(AbsCallback<T> cb, int retries) {
            this.cb = cb;
            this.retriesLeft = retries;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (call.isCanceled()) {
                return;
            }
            if (retriesLeft > 0) {
                retriesLeft--;
                call.clone().enqueue(this);
                return;
            }
            deliver(new com.lzy.okgo.model.Response<T>(null, e), false);
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) {
            com.lzy.okgo.model.Response<T> result;
            boolean success;
            try {
                result = new com.lzy.okgo.model.Response<T>(cb.convertResponse(response), null);
                success = true;
            } catch (Throwable t) {
                result = new com.lzy.okgo.model.Response<T>(null, t);
                success = false;
            } finally {
                response.close();
            }
            if (call.isCanceled()) {
                return;
            }
            deliver(result, success);
        }

        private void deliver(final com.lzy.okgo.model.Response<T> result, final boolean success) {
            OkGo.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        cb.onSuccess(result);
                    } else {
                        cb.onError(result);
                    }
                    cb.onFinish();
                }
            });
        }
    }
}
