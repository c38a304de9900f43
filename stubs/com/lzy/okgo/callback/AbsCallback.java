/* Stand-in for OkGo's AbsCallback (com.lzy.okgo.callback.AbsCallback): onStart(request) on the main
 * thread before the request is built, convertResponse(response) on the OkHttp thread, then
 * onSuccess or onError on the main thread, and after either the completion hook onFinish(). */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public void onSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
    }

    /** Runs on the main thread after the success or error method. */
    public void onFinish() {
    }
}
