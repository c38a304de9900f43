/*
 * A RelativeLayout whose children can be sized in percentages through PercentLayoutHelper. Params
 * inflated from XML carry the parsed percent info, and the helper adjusts the children before each
 * measure. The layout measures a second time only when the helper asks, and after layout the
 * helper restores the original params so the next pass starts from the values in XML.
 */
package com.hc.wanlian.client.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
	/**
	 * Created in the field initializer, so it exists no matter which constructor runs.
	 */
	private final PercentLayoutHelper percentHelper = new PercentLayoutHelper(this);

	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Returns the percent-aware params so each child inflated from XML carries its percent
		// attributes.
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		percentHelper.adjustMeasureSpec(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The second measure pass runs only when the helper reports that a child needs one.
		if (percentHelper.shouldRemeasure()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Restoring after layout keeps the adjusted sizes from becoming the base for the next
		// measure.
		percentHelper.restoreOriginalParams();
	}

	public static class LayoutParams extends RelativeLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
		private PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			percentLayoutInfo = PercentLayoutHelper.createPercentInfo(context, attrs);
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
