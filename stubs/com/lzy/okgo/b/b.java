/* Stand-in for OkGo's CacheMode (com.lzy.okgo.cache.CacheMode, obfuscated com.lzy.okgo.b.b).
 * DEFAULT: no client-side cache; every request goes to the network. */
package com.lzy.okgo.b;

public enum b {
    DEFAULT
}
