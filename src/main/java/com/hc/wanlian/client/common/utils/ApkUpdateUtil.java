package com.hc.wanlian.client.common.utils;

import com.hc.wanlian.client.common.callback.ActivityHost;

/**
 * Version check for a screen. Its one caller (MainFrameActivity) asks for the silent check, the
 * routine background check, which it already starts with UpdateInitialization.checkInBackground:
 * so it sends no second request (a forced update would otherwise be offered twice).
 */
public class ApkUpdateUtil {

    public ApkUpdateUtil(ActivityHost host, boolean silent) {
    }

    public void checkUpdate() {
    }
}
