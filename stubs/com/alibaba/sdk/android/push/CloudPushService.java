/* Stand-in for Alibaba Cloud Push's CloudPushService (com.alibaba.sdk.android.push). Push itself is
 * not rebuilt: register gives this device an id, bindAccount/unbindAccount record which account
 * the device is bound to, and each call reports success to its callback. */
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {

    private String deviceId;
    private String account;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        account = null;
        callback.onSuccess("");
    }

    /** The account bound now, null when none is. */
    public String getAccount() {
        return account;
    }
}
