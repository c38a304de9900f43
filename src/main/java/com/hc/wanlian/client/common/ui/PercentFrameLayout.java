/*
 * A FrameLayout whose children can be sized in percentages through PercentLayoutHelper. Layout
 * params inflated from XML carry the parsed percent info. Before each measure, the helper adjusts
 * the children against the incoming specs, and a second measure runs only if the helper asks for
 * it. After layout, the helper restores the original params, so each pass starts from the values
 * in XML.
 */
package com.hc.wanlian.client.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {
	private final PercentLayoutHelper percentHelper;

	public PercentFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		percentHelper = new PercentLayoutHelper(this);
	}

	public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		percentHelper = new PercentLayoutHelper(this);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Returning the percent-aware params means children inflated from XML carry their parsed
		// percent attributes for the helper to read.
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		percentHelper.adjustMeasureSpec(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A second measure pass runs only when the helper reports that a child needs one.
		if (percentHelper.shouldRemeasure()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Restoring after layout keeps the adjusted sizes from being taken as the base for the
		// next measure.
		percentHelper.restoreOriginalParams();
	}

	public static class LayoutParams extends FrameLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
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
			// The helper reads the width and height attributes in place of the base
			// implementation.
			PercentLayoutHelper.fetchAttributes(this, a, widthAttr, heightAttr);
		}
	}
}
