/*
 * Shows toasts from any thread by posting to a handler on the main looper. One StyledToast is
 * reused, built from the application context of the first non-null context, so each new message
 * replaces the text and duration of that toast. A null context shows nothing.
 */
package com.hc.wanlian.client.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hc.wanlian.client.common.ui.StyledToast;

/**
 * @description 统一提示文档
 *  ToastUtils
 */
public class ToastUtils {

	/**
	 * Created on first use and bound to the main looper.
	 */
	private static Handler mainHandler;
	private static StyledToast toast = null;

	private static Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/**
	 * 长时间显示Toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToast(final Context context, final String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	/**
	 * 在主线程显示Toast
	 * 
	 * @param context
	 * @param message
	 * @param duration
	 */
	private static void showToast(final Context context, final String message,
			final int duration) {
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (context != null) {
					if (toast == null) {
						toast = new StyledToast(context.getApplicationContext(),
								2);
					}
					toast.setText(message);
					toast.setDuration(duration);
					toast.show();
				}
			}
		});
	}
	
	
}
