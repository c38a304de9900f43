/*
 * Wraps a short-duration toast in a Runnable so it can be posted, for instance through
 * ActivityHost.post, and shown later.
 */
package com.hc.wanlian.client.common.toast;

import android.app.Activity;
import android.widget.Toast;

public class ToastRunnable implements Runnable {

    final Activity activity;
    final String message;

    public ToastRunnable(Activity activity, String message) {

        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {

        // Toast.makeText needs a thread with a Looper, so post this to the main thread.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
