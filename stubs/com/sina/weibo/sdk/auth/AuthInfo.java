/* Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth): the app's key, redirect URL and
 * scope for an authorisation. Only the key is used here (it names the local user's record). */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
