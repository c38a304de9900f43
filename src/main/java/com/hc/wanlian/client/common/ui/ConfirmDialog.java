package com.hc.wanlian.client.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * OK/Cancel confirm dialog. Built through create(context) or builder(context); build() shows it.
 * The listeners may be set after build(), and they are read when a button is pressed. Like
 * HCDialog it cannot be cancelled by the back key or an outside touch.
 */
public class ConfirmDialog extends AlertDialog {

	/**
	 * OK pressed. Implement either onOk or onConfirm; onOk calls onConfirm.
	 */
	public interface ConfirmDialogOkListener {
		default void onOk() {
			onConfirm();
		}

		default void onConfirm() {
		}
	}

	public interface ConfirmDialogCancelListener {
		void onCancel();
	}

	private ConfirmDialogOkListener okListener;
	private ConfirmDialogCancelListener cancelListener;

	protected ConfirmDialog(Context context) {
		super(context);
	}

	public static Builder create(Context context) {
		return new Builder(context);
	}

	public static Builder builder(Context context) {
		return new Builder(context);
	}

	public void setOkListener(ConfirmDialogOkListener listener) {
		okListener = listener;
	}

	public void setCancelListener(ConfirmDialogCancelListener listener) {
		cancelListener = listener;
	}

	public static class Builder {
		private final Context context;
		private String message;
		private String okText = "确定";
		private String cancelText = "取消";

		Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder message(String message) {
			return setMessage(message);
		}

		public Builder okText(String okText) {
			this.okText = okText;
			return this;
		}

		public Builder cancelText(String cancelText) {
			this.cancelText = cancelText;
			return this;
		}

		/**
		 * Creates the dialog and shows it.
		 */
		public ConfirmDialog build() {
			final ConfirmDialog dialog = new ConfirmDialog(context);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (dialog.okListener != null) {
						dialog.okListener.onOk();
					}
				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (dialog.cancelListener != null) {
						dialog.cancelListener.onCancel();
					}
				}
			});
			dialog.show();
			return dialog;
		}
	}
}
