/*
 * Screen measurement helpers for dp-to-pixel conversion and screen width, reading the
 * application's display data and caching it in static fields on first use.
 */
package com.hc.wanlian.client.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.hc.wanlian.client.common.BaseApplication;

public class DisplayUtil
{

    /**
     * 基准dpi（mdpi）
     */
    private static float baseDensity = 160F;

    /**
     * 从dp像素转换为屏幕像素
     * 
     * @param dipValue
     *            dp值
     * @return 屏幕像素值
     */
    public static int dp2px(float dipValue)
    {
        int densityDpi = DisplayUtil.getDisplayMetrics().densityDpi;

        // Scales by densityDpi over 160 and adds 0.5 before truncating, which rounds positive
        // values to the nearest pixel: 3 dp at 240 dpi is 4.5 + 0.5, giving 5.
        return (int) (densityDpi / baseDensity * dipValue + 0.5f);
    }

    private static Display display;

    public static Display getDisplay()
    {
        if (display == null)
        {
            display = ((WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }

        return display;
    }

    private static DisplayMetrics displayMetrics;

    public static DisplayMetrics getDisplayMetrics()
    {
        if (displayMetrics == null)
        {
            displayMetrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
        }

        return displayMetrics;
    }

    /**
     * @return 屏幕的宽度（像素）
     */
    public static int getScreenWidth()
    {
        return getDisplay().getWidth();
    }

    /**
     * 计算当前屏幕占指定百分比的像素数
     * 
     * @param percent
     *            百分比
     * @return 像素数
     */
    public static int percentOfWidth(float percent)
    {
        // The argument is multiplied directly, so 0.5 on a 1080-pixel-wide screen gives 540.
        return (int) (getScreenWidth() * percent);
    }
}
