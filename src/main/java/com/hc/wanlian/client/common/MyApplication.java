/*
 * Supplies the concrete application class: ErrorActivity is the error screen, the activity host is
 * narrowed to MyActivity, and setting a null host is filtered.
 */
package com.hc.wanlian.client.common;

import android.content.Context;

import com.hc.wanlian.client.activity.ErrorActivity;
import com.hc.wanlian.client.activity.MyActivity;
import com.hc.wanlian.client.common.callback.ActivityHost;

public class MyApplication extends BaseApplication {
    public static final String TAG = MyApplication.class.getSimpleName();

    public static MyApplication getMyInstance() {
        // Casts the base instance, so the running application must be a MyApplication.
        return (MyApplication) instance;
    }

    public MyApplication() {
        reportErrors = false;
    }

    private final boolean reportErrors;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public MyActivity getMyActivity() {
        // Calls the base lookup, which includes the mainActivity fallback. A host that is not a
        // MyActivity throws ClassCastException here; null passes through.
        return (MyActivity) super.getActivityHost();
    }

    @Override
    public ActivityHost getActivityHost() {
        // getMyActivity calls the base version directly, so this override does not recurse.
        return getMyActivity();
    }

    @Override
    public Class getErrorActivityClass() {
        return ErrorActivity.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void setActivityHost(ActivityHost activityHost) {
        // A null argument clears the host that is set, so a destroyed activity is not kept as
        // the host.
        if (activityHost == null) {
            // If no host is found, even through the mainActivity fallback, a null argument does
            // nothing.
            if (getMyActivity() != null) {
                super.setActivityHost(activityHost);
            }
        } else {
            super.setActivityHost(activityHost);
        }
    }
}
