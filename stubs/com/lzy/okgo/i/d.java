/* Stand-in for OkGo's Response (com.lzy.okgo.model.Response, obfuscated com.lzy.okgo.i.d): what a
 * callback's success or error method receives. */
package com.lzy.okgo.i;

public class d<T> {

    private final T body;
    private final Throwable exception;

    public d(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** body(): the converted reply, null on error */
    public T a() {
        return body;
    }

    /** getException(): why the request failed, null on success */
    public Throwable b() {
        return exception;
    }
}
