/* Stand-in for Alibaba Mobile Analytics' MANServiceProvider (com.alibaba.sdk.android.man): gives
 * the app's one MANService. */
package com.alibaba.sdk.android.man;

public class MANServiceProvider {

    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
