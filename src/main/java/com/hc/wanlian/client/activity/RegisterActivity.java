/*
 * Registers a new account. ButterKnife binds the form fields, and a shared TextWatcher enables the
 * register button only while name, password, confirmation and phone all hold text. The get-code
 * button posts the phone number to the auth-code URL; on success codeCallback locks the button and
 * starts a 60-second ResendCodeTimer, which onDestroy cancels. The register button validates the
 * form and posts it to the bind URL. On success registerCallback stores the returned user in
 * preferences, announces the login by broadcast and EventBus, closes this screen and replaces any
 * recorded main activity with a new MainFrameActivity.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.MyApplication;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.ResponseUser;
import com.hc.wanlian.client.common.event.LoginEvent;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.Md5Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class RegisterActivity extends MyActivity implements TextWatcher, View.OnClickListener {
    /**
     * The bound fields are not private because ButterKnife.bind assigns them from outside this
     * class.
     */
    @BindView(R.id.login_et_name)
    EditText member_name_edit;
    @BindView(R.id.login_et_password)
    EditText register_pwd_edit;//帐号密码
    @BindView(R.id.login_et_password2)
    EditText register_pwd_confirm_edit;

    @BindView(R.id.login_et_tel)
    EditText register_moblie_phone_edit;// 手机号
    @BindView(R.id.register_get_message)
    TextView register_get_message;
    @BindView(R.id.login_et_code)
    EditText register_message_edit;

    @BindView(R.id.register_login)
    TextView register_login;
    @BindView(R.id.login_bt_login)
    TextView register_text;
    /**
     * Both are built in initData: registerCallback handles the account post and codeCallback the
     * verification-code post.
     */
    private DialogCallback<HttpResponse<JsonNode>> registerCallback, codeCallback;
    /**
     * Null until the first successful code request, which is why onDestroy checks it.
     */
    private ResendCodeTimer resendCodeTimer;

    @Override
    protected void initViews() {
        // Fills every @BindView field, so it needs the content view set in initLayout.
        ButterKnife.bind(this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        registerCallback = new DialogCallback<HttpResponse<JsonNode>>(this) {

            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();

                // The user is read from the response JSON. The login_key saved here is what
                // ResetPasswordActivity later sends as key when modify_type is not 3.
                ResponseUser user = new ResponseUser(response.body().getResponse());

                SharedPreferences.Editor editor = preferences.edit();

                editor.putString("username", user.getUserName());
                editor.putString("login_key", user.getKey());
                editor.putString("user_id", user.getUserId());
                // commit writes synchronously, so the stored user is in place before the broadcast
                // and event below reach their receivers.
                editor.commit();


                BaseUtil.sendLoginSucceedBroadcast();
                org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent());

                MyApplication.getMyInstance().updatePushAccount(user.getUserId());

                // The result is set before finish so the screen that opened registration receives
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();

                // When the application has a main activity recorded, it is closed and a new
                // MainFrameActivity is started. Starting it after this activity's finish still
                // works, because finish only schedules the close.
                if (BaseApplication.getInstance().getMainActivity() != null) {
                    BaseApplication.getInstance().getMainActivity().finish();

                    Intent mainIntent = new Intent(RegisterActivity.this,
                            MainFrameActivity.class);
                    startActivity(mainIntent);
                }
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(RegisterActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };


        codeCallback = new DialogCallback<HttpResponse<JsonNode>>(this) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(RegisterActivity.this, response.body().getMsg(), Toast.LENGTH_LONG).show();

                // The button shows the resend label in the off colour and stops taking clicks
                // until ResendCodeTimer.onFinish restores it, so no second code can be requested
                // during the countdown.
                register_get_message.setText(R.string.register_get_message_again);
                register_get_message.setTextColor(getResources().getColor(R.color.register_get_message_off));
                register_get_message.setClickable(false);

                // The timer runs 60 * 1000 ms in total with a tick every 1000 ms, and each tick
                // shows the remaining whole seconds.
                resendCodeTimer = new ResendCodeTimer(60 * 1000, 1000);
                resendCodeTimer.start();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(RegisterActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen, so it no longer holds or updates it.
        if (resendCodeTimer != null) {
            resendCodeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        initKeyboardClose();
        register_text.setOnClickListener(this);
        // The four fields share this activity as their watcher. The code field is not watched, so
        // it never affects the register button.
        member_name_edit.addTextChangedListener(this);
        register_pwd_edit.addTextChangedListener(this);
        register_pwd_confirm_edit.addTextChangedListener(this);
        register_moblie_phone_edit.addTextChangedListener(this);
        register_get_message.setOnClickListener(this);
        register_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String password;
        switch (view.getId()) {
            case R.id.register_moblie_phone_delete:
                register_moblie_phone_edit.setText("");
                break;

            case R.id.register_message_delete:
                register_message_edit.setText("");
                break;
            case R.id.member_name_delete:
                member_name_edit.setText("");
                break;

            case R.id.register_pwd_delete:
                register_pwd_edit.setText("");
                break;
            case R.id.register_pwd_confirm_delete:
                register_pwd_confirm_edit.setText("");
                break;

            case R.id.register_get_message:

                // Only length is checked before requesting a code, so any trimmed input of at
                // least 11 characters is sent; the stricter BaseUtil.isPhoneNumber test runs only
                // at registration.
                String phoneNumber = register_moblie_phone_edit.getText().toString().trim();

                if (phoneNumber.length() < 11) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> codeParams = new HashMap<String, String>();
                codeParams.put("member_mobile", phoneNumber);

                OkGo.post(AppConfig.getRegisterAuthCodeUrl())
                        .tag(this).params(codeParams, false).execute(codeCallback);

                break;

            // Opens the login screen and finishes this one, so this screen is not left beneath it.
            case R.id.register_login:
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
                break;

            case R.id.login_bt_login:
                String memberName = member_name_edit.getText().toString().trim();
                // Checks run in this order and stop at the first failure with one toast: name,
                // password match, password length, phone. Only lower bounds are tested; for
                // example, a one-character name or a five-character password is rejected, but no
                // upper limit is checked here.
                if (memberName.length() < 2) {
                    Toast.makeText(this, "用户名必须在2-30个字符之间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The verification code is not validated locally and is sent even when empty.
                String verifyCode = register_message_edit.getText().toString().trim();

                password = register_pwd_edit.getText().toString().trim();
                String passwordConfirm = register_pwd_confirm_edit.getText().toString().trim();

                if (!password.equals(passwordConfirm)) {
                    Toast.makeText(this, "两次密码不同", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (password.length() < 6) {
                    Toast.makeText(this, "密码长度应在6-20个字符之间", Toast.LENGTH_SHORT).show();
                    break;
                }
                String phoneNum = register_moblie_phone_edit.getText().toString().trim();
                // The phone must have at least 11 characters and pass BaseUtil.isPhoneNumber.
                if (phoneNum.length() < 11 || !BaseUtil.isPhoneNumber(phoneNum)) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    break;
                }
                //传递参数
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("username", memberName);
                parameters.put("password", password);
                parameters.put("password_confirm", passwordConfirm);

                parameters.put("email", System.currentTimeMillis() + "@xx.com");
                parameters.put("mobile", phoneNum);// 手机号码
                parameters.put("auth_code", verifyCode);
                parameters.put("client", AppConfig.getPlatform());


                OkGo.post(AppConfig.getBindUrl())
                        .tag(this).params(parameters, false).execute(registerCallback);

                // These keys are written as soon as the request is queued, without waiting for its
                // result. The phone goes under userName and the MD5 hash of the password under
                // userPwd, separate from the username key written on success.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("userName", phoneNum);
                editor.putString("userPwd", Md5Util.md5(password));
                editor.commit();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Recomputes from all four fields rather than from s, so the state reflects the whole form.
     * The button is disabled, then re-enabled only when every trimmed field is non-empty; for
     * example, a name of only spaces keeps it disabled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String memberNameStr = member_name_edit.getText().toString().trim();
        boolean memberNameOn = memberNameStr.length() > 0;

        String pwdStr = register_pwd_edit.getText().toString().trim();
        boolean pwdOn = pwdStr.length() > 0;

        String confirmPwdStr = register_pwd_confirm_edit.getText().toString().trim();
        boolean confirmPwdOn = confirmPwdStr.length() > 0;

        String phoneNumStr = register_moblie_phone_edit.getText().toString().trim();
        boolean phoneNumOn = phoneNumStr.length() > 0;


        //可以点击保存的条件
        register_text.setEnabled(false);
        boolean canSave = memberNameOn && pwdOn && confirmPwdOn && phoneNumOn;
        if (canSave) register_text.setEnabled(true);

    }


    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Declared inner, not static, so its callbacks can update register_get_message and read the
     * activity's resources.
     */
    class ResendCodeTimer extends CountDownTimer {
        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Appends the whole seconds left; for example, 45500 ms remaining shows the resend
            // label followed by (45).
            register_get_message.setText(getResources().getText(R.string.register_get_message_again) + "(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // Restores the plain label and the on colour and makes the button clickable again,
            // ending the lock set in codeCallback.
            register_get_message.setText(R.string.register_get_message_again);
            register_get_message.setTextColor(getResources().getColor(R.color.register_get_message_on));
            register_get_message.setClickable(true);
        }
    }
}
