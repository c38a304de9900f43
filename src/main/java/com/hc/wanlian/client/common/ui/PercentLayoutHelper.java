package com.hc.wanlian.client.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Percent sizes for the children of the Percent* layouts. A child's layout_widthPercent and
 * layout_heightPercent (e.g. "50%", a fraction of the parent's size) replace its width and height
 * while the parent measures; the original values come back after layout. A child declared
 * wrap_content that does not fit its percent size is measured again as wrap_content.
 */
public class PercentLayoutHelper {
	private final ViewGroup host;

	public PercentLayoutHelper(ViewGroup host) {
		this.host = host;
	}

	/**
	 * Implemented by the LayoutParams of the Percent* layouts.
	 */
	public interface PercentLayoutParams {
		PercentLayoutInfo getPercentInfo();
	}

	/**
	 * Percent values of one child (-1 when not given), and the width and height they replaced.
	 */
	public static class PercentLayoutInfo {
		float widthPercent = -1f;
		float heightPercent = -1f;
		int originalWidth;
		int originalHeight;
		boolean adjusted;
	}

	/**
	 * Reads layout_widthPercent and layout_heightPercent from the child's attributes; null when it
	 * has neither.
	 */
	public static PercentLayoutInfo createPercentInfo(Context context, AttributeSet attrs) {
		PercentLayoutInfo info = null;
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String name = attrs.getAttributeName(i);
			if ("layout_widthPercent".equals(name) || "layout_heightPercent".equals(name)) {
				if (info == null) {
					info = new PercentLayoutInfo();
				}
				float percent = parsePercent(attrs.getAttributeValue(i));
				if ("layout_widthPercent".equals(name)) {
					info.widthPercent = percent;
				} else {
					info.heightPercent = percent;
				}
			}
		}
		return info;
	}

	/**
	 * "50%", "50.0%" or "50%p" to 0.5.
	 */
	private static float parsePercent(String value) {
		String number = value.trim();
		if (number.endsWith("p")) {
			number = number.substring(0, number.length() - 1);
		}
		if (number.endsWith("%")) {
			number = number.substring(0, number.length() - 1);
		}
		return Float.parseFloat(number) / 100f;
	}

	/**
	 * Reads layout_width and layout_height; a child with a percent size may leave them out (0).
	 */
	public static void fetchAttributes(ViewGroup.LayoutParams params, TypedArray array,
									   int widthAttr, int heightAttr) {
		params.width = array.getLayoutDimension(widthAttr, 0);
		params.height = array.getLayoutDimension(heightAttr, 0);
	}

	/**
	 * Sets each percent child's width and height from the parent's measure specs.
	 */
	public void adjustMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
				- host.getPaddingLeft() - host.getPaddingRight();
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
				- host.getPaddingTop() - host.getPaddingBottom();
		for (int i = 0; i < host.getChildCount(); i++) {
			ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
			PercentLayoutInfo info = getInfo(params);
			if (info == null) {
				continue;
			}
			if (!info.adjusted) {
				info.originalWidth = params.width;
				info.originalHeight = params.height;
				info.adjusted = true;
			}
			if (info.widthPercent >= 0) {
				params.width = Math.round(widthSize * info.widthPercent);
			}
			if (info.heightPercent >= 0) {
				params.height = Math.round(heightSize * info.heightPercent);
			}
		}
	}

	/**
	 * True when a wrap_content child came out too small at its percent size; that child is set
	 * back to wrap_content for the second measure pass.
	 */
	public boolean shouldRemeasure() {
		boolean remeasure = false;
		for (int i = 0; i < host.getChildCount(); i++) {
			View child = host.getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			PercentLayoutInfo info = getInfo(params);
			if (info == null || !info.adjusted) {
				continue;
			}
			if (info.widthPercent >= 0 && info.originalWidth == ViewGroup.LayoutParams.WRAP_CONTENT
					&& (child.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) != 0) {
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				remeasure = true;
			}
			if (info.heightPercent >= 0 && info.originalHeight == ViewGroup.LayoutParams.WRAP_CONTENT
					&& (child.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) != 0) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				remeasure = true;
			}
		}
		return remeasure;
	}

	/**
	 * Puts back the width and height each percent child had before adjustMeasureSpec.
	 */
	public void restoreOriginalParams() {
		for (int i = 0; i < host.getChildCount(); i++) {
			ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
			PercentLayoutInfo info = getInfo(params);
			if (info != null && info.adjusted) {
				params.width = info.originalWidth;
				params.height = info.originalHeight;
				info.adjusted = false;
			}
		}
	}

	private static PercentLayoutInfo getInfo(ViewGroup.LayoutParams params) {
		if (params instanceof PercentLayoutParams) {
			return ((PercentLayoutParams) params).getPercentInfo();
		}
		return null;
	}
}
