/*
 * Screen where a user who signed in through a third-party platform links that identity to an
 * existing account by entering a user name and password. initData reads the platform type,
 * nickname, user info and open id from the launching intent and fills in the last saved user name.
 * onClick sends these values, with the entered credentials, to the bind-member URL. The reply goes
 * to loginCallback, which stores the returned user data, sets RESULT_OK or RESULT_FIRST_USER and
 * closes the screen. onTextChanged runs for both fields and keeps the login button and the clear
 * buttons in step with the input.
 */
package com.hc.wanlian.client.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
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

/**
 * 第三方登录绑定账号界面
 */
public class ThirdPartyBindLoginActivity extends MyActivity implements TextWatcher, View.OnClickListener {
    protected static final String TAG = ThirdPartyBindLoginActivity.class.getSimpleName();

    private ImageView titleBackButton;
    private EditText nameEdit;
    private EditText pwdEdit;
    private TextView loginButton;
    private CheckBox pwdSwitch;
    private TextView hintText;
    private ImageView nameClearButton;
    private ImageView pwdClearButton;

    /**
     * Copied from the launching intent's extras in initData; of these, only type, openId and
     * userInfo are posted in the bind request.
     */
    private String type;
    private String platformName;
    private String nickName;
    private String userInfo;
    private String openId;

    private DialogCallback<HttpResponse<JsonNode>> loginCallback;

    @Override
    protected void initViews() {
        titleBackButton = (ImageView) findViewById(R.id.title_back);
        nameEdit = (EditText) findViewById(R.id.login_name_edit);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
        loginButton = (TextView) findViewById(R.id.login_text);
        pwdSwitch = (CheckBox) findViewById(R.id.login_pwd_switchBtn);
        nameClearButton = (ImageView) findViewById(R.id.login_name_delete);
        pwdClearButton = (ImageView) findViewById(R.id.login_pwd_delete);

        hintText = (TextView) findViewById(R.id.third_party_login_bind_hint);
    }

    @Override
    protected void initLayout() {
        // 布局文件
        setContentView(R.layout.third_party_bind_login_activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(titleBackButton);

        // 设置用户名
        nameEdit.setText(preferences.getString("userName", ""));

        // 获取第三方用户信息
        type = getIntent().getStringExtra("type");
        nickName = getIntent().getStringExtra("nick_name");
        userInfo = getIntent().getStringExtra("user_info");
        openId = getIntent().getStringExtra("openid");

        // Only the three listed type values set platformName; any other value leaves it null when
        // the hint is formatted.
        if (TextUtils.equals(type, "qq")) {
            platformName = "QQ";
        } else if (TextUtils.equals(type, "weixin")) {
            platformName = "";
        } else if (TextUtils.equals(type, "sina")) {
            platformName = "";
        }

        hintText.setText(getString(R.string.third_party_login_bind_hint, platformName));

        setCallback();
    }

    @Override
    protected void initListeners() {
        initKeyboardClose();

        nameEdit.addTextChangedListener(this);
        pwdEdit.addTextChangedListener(this);
        loginButton.setOnClickListener(this);
        pwdSwitch.setOnClickListener(this);
        nameClearButton.setOnClickListener(this);
        pwdClearButton.setOnClickListener(this);
    }

    private void setCallback() {
        // Built once in initData and reused for every tap of the login button.
        loginCallback = new DialogCallback<HttpResponse<JsonNode>>(this) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                ResponseUser user = new ResponseUser(response.body().getResponse());
                SharedPreferences.Editor editor = preferences.edit();
                // The returned user name goes into the same edit as the key and is written by the
                // single commit below.
                editor.putString("username", user.getUserName());

                // A key of "0" means no login key was returned: the screen closes with
                // RESULT_FIRST_USER instead of RESULT_OK, and no broadcast or event is sent.
                if (!TextUtils.equals(user.getKey(), "0")) {

                    //保存key以便身份验证
                    editor.putString("login_key", user.getKey());

                    // With a real key, the caller sees RESULT_OK, and the rest of the app is told
                    // through both a broadcast and an EventBus LoginEvent.
                    setResult(RESULT_OK);
                    BaseUtil.sendLoginSucceedBroadcast();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent());
                } else {
                    setResult(RESULT_FIRST_USER);
                }

                // commit writes synchronously, so the values are stored before finish closes the
                // screen; in both branches the toast shows the server's message.
                editor.commit();
                finish();
                Toast.makeText(ThirdPartyBindLoginActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(ThirdPartyBindLoginActivity.this, response.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onClick(View v) {
        String name;
        String pwd;
        switch (v.getId()) {
            case R.id.login_name_delete:
                nameEdit.setText("");
                break;
            case R.id.login_pwd_switchBtn:
                // Checked shows the password as plain text; unchecked restores the masked password
                // input type.
                if (pwdSwitch.isChecked()) {
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.login_pwd_delete:
                pwdEdit.setText("");
                break;
            case R.id.login_text:
                // Both values are trimmed, so surrounding spaces are never sent. Example: " abc "
                // is posted as "abc".
                name = nameEdit.getText().toString().trim();
                pwd = pwdEdit.getText().toString().trim();

                HashMap<String, String> params = new HashMap<>();
                params.put("username", name);
                params.put("password", pwd);
                params.put("type", type);
                params.put("openid", openId);
                params.put("user_info", userInfo);
                params.put("client", AppConfig.getPlatform());

                // Tagged with this activity; the reply arrives in loginCallback.
                OkGo.post(AppConfig.getBindMemberUrl())
                        .tag(this)
                        .params(params, false)
                        .execute(loginCallback);

                // save last username and password hash
                SharedPreferences.Editor editor = preferences.edit();
                // Written as soon as the request is queued and before any reply, so they are kept
                // even if binding fails; initData reads "userName" to fill in the name field next
                // time.
                editor.putString("userName", name);
                editor.putString("", Md5Util.md5(pwd));
                editor.commit();

                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for edits in either field, since both fields register this activity as their
        // watcher; each call re-reads both fields instead of using the changed text.
        boolean isNameEnter, isPasswordEnter;
        isNameEnter = nameEdit.getText().toString().trim().length() > 0;
        isPasswordEnter = pwdEdit.getText().toString().trim().length() > 0;

        // The button is disabled first and enabled only when both trimmed fields are non-empty.
        // Example: name "a" with password "   " leaves it disabled.
        loginButton.setEnabled(false);
        // All data is not empty
        if (isNameEnter && isPasswordEnter) {
            loginButton.setEnabled(true);
        }

        // Each clear button is visible only while its field has non-blank text; INVISIBLE keeps
        // the button's space in the layout.
        nameClearButton.setVisibility(View.VISIBLE);
        if (!isNameEnter) {
            nameClearButton.setVisibility(View.INVISIBLE);

        }
        pwdClearButton.setVisibility(View.VISIBLE);
        if (!isPasswordEnter) {
            pwdClearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
