/*
 * Registers a new local account with a mobile number, SMS code and password, and binds it to a
 * third-party login whose identity arrives in the intent extras. initData reads those extras and
 * builds the two callbacks. onClick then either requests an SMS code or submits the bind-register
 * request. onTextChanged keeps the register button and the clear icons in step with the three
 * fields. A successful code request starts a 60-second SendCodeTimer that blocks the resend link
 * until it finishes. A successful bind stores the returned login key, announces the login and
 * closes the screen.
 */
package com.hc.wanlian.client.activity;

import android.content.SharedPreferences;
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
import com.hc.wanlian.client.common.entity.ResponseUser;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.Md5Util;
import com.hc.wanlian.client.common.event.LoginEvent;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录绑定账号，本地注册
 */
public class ThirdPartyBindRegisterActivity extends MyActivity implements TextWatcher, View.OnClickListener{

    /**
     * Both callbacks are built once in setCallback and reused for every request. onClick hands
     * them straight to execute, so setCallback must have run before the first click.
     */
    private DialogCallback<HttpResponse<JsonNode>> bindCallback, sendCodeCallback;
    /**
     * Null until the first successful code request; each later success replaces it with a new
     * timer.
     */
    private SendCodeTimer sendCodeTimer;

    private ImageView backButton;
    private TextView titleView;
    private EditText messageEdit;
    private EditText pwdEdit,mobileEdit;
    private ImageView messageDeleteButton,pwdDeleteButton,mobileDeleteButton;
    private TextView getMessageView,hintView,registerButton;


    /**
     * loginType, openId, nickName and userInfo are copied from the intent in initData and sent
     * unchanged with the bind request. typeName only fills the hint text.
     */
    private String loginType,openId,typeName,nickName,userInfo;

    @Override
    protected void initViews() {
        backButton = (ImageView)findViewById(R.id.title_back);
        titleView = (TextView)findViewById(R.id.title_text);
        messageEdit = (EditText) findViewById(R.id.register_message_edit);
        pwdEdit = (EditText) findViewById(R.id.register_pwd_edit);
        getMessageView = (TextView) findViewById(R.id.register_get_message);
        messageDeleteButton = (ImageView) findViewById(R.id.register_message_delete);
        pwdDeleteButton = (ImageView) findViewById(R.id.register_pwd_delete);
        mobileEdit = (EditText) findViewById(R.id.register_moblie_phone_edit);
        mobileDeleteButton = (ImageView) findViewById(R.id.register_moblie_phone_delete);
        hintView =(TextView) findViewById(R.id.third_party_register_bind_hint);
        registerButton = (TextView) findViewById(R.id.register_text);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.third_party_bind_register_activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(backButton);
        titleView.setText(R.string.register_bind_title);
        // A missing extra leaves its field null, and the null is still put into the request map
        // later.
        loginType = getIntent().getStringExtra("type");
        nickName = getIntent().getStringExtra("nick_name");
        userInfo = getIntent().getStringExtra("user_info");
        openId = getIntent().getStringExtra("openid");
        // TextUtils.equals is null-safe, so a missing or unknown type simply matches no branch and
        // leaves typeName null.
        if(TextUtils.equals(loginType,"qq")){
            typeName = "QQ";
        } else if(TextUtils.equals(loginType,"weixin")){
            typeName = "微信";
        } else if(TextUtils.equals(loginType,"sina")){
            typeName = "新浪微博";
        }
        hintView.setText(getString(R.string.third_party_register_bind_hint,typeName));

        setCallback();
    }

