package com.hc.wanlian.client.common.utils.badge;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Translucent status bar, so the content can draw beneath it (API 19 and above).
 */
public final class StatusBarUtil {

    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void setTranslucentStatus(Window window, boolean on) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * A translucent action bar gets a transparent background, so the status bar area above it
     * shows the content too; false leaves the action bar as it is.
     */
    public static void setActionBarTranslucent(ActionBar actionBar, boolean on) {
        if (on) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
