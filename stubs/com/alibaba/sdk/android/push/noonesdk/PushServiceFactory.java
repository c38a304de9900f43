/* Stand-in for Alibaba Cloud Push's PushServiceFactory (com.alibaba.sdk.android.push.noonesdk):
 * holds the app's one CloudPushService. */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new CloudPushService();
        }
    }

    /** The service made by init, null before it. */
    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }
}