    private void setCallback() {
        // Handles the bind-register response; the outcome is read from the returned user key
        // rather than from the HTTP status alone.
        bindCallback = new DialogCallback<HttpResponse<JsonNode>>(ThirdPartyBindRegisterActivity.this) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                ResponseUser responseUser = new ResponseUser(response.body().getResponse());
                SharedPreferences.Editor editor = preferences.edit();
                // Any key other than the string "0" counts as a login. In that case the key is
                // saved, RESULT_OK is set, and both a broadcast and an EventBus LoginEvent go out
                // so other screens can refresh. A key of "0" returns result code 1 instead.
                if(!TextUtils.equals(responseUser.getKey(),"0")){
                    editor.putString("login_key", responseUser.getKey());
                    setResult(RESULT_OK);
                    BaseUtil.sendLoginSucceedBroadcast();
                    EventBus.getDefault().post(new LoginEvent());
                }else{
                    setResult(1);
                }
                // Commit runs on both paths; on the "0" path nothing has been put, so it writes no
                // change.
                editor.commit();
                finish();
                // The server's message is shown whichever branch ran.
                Toast.makeText(ThirdPartyBindRegisterActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(ThirdPartyBindRegisterActivity.this, response.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // Handles the SMS code request; on success it switches the resend link into its countdown
        // state.
        sendCodeCallback = new DialogCallback<HttpResponse<JsonNode>>(ThirdPartyBindRegisterActivity.this) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(ThirdPartyBindRegisterActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                getMessageView.setText(R.string.register_get_message_again);
                getMessageView.setTextColor(getResources().getColor(R.color.register_get_message_off));
                // Turning clicks off stops a second code request during the countdown;
                // SendCodeTimer.onFinish turns them back on.
                getMessageView.setClickable(false);
                // 60000 ms in total with a tick every 1000 ms, so the label updates once a second
                // for a minute.
                sendCodeTimer = new SendCodeTimer(60000, 1000);
                sendCodeTimer.start();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(ThirdPartyBindRegisterActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    protected void initListeners() {
        initKeyboardClose();
        // The activity itself is the listener for every click and text change; onClick dispatches
        // on the view id.
        registerButton.setOnClickListener(this);
        messageEdit.addTextChangedListener(this);
        pwdEdit.addTextChangedListener(this);
        mobileEdit.addTextChangedListener(this);
        messageDeleteButton.setOnClickListener(this);
        pwdDeleteButton.setOnClickListener(this);
        getMessageView.setOnClickListener(this);
        mobileDeleteButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_get_message:
                String phone = mobileEdit.getText().toString().trim();
                // Only the length of the trimmed number is checked: 11 or more characters passes,
                // so a 10-character entry shows the toast and sends nothing.
                if(phone.length() < 11){
                    Toast.makeText(ThirdPartyBindRegisterActivity.this,"手机号格式不正确",Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String,String> param = new HashMap<>();
                param.put("member_mobile", phone);
                // Tagging the request with the activity lets OkGo find or cancel it by that tag.
                OkGo.post(AppConfig.getRegisterAuthCodeUrl()).tag(this).params(param,false).execute(sendCodeCallback);
                break;
            case R.id.register_moblie_phone_delete:
                mobileEdit.setText("");
                break;
            case R.id.register_message_delete:
                messageEdit.setText("");
                break;
            case R.id.register_pwd_delete:
                pwdEdit.setText("");
                break;
            case R.id.register_text:
                // The code is sent as typed here; the only requirement on it is that it be
                // non-empty, enforced through the button state in onTextChanged.
                String messageText = messageEdit.getText().toString().trim();
                String pwdText = pwdEdit.getText().toString().trim();
                // Only the lower bound of six trimmed characters is checked before sending.
                if(pwdText.length() < 6){
                    Toast.makeText(ThirdPartyBindRegisterActivity.this,"密码长度应在6-20个字符之间",Toast.LENGTH_SHORT).show();
                    return;
                }
                String mobile = mobileEdit.getText().toString().trim();
                if(mobile.length() < 11){
                    Toast.makeText(ThirdPartyBindRegisterActivity.this,"手机号格式不正确",Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String,String> params = new HashMap<>();
                params.put("password",pwdText);
                // The email value is built from the current time in milliseconds, so it changes
                // from one request to the next.
                params.put("email", System.currentTimeMillis() + "@xx.com");
                params.put("mobile", mobile);
                params.put("auth_code", messageText);
                params.put("type", loginType);
                params.put("nickname", nickName);
                params.put("openid", openId);
                params.put("user_info", userInfo);
                params.put("client", AppConfig.getPlatform());
                OkGo.post(AppConfig.getRegisterBindUrl()).tag(this).params(params, false).execute(bindCallback);
                // The MD5 of the password is saved as soon as the request is sent, before any
                // response arrives, so it is stored whether or not the bind succeeds.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("userPwd", Md5Util.md5(pwdText));
                editor.commit();
                break;
        }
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
        // Each flag is true when its trimmed field has text. The same handler serves all three
        // fields, so any change re-checks all of them.
        boolean messageIsEmpty = messageEdit.getText().toString().trim().length() > 0;
        boolean pwdIsEmpty = pwdEdit.getText().toString().trim().length() > 0;
        boolean mobileIsEmpty = mobileEdit.getText().toString().trim().length() > 0;
        // The button ends up enabled only when all three fields have text.
        registerButton.setEnabled(false);
        if(messageIsEmpty&&pwdIsEmpty&&mobileIsEmpty){
            registerButton.setEnabled(true);
        }

        // An empty field hides its clear icon with INVISIBLE rather than GONE, so the layout keeps
        // the icon's space.
        messageDeleteButton.setVisibility(View.VISIBLE);
        if(!messageIsEmpty){
            messageDeleteButton.setVisibility(View.INVISIBLE);
        }

        pwdDeleteButton.setVisibility(View.VISIBLE);
        if(!pwdIsEmpty){
            pwdDeleteButton.setVisibility(View.INVISIBLE);
        }

        mobileDeleteButton.setVisibility(View.VISIBLE);
        if(!mobileIsEmpty){
            mobileDeleteButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Declared as an inner class so that its callbacks can reach getMessageView and the activity's
     * resources.
     */
    class SendCodeTimer extends CountDownTimer{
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
            // The remaining seconds come from integer division, so 42500 ms left shows as 42 after
            // the label text.
            getMessageView.setText(getResources().getText(R.string.register_get_message_again)+"("+millisUntilFinished/1000+")");
        }

        @Override
        public void onFinish() {
            // Restores the plain label, the "on" colour and clickability, undoing what
            // sendCodeCallback.onSuccess set.
            getMessageView.setText(R.string.register_get_message_again);
            getMessageView.setTextColor(getResources().getColor(R.color.register_get_message_on));
            getMessageView.setClickable(true);
        }
    }
}
