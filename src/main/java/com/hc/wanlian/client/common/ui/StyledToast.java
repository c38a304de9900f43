/*
 * A Toast that shows a custom layout near the bottom of the screen, raised by the given offset.
 * setText writes into the layout's text view. setIconStyle picks an exclamation or tick background
 * for iconView, which the constructor does not look up, so the icon changes only once iconView has
 * been assigned.
 */
package com.hc.wanlian.client.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.wanlian.client.R;

/**
 *
 * 扩展Toast，为Toast的增加图标显示能力
 *
 */
public final class StyledToast extends Toast {
	/**
	 * 用于显示图标图像视图
	 */
	public ImageView iconView;

	/**
	 * 用于显示消息文本
	 */
	public TextView textView;

	public StyledToast(Context context, int yOffset) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.common_toast_style_bottom, null);
		super.setView(contentView);
		this.textView = (TextView) contentView.findViewById(R.id.hc_toast_txt);
		// Gravity.BOTTOM with x offset 0 places the toast horizontally centered, yOffset pixels
		// above the bottom edge.
		super.setGravity(Gravity.BOTTOM, 0, yOffset);

	}

	@Override
	public final void setText(CharSequence text) {
		// The text goes to the custom view; nothing is written when the view was not found.
		if (this.textView != null) {
			this.textView.setText(text);
		}
	}

	/**
	 * 设置图标样式（1：感叹号，2：对勾）
	 */
	public final void setIconStyle(int style) {
		if (this.iconView != null) {
			// Any style other than 1 or 2 leaves the icon unchanged.
			switch (style) {
				case 1: {
					this.iconView.setBackgroundResource(R.drawable.hc_toast_exclamation);
					break;
				}
				case 2: {
					this.iconView.setBackgroundResource(R.drawable.hc_toast_tick);
					break;
				}
				default: {
					break;
				}
			}
		}
	}
}
