/* Stand-in for the QQ SDK's UserInfo (com.tencent.connect, obfuscated name a_2): a(listener) asks
 * for the signed-in user's profile; LocalQQServer answers for the token, posted to the listener on
 * the main thread. */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.LocalQQServer;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.b;

import org.json.JSONObject;

public class a_2 {

    private final QQToken token;

    public a_2(Context context, QQToken token) {
        this.token = token;
    }

    /** getUserInfo */
    public void a(final b listener) {
        final JSONObject response = LocalQQServer.userInfo(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
