/* Stand-in for OkGo's entry class com.lzy.okgo.OkGo (the app also calls it com.lzy.okgo.a_2):
 * the one OkHttpClient, the common headers and params, GET/POST request factories and cancel by
 * tag. Callbacks are delivered on the main looper. The client routes Weibo's host (api.weibo.com)
 * to the Weibo stand-in, WeiboLocalServer, so the app's Weibo URL stays unchanged. */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.b;
import com.sina.weibo.sdk.WeiboLocalServer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static OkGo instance;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final com.lzy.okgo.i.a_2 commonHeaders = new com.lzy.okgo.i.a_2();
    private final com.lzy.okgo.i.b commonParams = new com.lzy.okgo.i.b();
    private Application context;
    private OkHttpClient okHttpClient;
    // DEFAULT keeps no client-side cache, so the cache time has no effect here.
    private com.lzy.okgo.b.b cacheMode = com.lzy.okgo.b.b.DEFAULT;
    private long cacheTime = -1L;
    private int retryCount = 3;

    OkGo() {
    }

    /** getInstance */
    public static synchronized OkGo a() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    /** get(url) */
    public static <T> com.lzy.okgo.request.a_2<T> a(String url) {
        return new com.lzy.okgo.request.a_2<T>(url);
    }

    /** post(url) */
    public static <T> b<T> b(String url) {
        return new b<T>(url);
    }

    /** init(app) */
    public OkGo a(Application app) {
        context = app;
        return this;
    }

    /** setOkHttpClient */
    public OkGo a(OkHttpClient client) {
        okHttpClient = client.newBuilder().addInterceptor(WeiboLocalServer.INTERCEPTOR).build();
        return this;
    }

    /** setCacheMode */
    public OkGo a(com.lzy.okgo.b.b mode) {
        cacheMode = mode;
        return this;
    }

    /** setCacheTime */
    public OkGo a(long time) {
        cacheTime = time;
        return this;
    }

    /** setRetryCount: how many times a request that failed on the network is sent again. */
    public OkGo a(int count) {
        retryCount = count;
        return this;
    }

    /** addCommonHeaders: sent with every later request. */
    public OkGo a(com.lzy.okgo.i.a_2 headers) {
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    /** addCommonParams: sent with every later request. */
    public OkGo a(com.lzy.okgo.i.b params) {
        commonParams.putAll(params);
        return this;
    }

    /** cancelTag: cancels the queued and running calls sent with this tag; they deliver nothing. */
    public void a(Object tag) {
        if (tag == null) {
            return;
        }
        List<Call> calls = new ArrayList<>(getOkHttpClient().dispatcher().queuedCalls());
        calls.addAll(getOkHttpClient().dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().addInterceptor(WeiboLocalServer.INTERCEPTOR).build();
        }
        return okHttpClient;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public com.lzy.okgo.i.a_2 getCommonHeaders() {
        return commonHeaders;
    }

    public com.lzy.okgo.i.b getCommonParams() {
        return commonParams;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
