/* Stand-in for OkGo's PostRequest (com.lzy.okgo.request.PostRequest): a POST, form-encoded, or
 * multipart when a file part is present. */
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected void prepare(okhttp3.Request.Builder builder) {
        RequestBody body;
        // The body is multipart only when a file part is present; OkGo's PostRequest can also
        // force multipart with isMultipart(true), which this stub lacks.
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value);
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), value);
                }
            }
            for (Map.Entry<String, List<HttpParams.FilePart>> entry : params.fileParamsMap.entrySet()) {
                for (HttpParams.FilePart part : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), part.fileName, RequestBody.create(part.contentType, part.data));
                }
            }
            body = multipart.build();
        }
        builder.url(url).post(body);
    }
}
