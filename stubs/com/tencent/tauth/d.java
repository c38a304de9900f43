/* Stand-in for the QQ SDK's UiError (com.tencent.tauth, obfuscated name d). */
package com.tencent.tauth;

public class d {

    /** errorCode */
    public int a;
    /** errorMessage */
    public String b;
    /** errorDetail */
    public String c;

    public d(int errorCode, String errorMessage, String errorDetail) {
        a = errorCode;
        b = errorMessage;
        c = errorDetail;
    }
}
