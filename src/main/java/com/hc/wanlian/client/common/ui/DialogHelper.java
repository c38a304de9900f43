/*
 * Builds the app's preset dialogs: a one-button message dialog, an upgrade dialog with a centered
 * title and optional lines, a two-button dialog with a text input, and a confirm dialog for a user
 * with no community. Each of the three HCDialog factories first checks its required arguments and
 * throws IllegalArgumentException on a null or empty one. It then sets a fixed layout, stores the
 * found views in the dialog's public fields and binds buttons through bindClickListener. The
 * message and upgrade factories are static. The input dialog is an instance method reached through
 * the lazily created shared instance.
 */
package com.hc.wanlian.client.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.utils.CommonUtil;
import com.hc.wanlian.client.common.utils.DisplayUtil;

/**
 * 对话框的辅助工具类，提供各类对话框的创建方法
 *
 */
public final class DialogHelper {

	/**
	 * 消息对话框（风格1）（样式固定，布局见common_dialog_style_1.xml）
	 *
	 * @param context
	 *            上下文（必传）
	 * @param message
	 *            消息文本（必传）
	 * @param buttonText
	 *            按钮文本（必传）
	 */
	public static HCDialog createMessageDialog(Context context, String message, String buttonText) {
		// Arguments are checked before anything is inflated; TextUtils.isEmpty treats null and ""
		// alike, so both cause an exception.
		if (context == null) {
			throw new IllegalArgumentException("the param context can not be null in this dialog style");
		}
		if (TextUtils.isEmpty(message)) {
			throw new IllegalArgumentException("the param message can not be empty in this dialog style");
		}
		if (TextUtils.isEmpty(buttonText)) {
			throw new IllegalArgumentException("the param buttonText can not be empty in this dialog style");
		}
		// The view lookups below must run after setContentView, since findViewById finds nothing
		// until the layout is set.
		HCDialog dialog = new HCDialog(context);
		dialog.setContentView(R.layout.common_dialog_style_1);
		dialog.messageView = (TextView) dialog.findViewById(R.id.hc_dialog_message);
		dialog.messageView.setText(message);
		dialog.positiveButton = (Button) dialog.findViewById(R.id.hc_dialog_pos_button);
		dialog.positiveButton.setText(buttonText);
		dialog.bindClickListener(dialog.positiveButton);
		return dialog;
	}

