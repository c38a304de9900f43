/* Stand-in for Alibaba Mobile Analytics' MANAnalytics (com.alibaba.sdk.android.man). Analytics is
 * not rebuilt: init does nothing. */
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    public void init(Application application, Context context) {
    }
}
