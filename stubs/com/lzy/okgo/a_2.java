/* Stand-in for OkGo's entry class under its obfuscated name com.lzy.okgo.a_2: the same class as
 * com.lzy.okgo.OkGo, which holds all members (a_2.a(), a_2.b(url), a_2.<T>a(url) reach them). */
package com.lzy.okgo;

public class a_2 extends OkGo {

    private a_2() {
    }
}
