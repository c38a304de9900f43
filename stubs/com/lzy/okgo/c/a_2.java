/* Stand-in for OkGo's AbsCallback (com.lzy.okgo.callback.AbsCallback, obfuscated com.lzy.okgo.c.a_2):
 * onStart(request) on the main thread before the request is built, convertResponse(response) on the
 * OkHttp thread, then success a(d) (which calls onSuccess(d), so an override of either runs) or
 * onError(d) on the main thread, and after either the completion hook onFinish(). */
package com.lzy.okgo.c;

import com.lzy.okgo.i.d;
import com.lzy.okgo.request.base.Request;

public abstract class a_2<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    /** onSuccess under its obfuscated name. */
    public void a(d<T> response) {
        onSuccess(response);
    }

    public void onSuccess(d<T> response) {
    }

    public void onError(d<T> response) {
    }

    /** Runs on the main thread after the success or error method. */
    public void onFinish() {
    }
}
