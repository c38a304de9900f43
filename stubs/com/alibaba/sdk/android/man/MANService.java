/* Stand-in for Alibaba Mobile Analytics' MANService (com.alibaba.sdk.android.man): gives the
 * analytics object. */
package com.alibaba.sdk.android.man;

public class MANService {

    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
