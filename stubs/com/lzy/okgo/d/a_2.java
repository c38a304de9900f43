/* Stand-in for OkGo's CookieJarImpl (com.lzy.okgo.cookie.CookieJarImpl, obfuscated
 * com.lzy.okgo.d.a_2): OkHttp's cookie jar, backed by the cookie store it is built with. */
package com.lzy.okgo.d;

import com.lzy.okgo.d.a.b;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class a_2 implements CookieJar {

    private final b cookieStore;

    public a_2(b cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.saveCookie(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.loadCookie(url);
    }
}