	/**
	 * 升级对话框（布局见 upgrade_dialog.xml），标题居中
	 *
	 * @param context
	 *            上下文（必传）
	 * @param title
	 *            标题文本（必传）
	 * @param secondTitle
	 *            二级标题文本（可选）
	 * @param message1
	 *            消息一文本（第一条消息）（可选）
	 * @param message2
	 *            消息二文本（第二条消息）（可选）
	 * @param positiveButtonText
	 *            确定按钮文本（必传）
	 */
	public static HCDialog createUpgradeDialog(Context context, String title,
			String secondTitle, String message1,
			String message2, String positiveButtonText) {
		if (context == null) {
			throw new IllegalArgumentException("the param context can not be null in this dialog style");
		}
		if (TextUtils.isEmpty(title)) {
			throw new IllegalArgumentException("the param title can not be empty in this dialog style");
		}
		if (TextUtils.isEmpty(positiveButtonText)) {
			throw new IllegalArgumentException("the param posButton can not be empty in this dialog style");
		}
		// This dialog uses the upgrade theme, while the other factories use the single-argument
		// HCDialog constructor.
		HCDialog dialog = new HCDialog(context, R.style.HC_Dialog_Upgrade);
		dialog.setContentView(R.layout.upgrade_dialog);
		dialog.titleView = (TextView) dialog.findViewById(R.id.hc_dialog_title);
		dialog.contentView = (TextView) dialog.findViewById(R.id.hc_dialog_second_title);
		dialog.messageView = (TextView) dialog.findViewById(R.id.hc_dialog_message1);
		dialog.footerView = (TextView) dialog.findViewById(R.id.hc_dialog_message2);
		// Each optional view is null-checked, so a layout without one of these ids is tolerated.
		if (dialog.titleView != null) {
			if (!TextUtils.isEmpty(title)) {
				dialog.titleView.setText(title);
				dialog.titleView.setGravity(Gravity.CENTER);
			}
		}
		// An empty optional text hides its view with GONE, so it takes no space instead of leaving
		// a blank line.
		if (dialog.contentView != null) {
			if (!TextUtils.isEmpty(secondTitle)) {
				dialog.contentView.setText(secondTitle);
			} else {
				dialog.contentView.setVisibility(View.GONE);
			}
		}
		// message1 is handed to the dialog's own setMessage rather than set on messageView here.
		dialog.setMessage(message1);
		if (dialog.footerView != null) {
			if (!TextUtils.isEmpty(message2)) {
				dialog.footerView.setText(message2);
			} else {
				dialog.footerView.setVisibility(View.GONE);
			}
		}
		dialog.positiveButton = (Button) dialog.findViewById(R.id.hc_dialog_pos_button);
		dialog.positiveButton.setText(positiveButtonText);
		dialog.bindClickListener(dialog.positiveButton);
		// The negative button keeps the text from the layout; only its clicks are bound.
		dialog.negativeButton = (Button) dialog.findViewById(R.id.hc_dialog_neg_button);
		dialog.bindClickListener(dialog.negativeButton);

		// 如果二级标题和两条消息文本都为空，则增大确定按钮的上边距
		if (TextUtils.isEmpty(secondTitle)
				&& TextUtils.isEmpty(message1)
				&& TextUtils.isEmpty(message2)) {
			((LinearLayout.LayoutParams) dialog.positiveButton.getLayoutParams()).topMargin = DisplayUtil.dp2px(40f);
			// The cast requires the button's parent to be a LinearLayout. requestLayout makes the
			// changed margin take effect. For example, with only a title given, the button gets a
			// 40 dp top margin converted to pixels by DisplayUtil.dp2px.
			dialog.positiveButton.requestLayout();
		}
		return dialog;
	}

	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static DialogHelper instance = null;

	public static DialogHelper getInstance() {
		// The null check and the creation run under the class lock, so two threads cannot each
		// create an instance.
		synchronized (DialogHelper.class) {
			if(instance == null) {
				instance = new DialogHelper();
			}
		}
		return instance;
	}

