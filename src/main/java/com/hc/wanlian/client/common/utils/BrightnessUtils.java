/*
 * Sets the window brightness from the night mode preferences. When the switch is on, the stored
 * "nightModeAlpha" float is applied; otherwise -1 is applied, which tells the window to follow the
 * system brightness.
 */
package com.hc.wanlian.client.common.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;

/**
 * 亮度工具类
 *
 */
public final class BrightnessUtils {
    
    /**
     * 应用夜间模式的亮度
     * @param activity
     */
    public static void applyNightModeBrightness(Activity activity) {
        float brightness = -1;
        //夜间模式
        boolean nightModeSwitch = BaseUtil.getBooleanPref("nightModeSwitch", false);
        if (nightModeSwitch) {
            SharedPreferences prefs = BaseUtil.getPrefs();
            brightness = prefs.getFloat("nightModeAlpha", -1);
        }
        // Climbs to the outermost parent activity, so the setting lands on the window that is
        // shown when this activity is embedded in another.
        Activity parent;
        while ((parent = activity.getParent()) != null) {
            activity = parent;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;                
        window.setAttributes(layoutParams);
    }
}
