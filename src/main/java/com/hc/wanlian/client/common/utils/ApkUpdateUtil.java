package com.hc.wanlian.client.common.utils;

import com.hc.wanlian.client.common.callback.ActivityHost;

/**
 * Version check for a screen, done by UpdateInitialization: the manual check with loading view and
 * "already the latest version" message. A silent one is the routine background check, which its
 * caller (MainFrameActivity) already starts with checkInBackground, so it adds no second request
 * (a forced update would otherwise be offered twice).
 */
public class ApkUpdateUtil {
    private final ActivityHost host;
    private final boolean silent;

    public ApkUpdateUtil(ActivityHost host, boolean silent) {
        this.host = host;
        this.silent = silent;
    }

    public void checkUpdate() {
        if (!silent) {
            UpdateInitialization.getInstance().checkUpdate(host);
        }
    }
}
