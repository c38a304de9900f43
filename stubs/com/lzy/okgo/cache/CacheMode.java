/* Stand-in for OkGo's CacheMode (com.lzy.okgo.cache.CacheMode).
 * DEFAULT: no client-side cache; every request goes to the network. */
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT
}
