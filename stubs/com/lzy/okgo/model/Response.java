/* Stand-in for OkGo's Response (com.lzy.okgo.model.Response): what a callback's success or error
 * method receives. */
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** the converted reply, null on error */
    public T body() {
        return body;
    }

    /** why the request failed, null on success */
    public Throwable getException() {
        return exception;
    }
}
