/*
 * First step of a password reset: the user enters a mobile number, requests an SMS code, then
 * submits the number and code for checking. Requesting a code posts the number to the send-code
 * URL. On success the request button is locked behind a countdown whose length comes from the
 * server. A successful check opens ResetPasswordActivity for a result, and an OK result from it
 * closes this screen too. Both request callbacks are built in initData and read from fields in
 * onClick, so initData has to have run before any click arrives.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class ForgetPwdStep1Activity extends MyActivity implements TextWatcher,
		View.OnClickListener {

	/** 返回 */
	private ImageView titleBack;
	/** 标题 */
	private TextView titleText;

	/** 验证码 */
	private EditText messageEdit;

	/** 获取验证码 */
	private TextView getMessageText;

	/** 下一步 */
	private TextView checkMobileText;

	/** 验证码删除标记 */
	private ImageView messageDelete;

	/** 手机号 */
	private EditText phoneEdit;
	/** 手机号删除标记 */
	private ImageView phoneDelete;

	/** 手机号 */
	private String mobile;

	@Override
	protected void initLayout() {
		setContentView(R.layout.forget_pwd_step1_activity);
	}

	@Override
	protected void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);

		messageEdit = (EditText) findViewById(R.id.register_message_edit);

		checkMobileText = (TextView) findViewById(R.id.forget_pwd_check_mobile_text);
		getMessageText = (TextView) findViewById(R.id.register_get_message);
		messageDelete = (ImageView) findViewById(R.id.register_message_delete);
		phoneEdit = (EditText) findViewById(R.id.register_moblie_phone_edit);
		phoneDelete = (ImageView) findViewById(R.id.register_moblie_phone_delete);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setBackButton(titleBack);
		titleText.setText(R.string.forget_pwd_check_moblie_title);
		// The optional SMS_TIME value in the response body is read as seconds, falling back to 60
		// when it is absent or not numeric. For example, SMS_TIME 90 gives a 90000 ms countdown
		// with 1000 ms ticks.
		sendCodeCallback = new DialogCallback<HttpResponse<JsonNode>> (this){
			@Override
			public void onSuccess(Response<HttpResponse<JsonNode>> response) {
				double smsTime =60.0;
				if (response.body().getResponse().has("SMS_TIME")) {
					JsonNode node = response.body().getResponse().get("SMS_TIME");
					smsTime = node.asDouble(60.0);
				}
				Toast.makeText(ForgetPwdStep1Activity.this,
						response.body().getMsg(), Toast.LENGTH_SHORT).show();
				getMessageText
						.setText(R.string.register_get_message_again);
				getMessageText
						.setTextColor(getResources()
								.getColor(R.color.register_get_message_off));
				// The button stays unclickable until GetMessageTimer.onFinish makes it clickable
				// again, so a new code cannot be requested while the countdown runs.
				getMessageText.setClickable(false);
				// 开启倒计时
				getMessageTimer = new GetMessageTimer(
						Math.round(smsTime * 1000), 1000);
				// 开始倒计时
				getMessageTimer.start();
			}
			@Override
			public void onError(Response<HttpResponse<JsonNode>> response) {
				// On failure, the message of the request's exception is shown.
				Toast.makeText(ForgetPwdStep1Activity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
			}
		};
		// On a passed check this opens the reset screen with modify_type 3 and the number that was
		// checked. It uses request code 0, and onActivityResult handles the outcome.
		verifyCallback = new DialogCallback<HttpResponse<JsonNode>>(this){
			@Override
			public void onSuccess(Response<HttpResponse<JsonNode>> response) {
				// 验证成功，跳转到设置密码界面
				Toast.makeText(ForgetPwdStep1Activity.this,
						response.body().getMsg(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(
						ForgetPwdStep1Activity.this,
						ResetPasswordActivity.class);
				intent.putExtra("modify_type", 3);
				intent.putExtra("mobile", mobile);
				startActivityForResult(intent, 0);
			}

			@Override
			public void onError(Response<HttpResponse<JsonNode>> response) {
				Toast.makeText(ForgetPwdStep1Activity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
			}
		};
	}




	/**
	 * Built once in initData and reused for every send-code request.
	 */
	private DialogCallback<HttpResponse<JsonNode>> sendCodeCallback;
	/**
	 * Holds the latest countdown. It is replaced on each successful send and cancelled in
	 * onDestroy.
	 */
	private GetMessageTimer getMessageTimer;

	@Override
	protected void initListeners() {
		initKeyboardClose();

		checkMobileText.setOnClickListener(this);
		messageEdit.addTextChangedListener(this);
		phoneEdit.addTextChangedListener(this);
		messageDelete.setOnClickListener(this);
		getMessageText.setOnClickListener(this);
		phoneDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_message:
			// The number is kept in the mobile field so that verifyCallback can pass it on to the
			// reset screen.
			mobile = phoneEdit.getText().toString().trim();

			// Only the length is checked: the trimmed text must have at least 11 characters, so a
			// 10-character entry is rejected with a toast and nothing is sent.
			if (!(mobile.length() >= 11)) {
				Toast.makeText(this,
						"手机号格式不正确", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			HashMap<String, String> sendCodeParams = new HashMap<String, String>();

			sendCodeParams.put("mobile", mobile);

            // The request is tagged with this activity, and sendCodeCallback handles the reply.
            OkGo.post(AppConfig.getForgetPwdSendCodeUrl())
                    .tag(this)
                    .params(sendCodeParams ,false)
                    .execute(sendCodeCallback);

			break;

		case R.id.register_moblie_phone_delete:
			phoneEdit.setText("");
			break;

		case R.id.register_message_delete:
			messageEdit.setText("");
			break;

		case R.id.forget_pwd_check_mobile_text:

			String messageCode = messageEdit.getText().toString().trim();
			// The number is read again here because the user may have edited it after requesting
			// the code.
			mobile = phoneEdit.getText().toString().trim();
			if (!(mobile.length() >= 11)) {
				Toast.makeText(this,
						"手机号格式不正确", Toast.LENGTH_SHORT)
						.show();
				return;
			}

            // The code is sent as trimmed text. It is known to be non-empty only because
            // onTextChanged enables this button just when both fields have content.
            HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("mobile", mobile);
			parameters.put("auth_code", messageCode);

            OkGo.post(AppConfig.getForgetPwdCheckCodeUrl())
                    .tag(this)
                    .params(parameters ,false)
                    .execute(verifyCallback);

			break;
		}
	}

    /**
     * Built in initData and used for every verification request.
     */
    private DialogCallback<HttpResponse<JsonNode>> verifyCallback;

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen, so it no longer holds or updates it.
		if (getMessageTimer != null) {
			getMessageTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both text fields share this listener, so it re-reads both fields instead of using s. The
		// next button is enabled only when both trimmed texts are non-empty, and each delete icon
		// is visible only while its own field has content.
		boolean codeRight = false;
		if (!messageEdit.getText().toString().trim().equals("")) {
			codeRight = true;
		}

		boolean mobileRight = false;
		if (!phoneEdit.getText().toString().trim().equals("")) {
			mobileRight = true;
		}

		checkMobileText.setEnabled(false);
		if (codeRight && mobileRight) {
			checkMobileText.setEnabled(true);
		}

		messageDelete.setVisibility(View.VISIBLE);
		if (!codeRight) {
			messageDelete.setVisibility(View.INVISIBLE);
		}
		phoneDelete.setVisibility(View.VISIBLE);
		if (!mobileRight) {
			phoneDelete.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Countdown shown on the request-code button, built with the server's duration and a 1000 ms
	 * interval.
	 */
	class GetMessageTimer extends CountDownTimer {
		public GetMessageTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the seconds, so 59500 ms left shows as 59.
			getMessageText.setText(getResources().getText(
					R.string.register_get_message_again)
					+ "(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			// At the end, the label loses its seconds suffix and the button regains its enabled
			// color and its clickability.
			getMessageText.setText(R.string.register_get_message_again);
			getMessageText.setTextColor(getResources().getColor(
					R.color.register_get_message_on));
			getMessageText.setClickable(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the reset screen reports RESULT_OK, this step closes as well. Any other result
		// leaves the user here.
		if (resultCode == RESULT_OK) {
			this.finish();
		}
	}

}
