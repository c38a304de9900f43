/* Stand-in for QQ's sign-in and user-info service, answering on this machine. The QQ user of this
 * device has one openid (kept in SharedPreferences); each login makes a new access token for it,
 * valid for 90 days and known to get_user_info until the process ends. */
package com.tencent.connect.auth;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class LocalQQServer {

    private static final long EXPIRES_IN_SECONDS = 90L * 24 * 60 * 60;

    /** access token -> openid */
    private static final Map<String, String> issuedTokens = new HashMap<>();

    private LocalQQServer() {
    }

    /** The answer to a login: ret 0, openid, access_token, expires_in. */
    public static synchronized JSONObject login(Context context, String appId) {
        SharedPreferences prefs = context.getSharedPreferences("qq_sdk_local_server", Context.MODE_PRIVATE);
        String key = "openid_" + appId;
        String openId = prefs.getString(key, null);
        if (openId == null) {
            openId = newHex();
            prefs.edit().putString(key, openId).apply();
        }
        String accessToken = newHex();
        issuedTokens.put(accessToken, openId);
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("msg", "");
            response.put("openid", openId);
            response.put("access_token", accessToken);
            response.put("expires_in", EXPIRES_IN_SECONDS);
            return response;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The answer to get_user_info for the token's session: ret 0 with nickname and figure urls, or
     * ret 100016 when the session's token is missing, expired or not one this server gave out for
     * its openid.
     */
    public static synchronized JSONObject userInfo(QQToken token) {
        try {
            JSONObject response = new JSONObject();
            String openId = token.getOpenId();
            if (!token.isSessionValid() || openId == null || !openId.equals(issuedTokens.get(token.getAccessToken()))) {
                response.put("ret", 100016);
                response.put("msg", "access token check failed");
                return response;
            }
            response.put("ret", 0);
            response.put("msg", "");
            response.put("nickname", "QQ用户" + openId.substring(openId.length() - 6));
            // No picture is stored for the user.
            response.put("figureurl_qq_1", "");
            response.put("figureurl_qq_2", "");
            return response;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newHex() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
    }
}
