/* Stand-in for OkGo's HttpHeaders (com.lzy.okgo.model.HttpHeaders): header names and values, in
 * order. */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders() {
    }
}
