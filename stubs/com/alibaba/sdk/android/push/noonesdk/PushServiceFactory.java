/* Stand-in for Alibaba Cloud Push's PushServiceFactory (com.alibaba.sdk.android.push.noonesdk):
 * holds the app's one CloudPushService. The application calls init once per start, and each start
 * (a new process) begins with a new service: nothing is bound yet. */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService service;

    public static synchronized void init(Context context) {
        service = new CloudPushService();
    }

    /** The service made by init, null before it. */
    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }
}
