/*
 * Inflates layouts with an inflater from the most specific context available: the hosting activity
 * if one is set, otherwise the main page's host, otherwise the application.
 */
package com.hc.wanlian.client.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.callback.ActivityHost;
import com.hc.wanlian.client.common.callback.PageController;

public final class ViewUtil
{
    private static LayoutInflater getLayoutInflater(Context c)
    {
        return (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static View inflateView(int layoutId, ViewGroup root)
    {
        View view;

        try
        {
            // With a non-null root the view is attached and the root is returned. A failed inflate
            // is tried once more with a freshly chosen inflater, and a second failure propagates.
            view = getLayoutInflater().inflate(layoutId, root);
        }
        catch (Throwable e)
        {
            view = getLayoutInflater().inflate(layoutId, root);
        }

        return view;
    }

    private static LayoutInflater getLayoutInflater()
    {
        ActivityHost activityHost = BaseApplication.getInstance().getActivityHost();
        PageController pageController = BaseApplication.getInstance().getMainActivity();
        // The main page's host is cast to Context, so it has to be one.
        return activityHost != null ? getLayoutInflater(activityHost.getActivity()) :
                pageController != null ? getLayoutInflater((Context) pageController.getHost()) :
                        getLayoutInflater(BaseApplication.getInstance());
    }
}
