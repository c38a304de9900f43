/* Stand-in for OkGo's HttpHeaders (com.lzy.okgo.model.HttpHeaders, obfuscated com.lzy.okgo.i.a_2):
 * header names and values, in order. */
package com.lzy.okgo.i;

import java.util.LinkedHashMap;

public class a_2 {

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public a_2() {
    }
}
