/* Stand-in for the QQ SDK's Tencent (com.tencent.tauth, obfuscated name c). QQ sign-in is not
 * rebuilt: login answers, as if the user had approved, with the JSON object QQ gives (ret 0, openid,
 * access_token, expires_in) from LocalQQServer, posted to the listener on the main thread. The
 * session lives in this object's QQToken. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.LocalQQServer;
import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class c {

    private final QQToken token;

    private c(String appId) {
        token = new QQToken(appId);
    }

    /** createInstance */
    public static c a(String appId, Context context) {
        return new c(appId);
    }

    /** isSessionValid */
    public boolean a() {
        return token.isSessionValid();
    }

    /** login */
    public int a(Activity activity, String scope, final b listener) {
        final JSONObject response = LocalQQServer.login(activity, token.getAppId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /** logout: the session's token and openid are cleared. */
    public void a(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    /** setAccessToken, expiresIn in seconds */
    public void a(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /** setOpenId */
    public void a(String openId) {
        token.setOpenId(openId);
    }

    /** getOpenId */
    public String c() {
        return token.getOpenId();
    }

    /** getQQToken */
    public QQToken d() {
        return token;
    }

    /**
     * onActivityResultData. login answers its listener itself without starting an activity, so
     * no activity result carries a QQ answer: nothing is handled and false is returned.
     */
    public static boolean a(int requestCode, int resultCode, Intent data, b listener) {
        return false;
    }
}
