/* Stand-in for OkGo's HttpParams (com.lzy.okgo.model.HttpParams): the text params of a request and
 * its file parts. */
package com.lzy.okgo.model;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

public class HttpParams {

    /** each key with its values, in the order they were put */
    public LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    public LinkedHashMap<String, List<FilePart>> fileParamsMap = new LinkedHashMap<>();

    public HttpParams() {
    }

    /** a file part; a request carrying one is sent as multipart */
    public void put(String key, byte[] data, String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        FilePart part = new FilePart(fileName, data, MediaType.parse(type == null ? "application/octet-stream" : type));
        List<FilePart> parts = fileParamsMap.get(key);
        if (parts == null) {
            parts = new ArrayList<>();
            fileParamsMap.put(key, parts);
        }
        parts.add(part);
    }

    /** A null value is not sent. isReplace drops the key's earlier values; otherwise it adds one. */
    public void put(String key, String value, boolean isReplace) {
        if (key == null || value == null) {
            return;
        }
        List<String> values = urlParamsMap.get(key);
        if (values == null || isReplace) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        values.add(value);
    }

    public void putAll(HttpParams other) {
        for (Map.Entry<String, List<String>> entry : other.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                put(entry.getKey(), value, false);
            }
        }
        for (Map.Entry<String, List<FilePart>> entry : other.fileParamsMap.entrySet()) {
            List<FilePart> parts = fileParamsMap.get(entry.getKey());
            if (parts == null) {
                parts = new ArrayList<>();
                fileParamsMap.put(entry.getKey(), parts);
            }
            parts.addAll(entry.getValue());
        }
    }

    public static class FilePart {
        public final String fileName;
        public final byte[] data;
        public final MediaType contentType;

        FilePart(String fileName, byte[] data, MediaType contentType) {
            this.fileName = fileName;
            this.data = data;
            this.contentType = contentType;
        }
    }
}
