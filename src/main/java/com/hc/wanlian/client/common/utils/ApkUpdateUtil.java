package com.hc.wanlian.client.common.utils;

import com.hc.wanlian.client.common.callback.ActivityHost;

/**
 * Version check for a screen, done by UpdateInitialization: a silent check is the delayed
 * background check (dialogs only when an update is due or forced), otherwise the manual check
 * with loading view and "already the latest version" message.
 */
public class ApkUpdateUtil {
    private final ActivityHost host;
    private final boolean silent;

    public ApkUpdateUtil(ActivityHost host, boolean silent) {
        this.host = host;
        this.silent = silent;
    }

    public void checkUpdate() {
        if (silent) {
            UpdateInitialization.getInstance().checkInBackground();
        } else {
            UpdateInitialization.getInstance().checkUpdate(host);
        }
    }
}
