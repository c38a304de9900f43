/*
 * Shows the account-security screen: it fills in a masked mobile number and sends each of three
 * rows to UserVerifyActivity with a different modify_type. Member info comes from the
 * "member_info" intent extra. When that extra is absent, the info is fetched with OkGo, parsed
 * with objectMapper, saved through BaseUtil and then displayed, so showMaskedMobile runs either
 * during setup or later from the network callback. Only the mobile-row flow is started for a
 * result; an OK result from it is passed back to this screen's caller before the screen closes.
 */
package com.hc.wanlian.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.hc.wanlian.client.common.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UserSecurityActivity extends MyActivity implements View.OnClickListener {
	protected static final String TAG = UserSecurityActivity.class
			.getSimpleName();
	private ImageView titleBackView;
	private TextView titleText;
	private View passwordRow;
	private View mobileRow;
	private View payPasswordRow;
	private TextView mobileNumberText;
	/**
	 * Holds the member passed in or fetched. It is forwarded as is in every click intent, so it is
	 * still null if a row is tapped before the fetch completes.
	 */
	private MemberInfo memberInfo;
	/**
	 * Built only on the fetch path; it stays null when member info arrived with the intent.
	 */
	private DialogCallback<HttpResponse<JsonNode>> memberInfoCallback;

	@Override
	protected void initLayout() {
		setContentView(R.layout.user_security_activiy);
	}

	@Override
	protected void initViews() {
		titleBackView = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		passwordRow = findViewById(R.id.user_security_password_rl);
		mobileRow = findViewById(R.id.user_security_moblie_rl);
		mobileNumberText = (TextView) findViewById(R.id.user_security_mobile_number);
		payPasswordRow = findViewById(R.id.user_security_paypwd_rl);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setBackButton(titleBackView);
		titleText.setText(R.string.user_security_title);
		// Get the member info
		memberInfo = (MemberInfo) getIntent().getSerializableExtra(
				"member_info");
		// With no member info passed in, the callback must be built before the request is sent,
		// because requestMemberInfo hands memberInfoCallback to the request.
		if (memberInfo == null) {
			setCallback();
			requestMemberInfo();
		} else {
			showMaskedMobile();
		}
	}

	private void setCallback() {
		memberInfoCallback = new DialogCallback<HttpResponse<JsonNode>>(this,
				true) {
			@Override
			public void onSuccess(
					Response<HttpResponse<JsonNode>> response) {
				try {
					// If parsing throws, memberInfo keeps its earlier value (null on this path),
					// which is still passed to saveMemberInfo; showMaskedMobile then leaves the
					// mobile text unchanged.
					memberInfo = objectMapper.readValue(response.body()
							.getResponse().toString(), MemberInfo.class);
				} catch (IOException e) {
					LogUtil.logError(TAG, e.getLocalizedMessage());
				}
				BaseUtil.saveMemberInfo(memberInfo);
				showMaskedMobile();
			}

			@Override
			public void onError(
					Response<HttpResponse<JsonNode>> response) {
				Toast.makeText(UserSecurityActivity.this, response.getException()
						.getMessage(), Toast.LENGTH_LONG).show();
			}
		};
	}

	private void requestMemberInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("not_login", "1");
		// tag(this) registers this activity as the request's OkGo tag; the reply is delivered to
		// memberInfoCallback.
		OkGo.post(AppConfig.getMemberInfoUrl()).tag(this)
				.params(params, false).execute(memberInfoCallback);
	}

	private void showMaskedMobile() {
		// The number is shown only when it is non-null, non-empty and not the literal text "null";
		// otherwise the text view keeps its layout default.
		if (memberInfo != null && memberInfo.getMemberMobile() != null
				&& !TextUtils.isEmpty(memberInfo.getMemberMobile())
				&& !"null".equals(memberInfo.getMemberMobile())) {
			String mobile = BaseUtil.maskPhone(memberInfo.getMemberMobile());
			mobileNumberText.setText(mobile);
		}
	}

	@Override
	protected void initListeners() {
		passwordRow.setOnClickListener(this);
		mobileRow.setOnClickListener(this);
		payPasswordRow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.user_security_password_rl:// 密码修改
			// modify_type picks the flow in UserVerifyActivity: 1 from the password row, 3 from
			// the mobile row, 2 from the pay-password row.
			intent = new Intent(this, UserVerifyActivity.class);
			intent.putExtra("member_info", memberInfo);
			intent.putExtra("modify_type", 1);
			startActivity(intent);
			break;
		case R.id.user_security_moblie_rl:// 手机解绑
			intent = new Intent(this, UserVerifyActivity.class);
			intent.putExtra("member_info", memberInfo);
			intent.putExtra("modify_type", 3);
			// This is the only flow started for a result, with request code 0, so onActivityResult
			// can forward its outcome.
			startActivityForResult(intent, 0);
			break;
		case R.id.user_security_paypwd_rl:// 支付密码
			intent = new Intent(this, UserVerifyActivity.class);
			intent.putExtra("member_info", memberInfo);
			intent.putExtra("modify_type", 2);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on and the request code is not checked; the returned data intent
		// is handed unchanged to this activity's caller, and the screen then finishes.
		switch (resultCode) {
		case Activity.RESULT_OK:
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
