/*
 * Base dialog whose public view fields are assigned by subclasses; it cannot be cancelled by the
 * user by default. Each setter does nothing while its view field is still null, so it must be
 * called after the views are assigned. Any view passed to bindClickListener cancels the dialog
 * when clicked.
 */
package com.hc.wanlian.client.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.wanlian.client.R;

public class HCDialog extends Dialog implements View.OnClickListener {

	public TextView titleView;
	public TextView contentView;
	public ImageView iconView;
	public EditText inputEdit;
	public TextView messageView;
	public TextView footerView;
	public Button positiveButton;
	public Button negativeButton;

	public HCDialog(Context context) {
		super(context, R.style.HC_Dialog_Common);
		setCancelable(false);
	}

	public HCDialog(Context context, int style) {
		super(context, style);
		setCancelable(false);
	}

	/**
	 * If positiveButton is not yet assigned, the listener is dropped without notice.
	 */
	public final void setPositiveListener(final View.OnClickListener listener) {
		if (null != positiveButton) {
			positiveButton.setOnClickListener(listener);
		}
	}

	public final void bindClickListener(View view) {
		if (null != view) {
			view.setOnClickListener(this);
		}
	}

	/**
	 * An empty or null message hides the view. Visibility is never restored here, so a later
	 * non-empty message stays hidden.
	 */
	public final void setMessage(String message) {
		if (null != messageView) {
			if (!TextUtils.isEmpty(message)) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
		}
	}

	public final void setNegativeListener(final View.OnClickListener listener) {
		if (null != negativeButton) {
			negativeButton.setOnClickListener(listener);
		}
	}

	@Override
	public void onClick(View view) {
		// Dialog.cancel calls any cancel listener and then dismisses.
		cancel();
	}
}
