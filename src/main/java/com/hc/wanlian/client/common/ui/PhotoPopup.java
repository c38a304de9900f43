package com.hc.wanlian.client.common.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hc.wanlian.client.R;

/**
 * Bottom popup to take a photo or pick one from the gallery (layout layout_dialog_pic, the same
 * as SelectPicActivity). Its buttons takePhotoBtn, pickPhotoBtn and cancelBtn report to the
 * given listener, which dismisses the popup; a touch outside dismisses it too.
 * <p>
 * It holds its PopupWindow rather than extending it, so that showAtLocation has the one View
 * overload the caller means (PopupWindow in the platform class path also has a hidden IBinder
 * one, which makes a call with findViewById(...) ambiguous).
 */
public class PhotoPopup {
	private final PopupWindow window;

	public PhotoPopup(Activity activity, View.OnClickListener listener) {
		View content = activity.getLayoutInflater().inflate(R.layout.layout_dialog_pic, null);
		content.findViewById(R.id.takePhotoBtn).setOnClickListener(listener);
		content.findViewById(R.id.pickPhotoBtn).setOnClickListener(listener);
		content.findViewById(R.id.cancelBtn).setOnClickListener(listener);
		window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets an outside touch dismiss the popup.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}

	public boolean isShowing() {
		return window.isShowing();
	}
}