	/**
	 * 带输入框的双按钮对话框（风格3）（样式固定，布局见common_dialog_style_3.xml）
	 *
	 * @param context
	 *            上下文（必传）
	 * @param message
	 *            消息提示文本（必传）
	 * @param leftButtonText
	 *            左边按钮文本（必传）
	 * @param rightButtonText
	 *            右边按钮文本（必传）
	 */
	public final HCDialog createTwoButtonDialog(final Context context,
			String message, String leftButtonText, String rightButtonText) {
		if (context == null) {
			throw new IllegalArgumentException("the param context can not be null in this dialog style");
		}
		if (TextUtils.isEmpty(message)) {
			throw new IllegalArgumentException("the param message can not be empty in this dialog style");
		}
		if (TextUtils.isEmpty(leftButtonText)) {
			throw new IllegalArgumentException("the param leftButtonText can not be empty in this dialog style");
		}
		if (TextUtils.isEmpty(rightButtonText)) {
			throw new IllegalArgumentException("the param rightButtonText can not be empty in this dialog style");
		}
		// Declared final so that the anonymous listeners below can reach it.
		final HCDialog dialog = new HCDialog(context);
		dialog.setContentView(R.layout.common_dialog_style_3);
		dialog.titleView = (TextView) dialog.findViewById(R.id.hc_dialog_title);
		dialog.messageView = (TextView) dialog.findViewById(R.id.hc_dialog_message);
		dialog.messageView.setText(message);
		dialog.iconView = (ImageView) dialog.findViewById(R.id.hc_dialog_input_image);
		dialog.positiveButton = (Button) dialog.findViewById(R.id.hc_dialog_pos_button);
		// The left text goes on the positive button and the right text on the negative button.
		// Only the positive one is bound here; the negative one is enabled or disabled by the text
		// watcher below.
		dialog.positiveButton.setText(leftButtonText);
		dialog.bindClickListener(dialog.positiveButton);
		dialog.negativeButton = (Button) dialog.findViewById(R.id.hc_dialog_neg_button);
		dialog.negativeButton.setText(rightButtonText);
		dialog.inputEdit = (EditText) dialog
				.findViewById(R.id.hc_dialog_input_edit);
		dialog.iconView.setVisibility(View.GONE);
		// Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, uses the bounds a drawable already has.
		final Drawable deleteIcon = context.getResources().getDrawable(
				R.drawable.delete_selector);
		deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(),
				deleteIcon.getIntrinsicHeight());
		dialog.inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change rebuilds only the right compound drawable: the delete icon when
				// there is text and none when empty. The left, top and bottom drawables are kept
				// as they are.
				Drawable icon = null;
				if (s.length() > 0) {
					icon = deleteIcon;
				}
				dialog.inputEdit.setCompoundDrawables(
						dialog.inputEdit.getCompoundDrawables()[0],
						dialog.inputEdit.getCompoundDrawables()[1], icon,
						dialog.inputEdit.getCompoundDrawables()[3]);
				// The right button is styled active and made clickable only while the input has at
				// least one character; an empty input greys it out and makes it unclickable.
				if (s.length() > 0) {
					dialog.negativeButton
							.setBackgroundResource(R.drawable.button_a);
					dialog.negativeButton.setTextColor(context.getResources()
							.getColor(R.color.button_a_font_color));
					dialog.negativeButton.setClickable(true);
				} else {
					dialog.negativeButton
							.setBackgroundResource(R.drawable.dialog_style7_button_bg);
					dialog.negativeButton.setTextColor(context.getResources()
							.getColor(R.color.c_BFBFBF));
					dialog.negativeButton.setClickable(false);
				}
			}
		});

		// 点击输入框右侧的删除图标时清空输入内容
		dialog.inputEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger lift is handled, and only while the delete icon is showing.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (dialog.inputEdit.getCompoundDrawables()[2] != null) {
						// The icon area spans from the width minus the total right padding, which
						// includes the drawable, to the width minus the plain right padding. For
						// example, with width 300, total right padding 60 and right padding 12, a
						// lift at x between 240 and 288 clears the text.
						boolean touchable = event.getX() > (dialog.inputEdit
								.getWidth()
								- dialog.inputEdit.getTotalPaddingRight())
								&& (event.getX() < ((dialog.inputEdit
										.getWidth() - dialog.inputEdit
										.getPaddingRight())));
						if (touchable) {
							dialog.inputEdit.setText("");
						}
					}
				}
				// Returning false lets the EditText still handle the touch itself, such as focus
				// and cursor placement.
				return false;
			}
		});

		return dialog;
	}

	/**
	 * Sets up a confirm dialog saying the user's community was not found. Cancel ends the app's
	 * process, and OK dismisses the dialog and logs out through CommonUtil.
	 */
	public static final void showNoCommunityDialog(final Context context) {
		final ConfirmDialog dialog = ConfirmDialog.builder(context).message("没有您所属的小区，请确认物业公司已为您录入了对应的信息。")
				.cancelText("退出").okText("返回登录").build();
		dialog.setCancelListener(new ConfirmDialog.ConfirmDialogCancelListener() {
			@Override
			public void onCancel() {
				dialog.dismiss();
				Process.killProcess(Process.myPid());
				System.exit(0);
			}
		});

		dialog.setOkListener(new ConfirmDialog.ConfirmDialogOkListener() {
			@Override
			public void onOk() {
				dialog.dismiss();
				CommonUtil.logout();
			}
		});
	}
}
