/* Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso). Weibo sign-in is not
 * rebuilt: authorize answers, as if the user had approved, with the values Weibo gives (uid,
 * access_token, expires_in, refresh_token) from WeiboLocalServer, posted to the listener on the main
 * thread. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WeiboLocalServer;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = WeiboLocalServer.authorize(activity, authInfo.getAppKey());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * authorize answers its listener itself without starting an activity, so no activity result
     * carries a Weibo answer and there is nothing to handle here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
