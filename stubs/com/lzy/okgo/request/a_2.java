/* Stand-in for OkGo's GetRequest (com.lzy.okgo.request.GetRequest, obfuscated
 * com.lzy.okgo.request.a_2): a GET with the params in the query string. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class a_2<T> extends Request<T, a_2<T>> {

    public a_2(String url) {
        super(url);
    }

    @Override
    protected void prepare(okhttp3.Request.Builder builder) {
        HttpUrl parsed = HttpUrl.get(url);
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, List<String>> entry : params.d.entrySet()) {
            for (String value : entry.getValue()) {
                urlBuilder.addQueryParameter(entry.getKey(), value);
            }
        }
        builder.url(urlBuilder.build()).get();
    }
}
