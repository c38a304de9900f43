/*
 * A LinearLayout whose children can be sized in percentages through PercentLayoutHelper, with the
 * same measure, remeasure and restore cycle as the other percent layouts. Inside a ScrollView the
 * height spec is unbounded. In that case the helper is given the activity's content height, or
 * else the screen height, so that percent heights have a real size to resolve against. Only the
 * helper sees this adjusted spec; the layout itself measures with the specs it received.
 */
package com.hc.wanlian.client.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PercentLinearLayout extends LinearLayout {
	private PercentLayoutHelper percentHelper;

	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		percentHelper = new PercentLayoutHelper(this);
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		// These start as copies of the incoming specs; only the height one may be replaced below.
		int adjustedHeightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int adjustedWidthSpec = View.MeasureSpec.makeMeasureSpec(widthSize, widthMode);
		// inside a ScrollView the height is unbounded, so percentages are computed against the content or screen height
		if (heightMode == View.MeasureSpec.UNSPECIFIED && getParent() != null && getParent() instanceof ScrollView) {
			Context context = getContext();
			int heightMeasure;
			// In an Activity the content view's last measured height is used; otherwise the screen
			// height is used. For example, if the content is 1800 px tall, percent heights resolve
			// against 1800 instead of against an unbounded spec.
			if (context instanceof Activity) {
				View contentView = ((Activity) context).findViewById(android.R.id.content);
				heightMeasure = contentView.getMeasuredHeight();
			} else {
				heightMeasure = getScreenHeight();
			}
			// The mode stays UNSPECIFIED; only the size changes.
			adjustedHeightSpec = View.MeasureSpec.makeMeasureSpec(heightMeasure, heightMode);
		}
		// The adjusted specs go only to the helper. super.onMeasure still receives the originals,
		// so the layout's own height stays unbounded inside a ScrollView.
		percentHelper.adjustMeasureSpec(adjustedWidthSpec, adjustedHeightSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (percentHelper.shouldRemeasure()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Reads the default display's metrics from the window service and returns their height in
	 * pixels.
	 */
	private int getScreenHeight() {
		WindowManager windowMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowMgr.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		percentHelper.restoreOriginalParams();
	}

	public static class LayoutParams extends LinearLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
		private PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			percentLayoutInfo = PercentLayoutHelper.createPercentInfo(c, attrs);
		}

		@Override
		public PercentLayoutHelper.PercentLayoutInfo getPercentInfo() {
			return percentLayoutInfo;
		}

		@Override
		protected void setBaseAttributes(TypedArray a,
		                                 int widthAttr, int heightAttr) {
			PercentLayoutHelper.fetchAttributes(this, a, widthAttr, heightAttr);
		}
	}

	/**
	 * Returning the percent-aware params means children inflated from XML carry the percent info
	 * the helper reads in onMeasure.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
}
