package com.hc.wanlian.client.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unread-count badge shown over the top-right corner of a target view. The badge sits in the
 * target's FrameLayout parent; a target with another parent is first wrapped in a FrameLayout that
 * takes its place and layout params.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		int paddingH = dpToPx(5);
		int paddingV = dpToPx(1);
		setPadding(paddingH, paddingV, paddingH, paddingV);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setVisibility(View.GONE);
	}

	/**
	 * Puts the badge over the target view, moving it from any earlier target.
	 */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target.getParent() instanceof FrameLayout) {
			((FrameLayout) target.getParent()).addView(this);
		} else if (target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);

			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, targetParams);
			container.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
	}

	/**
	 * Rounded background.
	 *
	 * @param radius corner radius in dp
	 * @param color  ARGB colour
	 */
	public void setBadgeBackground(int radius, int color) {
		float r = dpToPx(radius);
		float[] radii = new float[]{r, r, r, r, r, r, r, r};
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(color);
		setBackgroundDrawable(background);
	}

	/**
	 * Shows the text, e.g. "5" or "99+"; null or "0" hides the badge.
	 */
	public void setBadgeCount(String count) {
		if (TextUtils.isEmpty(count) || "0".equals(count)) {
			setVisibility(View.GONE);
		} else {
			setText(count);
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Margins in dp from the top-right corner of the target's container.
	 */
	public void setBadgeMargin(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.setMargins(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
		setLayoutParams(params);
	}

	private int dpToPx(float dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
}
