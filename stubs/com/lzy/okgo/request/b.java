/* Stand-in for OkGo's PostRequest (com.lzy.okgo.request.PostRequest, obfuscated
 * com.lzy.okgo.request.b): a POST, form-encoded, or multipart when a file part is present. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class b<T> extends Request<T, b<T>> {

    public b(String url) {
        super(url);
    }

    @Override
    protected void prepare(okhttp3.Request.Builder builder) {
        RequestBody body;
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : params.d.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value);
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : params.d.entrySet()) {
                for (String value : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), value);
                }
            }
            for (Map.Entry<String, List<com.lzy.okgo.i.b.FilePart>> entry : params.fileParamsMap.entrySet()) {
                for (com.lzy.okgo.i.b.FilePart part : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), part.fileName, RequestBody.create(part.contentType, part.data));
                }
            }
            body = multipart.build();
        }
        builder.url(url).post(body);
    }
}
