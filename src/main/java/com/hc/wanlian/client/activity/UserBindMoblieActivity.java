/*
 * Binds a new mobile number to the member using an SMS code. initData reads the member_info extra
 * and setCallback builds the two callbacks. onClick either requests a code for the typed number or
 * submits the number with the code. The mobile field holds the number read on the latest click,
 * which bindCallback returns to the caller as member_mobile and writes into memberInfo. A
 * successful code request starts the same 60-second resend countdown used on the registration
 * screen.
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
import com.hc.wanlian.client.common.entity.MemberInfo;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定新手机号
 */
public class UserBindMoblieActivity extends MyActivity implements TextWatcher,View.OnClickListener {
    private DialogCallback<HttpResponse<JsonNode>> bindCallback, sendCodeCallback;
    private SendCodeTimer sendCodeTimer;

    private ImageView backButton;
    private TextView titleView;
    private EditText messageEdit;
    private EditText mobileEdit;
    private ImageView messageDeleteButton,mobileDeleteButton;
    private TextView getMessageView,bindButton;
    /**
     * The caller must supply member_info, because bindCallback.onSuccess calls a setter on it.
     */
    private MemberInfo memberInfo;
    /**
     * Set in onClick for both the code request and the submit; bindCallback reads it once the
     * response arrives.
     */
    private String mobile;

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView)findViewById(R.id.title_text);
        messageEdit = (EditText) findViewById(R.id.bind_message_edit);

        bindButton = (TextView) findViewById(R.id.bind_mobile_text);
        getMessageView = (TextView) findViewById(R.id.bind_get_message);
        messageDeleteButton = (ImageView) findViewById(R.id.bind_message_delete);
        mobileEdit = (EditText) findViewById(R.id.bind_moblie_phone_edit);
        mobileDeleteButton = (ImageView) findViewById(R.id.bind_moblie_phone_delete);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.user_bind_mobile_activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(backButton);
        titleView.setText(R.string.user_bind_mobile_title);

        memberInfo = (MemberInfo) getIntent().getSerializableExtra("member_info");
        setCallback();
    }

    private void setCallback() {
        bindCallback = new DialogCallback<HttpResponse<JsonNode>>(UserBindMoblieActivity.this, true) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {

                Intent intent = new Intent();
                intent.putExtra("member_mobile", mobile);
                // The caller receives the new number in the result extra, and memberInfo is
                // updated with the same value.
                memberInfo.setMemberMobile(mobile);
                setResult(RESULT_OK, intent);
                finish();

                Toast.makeText(UserBindMoblieActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(UserBindMoblieActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };

        // On success, shows the server message and locks the resend link behind a 60000 ms
        // countdown with 1000 ms ticks.
        sendCodeCallback = new DialogCallback<HttpResponse<JsonNode>>(UserBindMoblieActivity.this, true) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(UserBindMoblieActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                getMessageView.setText(R.string.register_get_message_again);
                getMessageView.setTextColor(getResources().getColor(R.color.register_get_message_off));
                // Clicks stay off until SendCodeTimer.onFinish turns them back on.
                getMessageView.setClickable(false);
                sendCodeTimer = new SendCodeTimer(60000, 1000);
                sendCodeTimer.start();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(UserBindMoblieActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    protected void initListeners() {
        initKeyboardClose();
        bindButton.setOnClickListener(this);
        messageEdit.addTextChangedListener(this);
        mobileEdit.addTextChangedListener(this);
        messageDeleteButton.setOnClickListener(this);
        getMessageView.setOnClickListener(this);
        mobileDeleteButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen, so it no longer holds or updates it.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each flag is true when its trimmed field has text, and the check runs after every change
        // to either field.
        boolean messageIsEmpty = messageEdit.getText().toString().trim().length() > 0;
        boolean mobileIsEmpty = mobileEdit.getText().toString().trim().length() > 0;
        // The bind button ends up enabled only when both the code and the number have text.
        bindButton.setEnabled(false);
        if(messageIsEmpty&&mobileIsEmpty){
            bindButton.setEnabled(true);
        }

        messageDeleteButton.setVisibility(View.VISIBLE);
        if(!messageIsEmpty){
            messageDeleteButton.setVisibility(View.INVISIBLE);
        }

        mobileDeleteButton.setVisibility(View.VISIBLE);
        if(!mobileIsEmpty){
            mobileDeleteButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bind_get_message:
                // Assigned before the length check, so even a rejected number is left in the
                // field.
                mobile = mobileEdit.getText().toString().trim();
                // Only length is checked: 11 or more trimmed characters passes.
                if(mobile.length() < 11){
                    Toast.makeText(UserBindMoblieActivity.this,"手机号格式不正确",Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String,String> param = new HashMap<>();
                // This endpoint takes the number under the key mobile, whereas the registration
                // code request uses member_mobile.
                param.put("mobile", mobile);
                OkGo.post(AppConfig.getSendModifyMobileUrl()).tag(this).params(param,false).execute(sendCodeCallback);
                break;
            case R.id.bind_moblie_phone_delete:
                mobileEdit.setText("");
                break;
            case R.id.bind_message_delete:
                messageEdit.setText("");
                break;
            case R.id.bind_mobile_text:
                String messageText = messageEdit.getText().toString().trim();
                // Re-read at submit time rather than reused from the code request, so the number
                // sent is whatever the field holds now, even if it differs from the one the code
                // went to.
                mobile = mobileEdit.getText().toString().trim();
                if(mobile.length() < 11){
                    Toast.makeText(UserBindMoblieActivity.this,"手机号格式不正确",Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String,String> params = new HashMap<>();
                params.put("mobile", mobile);
                // The code is sent as typed; the bind button is only enabled when it is non-empty.
                params.put("auth_code", messageText);
                OkGo.post(AppConfig.getModifyMobileUrl()).tag(this).params(params, false).execute(bindCallback);
                break;
        }
    }

    /**
     * An inner class so its callbacks can update getMessageView; the activity cancels it in
     * onDestroy.
     */
    class SendCodeTimer extends CountDownTimer {
        /**
         *
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division, so 9800 ms left shows as 9.
            getMessageView.setText(getResources().getText(R.string.register_get_message_again)+"("+millisUntilFinished/1000+")");
        }

        @Override
        public void onFinish() {
            // Resets the label, colour and clickability to their state before the code was
            // requested.
            getMessageView.setText(R.string.register_get_message_again);
            getMessageView.setTextColor(getResources().getColor(R.color.register_get_message_on));
            getMessageView.setClickable(true);
        }
    }
}
