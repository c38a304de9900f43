/* Stand-in for the QQ SDK's IUiListener (com.tencent.tauth, obfuscated name b): receives the result
 * of a login or an API call. */
package com.tencent.tauth;

public interface b {

    /** The answer, an org.json.JSONObject. */
    void onComplete(Object response);

    void onError(d error);

    void onCancel();
}
