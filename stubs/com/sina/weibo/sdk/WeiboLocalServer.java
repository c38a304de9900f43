/* Stand-in for Weibo's sign-in service and its users/show API, answering on this machine. The
 * Weibo user of this device has one uid (kept in SharedPreferences); each authorisation makes a new
 * access token for it, valid for 30 days and known until the process ends. INTERCEPTOR, added to
 * the app's OkHttp client, answers requests to api.weibo.com itself (the URL stays unchanged). The
 * app reads the reply as its server envelope, so the user (or Weibo's error object) is sent under
 * "datas". */
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class WeiboLocalServer {

    public static final String HOST = "api.weibo.com";

    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 60 * 60;

    private static final class Grant {
        final String uid;
        final long expiresAt;

        Grant(String uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    /** access token -> grant */
    private static final Map<String, Grant> grants = new HashMap<>();

    public static final Interceptor INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!HOST.equals(request.url().host())) {
                return chain.proceed(request);
            }
            return answer(request);
        }
    };

    private WeiboLocalServer() {
    }

    /** The values of an approved authorisation: uid, access_token, expires_in, refresh_token. */
    public static synchronized Bundle authorize(Context context, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("weibo_sdk_local_server", Context.MODE_PRIVATE);
        String key = "uid_" + appKey;
        String uid = prefs.getString(key, null);
        if (uid == null) {
            // Weibo uids are 10-digit numbers.
            uid = String.valueOf(1000000000L + (UUID.randomUUID().getMostSignificantBits() >>> 1) % 9000000000L);
            prefs.edit().putString(key, uid).apply();
        }
        String accessToken = newToken();
        grants.put(accessToken, new Grant(uid, System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000));

        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        values.putString("refresh_token", newToken());
        return values;
    }

    private static Response answer(Request request) throws IOException {
        String path = request.url().encodedPath();
        JSONObject datas;
        int httpCode = 200;
        if ("/2/users/show.json".equals(path)) {
            Map<String, String> params = readParams(request);
            datas = usersShow(params.get("access_token"), params.get("uid"), path);
        } else {
            httpCode = 404;
            datas = error("not found", 404, path);
        }
        String body;
        try {
            JSONObject envelope = new JSONObject();
            envelope.put("code", httpCode);
            envelope.put("msg", "");
            envelope.put("datas", datas);
            body = envelope.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(httpCode)
                .message(httpCode == 200 ? "OK" : "Not Found")
                .body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"), body))
                .build();
    }

    /** users/show for the token's user: id, idstr, name, screen_name, profile_image_url. */
    private static synchronized JSONObject usersShow(String accessToken, String uid, String path) {
        Grant grant = accessToken == null ? null : grants.get(accessToken);
        if (grant == null || System.currentTimeMillis() >= grant.expiresAt) {
            return error("invalid_access_token", 21332, path);
        }
        if (uid != null && !uid.equals(grant.uid)) {
            return error("User does not exists!", 20003, path);
        }
        try {
            JSONObject user = new JSONObject();
            user.put("id", Long.parseLong(grant.uid));
            user.put("idstr", grant.uid);
            String name = "微博用户" + grant.uid.substring(grant.uid.length() - 6);
            user.put("name", name);
            user.put("screen_name", name);
            // No picture is stored for the user.
            user.put("profile_image_url", "");
            return user;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String message, int code, String path) {
        try {
            JSONObject error = new JSONObject();
            error.put("error", message);
            error.put("error_code", code);
            error.put("request", path);
            return error;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parameters from the query and from a form body. */
    private static Map<String, String> readParams(Request request) throws IOException {
        Map<String, String> params = new HashMap<>();
        HttpUrl url = request.url();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        RequestBody body = request.body();
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            for (int i = 0; i < form.size(); i++) {
                params.put(form.name(i), form.value(i));
            }
        }
        return params;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
