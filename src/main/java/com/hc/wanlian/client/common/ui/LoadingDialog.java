/*
 * Shows a progress dialog centered in its window, with an optional message and the app's progress
 * theme unless another theme is passed, and dismisses itself whenever its window loses focus.
 */
package com.hc.wanlian.client.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.hc.wanlian.client.R;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		this(context, null);
	}

	public LoadingDialog(Context context, String text) {
		this(context, R.style.HC_Progress_Dialog, text);
	}

	public LoadingDialog(Context context, int theme, String text) {
		super(context, theme);
		this.setContentView(R.layout.loading_progress_dialog);
		// getWindow may return null, so the gravity is set only when a window exists.
		if (this.getWindow() != null) {
			this.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		TextView messageView = (TextView)this.findViewById(R.id.loading_progress_dialog_tv);
		// A null text leaves the layout's own message in place.
		if (messageView != null && text != null) {
			messageView.setText(text);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			this.dismiss();
		}
	}

}
