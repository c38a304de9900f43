/*
 * Verifies the member by SMS code before a change: it shows the masked mobile number, sends a code
 * on request, then posts the typed code and, on success, opens the next screen chosen by
 * modify_type. Each successful send starts a SmsCountDownTimer that keeps the resend text disabled
 * for the server's SMS_TIME seconds, 60 by default, and re-enables it at the end. setCallback
 * builds both callbacks in initData, and onClick hands them to OkGo. A RESULT_OK coming back from
 * the next screen is forwarded to this screen's caller and this screen closes, so the chain of
 * screens unwinds together.
 */
package com.hc.wanlian.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.MemberInfo;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class UserVerifyActivity extends MyActivity implements TextWatcher,
		View.OnClickListener {
	private ImageView titleBackView;
	private TextView titleText, mobileHintText;
	private EditText codeEdit;
	private TextView nextButton;
	private MemberInfo memberInfo;
	// 重置密码倒计时，重新获取密码的文本框
	private TextView getCodeText;
	private int modifyType;// 修改类型 1为修改密码 2为修改支付密码 3为修改手机号
	private ImageView clearCodeButton;
	private DialogCallback<HttpResponse<JsonNode>> sendCodeCallback;
	private DialogCallback<HttpResponse<JsonNode>> verifyCallback;
	/**
	 * A new timer is created on each successful send; onDestroy cancels only the one referenced
	 * last.
	 */
	private SmsCountDownTimer smsCountDownTimer;

	@Override
	protected void initViews() {
		titleBackView = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		mobileHintText = (TextView) findViewById(R.id.confirmed_member_mobile);
		codeEdit = (EditText) findViewById(R.id.register_message_edit);
		nextButton = (TextView) findViewById(R.id.user_security_next_text);
		getCodeText = (TextView) findViewById(R.id.register_get_message);
		clearCodeButton = (ImageView) findViewById(R.id.register_message_delete);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.user_verify_activity);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setBackButton(titleBackView);
		titleText.setText(R.string.user_verify_title);
		// Get the member info
		memberInfo = (MemberInfo) getIntent().getSerializableExtra(
				"member_info");
		// Get the update type
		modifyType = getIntent().getIntExtra("modify_type", 0);
		// Uses the same check as the security screen; when it fails, the hint keeps its layout
		// text.
		if (memberInfo != null && !TextUtils.isEmpty(memberInfo.getMemberMobile())
				&& !"null".equals(memberInfo.getMemberMobile())) {
			String mobile = BaseUtil.maskPhone(memberInfo.getMemberMobile());
			mobileHintText.setText(getString(R.string.confirmed_member_mobile,
					mobile));
		}
		setCallback();
	}

	private void setCallback() {
		sendCodeCallback = new DialogCallback<HttpResponse<JsonNode>>(this,
				true) {
			@Override
			public void onSuccess(
					Response<HttpResponse<JsonNode>> response) {
				// The wait defaults to 60 seconds. An SMS_TIME field overrides it, and
				// asDouble(60) falls back to 60 when that value cannot be read as a number.
				// Example: SMS_TIME 90 gives Math.round(90 * 1000) = 90000 ms, ticking once a
				// second.
				double timeout = 60;
				if (response.body().getResponse().has("SMS_TIME")) {
					timeout = response.body().getResponse().get("SMS_TIME")
							.asDouble(60);
				}
				Toast.makeText(UserVerifyActivity.this,
						response.body().getMsg(), Toast.LENGTH_SHORT).show();
				getCodeText.setText(R.string.register_get_message_again);
				getCodeText.setTextColor(getResources().getColor(
						R.color.register_get_message_off));
				// Blocks further resends until onFinish makes the text clickable again.
				getCodeText.setClickable(false);
				smsCountDownTimer = new SmsCountDownTimer(Math.round(timeout * 1000), 1000);
				smsCountDownTimer.start();
			}

			@Override
			public void onError(
					Response<HttpResponse<JsonNode>> response) {
				Toast.makeText(UserVerifyActivity.this,
						response.getException().getMessage(), Toast.LENGTH_LONG).show();
			}
		};
		verifyCallback = new DialogCallback<HttpResponse<JsonNode>>(this, true) {
			@Override
			public void onSuccess(
					Response<HttpResponse<JsonNode>> response) {
				Toast.makeText(UserVerifyActivity.this, response.body().getMsg(),
						Toast.LENGTH_SHORT).show();
				// Each next screen receives a copy of all extras this screen got, including
				// member_info and modify_type, and is started for a result with request code 0.
				switch (modifyType) {
				case 1:
					// 修改密码
					Intent intentModify = new Intent(UserVerifyActivity.this,
							ResetPasswordActivity.class);
					intentModify.putExtras(getIntent().getExtras());
					startActivityForResult(intentModify, 0);
					break;
				case 3:
					// 绑定手机
					Intent intentBind = new Intent(UserVerifyActivity.this,
							UserBindMoblieActivity.class);
					intentBind.putExtras(getIntent().getExtras());
					startActivityForResult(intentBind, 0);
					break;
				}
			}

			@Override
			public void onError(
					Response<HttpResponse<JsonNode>> response) {
				Toast.makeText(UserVerifyActivity.this,
						response.getException().getMessage(), Toast.LENGTH_LONG).show();
			}
		};
	}

	@Override
	protected void initListeners() {
		initKeyboardClose();
		nextButton.setOnClickListener(this);
		codeEdit.addTextChangedListener(this);
		clearCodeButton.setOnClickListener(this);
		// 获取验证码
		getCodeText.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen, so it no longer holds or updates it.
		if (smsCountDownTimer != null) {
			smsCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The next button and the clear icon follow the trimmed text. Text of two spaces counts as
		// empty, so the button is disabled and the icon hidden; "12" enables the button and shows
		// the icon.
		boolean immediate = codeEdit.getText().toString().trim().length() > 0;
		nextButton.setEnabled(false);
		if (immediate) {
			nextButton.setEnabled(true);
		}
		clearCodeButton.setVisibility(View.VISIBLE);
		if (!immediate) {
			clearCodeButton.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on, by passing data back and finishing; request codes are not
		// compared.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_message:
			// The send-code request is posted with an empty parameter map.
			Map<String, String> repeat = new HashMap<String, String>();
			OkGo
					.post(AppConfig.getModifyPasswordStep2Url()).tag(this)
					.params(repeat, false).execute(sendCodeCallback);
			break;
		case R.id.register_message_delete:
			// Clearing fires onTextChanged, which disables the next button and hides this icon
			// again.
			codeEdit.setText("");
			break;
		case R.id.user_security_next_text:
			// The trimmed text is posted as auth_code, and verifyCallback picks the next screen
			// from the reply.
			String authCode = codeEdit.getText().toString().trim();
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth_code", authCode);
			OkGo
					.post(AppConfig.getModifyPasswordStep3Url()).tag(this)
					.params(params, false).execute(verifyCallback);
			break;
		}

	}

	/**
	 * Counts down on the resend text. Each tick shows whole seconds left, cut down by integer
	 * division; for example, 59500 ms shows "(59)".
	 */
	class SmsCountDownTimer extends CountDownTimer {

		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeText.setText(getResources().getText(
					R.string.register_get_message_again)
					+ "(" + (millisUntilFinished / 1000) + ")");
		}

		@Override
		public void onFinish() {
			// Restores the plain resend label and the enabled colour and makes the text clickable,
			// so onClick can send another code.
			getCodeText.setText(R.string.register_get_message_again);
			getCodeText.setTextColor(getResources().getColor(
					R.color.register_get_message_on));
			getCodeText.setClickable(true);
		}
	}

}
