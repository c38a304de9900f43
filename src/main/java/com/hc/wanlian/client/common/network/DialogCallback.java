package com.hc.wanlian.client.common.network;

import com.hc.wanlian.client.activity.BaseActivity;
import com.lzy.okgo.request.base.Request;

/**
 * JsonCallback that shows the activity's loading dialog while its request runs: shown in onStart,
 * hidden in onFinish, after the success or error method has run.
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {
	// Private, so that the callers' anonymous bodies still see their own activity fields.
	private final BaseActivity dialogActivity;

	public DialogCallback(BaseActivity activity) {
		this(activity, false);
	}

	/**
	 * @param tokenCheck true sends the stored login key with the request
	 */
	public DialogCallback(BaseActivity activity, boolean tokenCheck) {
		super(tokenCheck);
		dialogActivity = activity;
	}

	@Override
	public void onStart(Request<T, ? extends Request> request) {
		super.onStart(request);
		dialogActivity.showLoading();
	}

	@Override
	public void onFinish() {
		dialogActivity.hideLoading();
	}
}
