/* Stand-in for Alibaba Mobile Analytics' MANAnalytics (com.alibaba.sdk.android.man). Analytics is
 * not rebuilt: init only records the application it was started for. */
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    private Application application;

    public void init(Application application, Context context) {
        this.application = application;
    }

    /** The application given to init, null before. */
    public Application getApplication() {
        return application;
    }
}
