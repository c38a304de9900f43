/* Stand-in for the QQ SDK's IUiListener (com.tencent.tauth): receives the result of a login or an
 * API call. */
package com.tencent.tauth;

public interface IUiListener {

    /** The answer, an org.json.JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
