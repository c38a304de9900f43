package com.hc.wanlian.client.common.utils;

import com.hc.wanlian.client.common.callback.ActivityHost;

/**
 * Version check for a screen: runs UpdateInitialization's version request for its host, silent or
 * not as it was created.
 */
public class ApkUpdateUtil {
    private ActivityHost host;
    private boolean silent;

    public ApkUpdateUtil(ActivityHost host, boolean silent) {
        this.host = host;
        this.silent = silent;
    }

    public void checkUpdate() {
        UpdateInitialization.getInstance().requestVersion(silent, host);
    }
}
