/*
 * Sets a new password in one of two flows chosen by the modify_type extra. Type 1 sends the stored
 * login_key to the modify-password URL, and type 3 sends the mobile extra to the forget-password
 * URL. A shared TextWatcher enables the submit button only while both fields hold text, and shows
 * each delete icon only for a non-empty field. The submit click checks that the fields match and
 * have at least six characters, then posts them with changeCallback. On success that callback sets
 * RESULT_OK, finishes and shows the server message.
 */
package com.hc.wanlian.client.activity;

import android.os.Bundle;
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

public class ResetPasswordActivity extends MyActivity implements TextWatcher, View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private EditText passwordEdit, passwordConfirmEdit;// 新密码,确认新密码
    private TextView changePasswordButton;//修改密码按钮
    private ImageView passwordDeleteButton, passwordConfirmDeleteButton;//删除新密码,删除确认新密码

    /**
     * Built once by setCallback in initData and reused for each submit.
     */
    private DialogCallback<HttpResponse<JsonNode>> changeCallback;

    // type handle
    private int modifyType;

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        passwordEdit = (EditText) findViewById(R.id.register_pwd_edit);
        changePasswordButton = (TextView) findViewById(R.id.change_pwd_text);
        passwordDeleteButton = (ImageView) findViewById(R.id.register_pwd_delete);
        passwordConfirmEdit = (EditText) findViewById(R.id.register_pwd_confirm_edit);
        passwordConfirmDeleteButton = (ImageView) findViewById(R.id.register_pwd_confirm_delete);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.reset_password_activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(backButton);
        // A missing extra gives 0, which sets no title. The values 1 and 3 also decide the
        // identifying parameter and the URL in onClick.
        modifyType = getIntent().getIntExtra("modify_type", 0);
        switch (modifyType) {
            case 1:
                titleText.setText(R.string.modify_password_title);
                break;
            case 3:
                titleText.setText(R.string.reset_password_title);
                break;
        }
        setCallback();
    }

    private void setCallback() {
        changeCallback = new DialogCallback<HttpResponse<JsonNode>>(this) {

            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                setResult(RESULT_OK);
                finish();

                // finish only schedules closing, so the toast shown after it still appears.
                Toast.makeText(ResetPasswordActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(ResetPasswordActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    protected void initListeners() {
        initKeyboardClose();
        // 修改密码按钮点击事件
        changePasswordButton.setOnClickListener(this);
        passwordEdit.addTextChangedListener(this);
        passwordDeleteButton.setOnClickListener(this);
        passwordConfirmEdit.addTextChangedListener(this);
        passwordConfirmDeleteButton.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recomputes from both fields on each change in either; for example, a confirmation of
        // only spaces counts as empty and keeps the button disabled.
        String pwdStr = passwordEdit.getText().toString().trim();
        boolean pwdOn = pwdStr.length() > 0;
        String confirmPwdStr = passwordConfirmEdit.getText().toString().trim();
        boolean confirmPwdOn = confirmPwdStr.length() > 0;

        //可以点击保存的条件
        changePasswordButton.setEnabled(false);
        boolean canSave = pwdOn && confirmPwdOn;
        if (canSave) changePasswordButton.setEnabled(true);

        // Each icon is set visible, then hidden when its trimmed field is empty. INVISIBLE keeps
        // the icon's layout space, so the row does not shift.
        passwordDeleteButton.setVisibility(View.VISIBLE);
        if (!pwdOn) passwordDeleteButton.setVisibility(View.INVISIBLE);


        passwordConfirmDeleteButton.setVisibility(View.VISIBLE);
        if (!confirmPwdOn) passwordConfirmDeleteButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Clearing a field fires onTextChanged, which hides its icon and disables the submit
            // button.
            case R.id.register_pwd_delete:
                passwordEdit.setText("");// 新密码输入框
                break;

            case R.id.register_pwd_confirm_delete:
                passwordConfirmEdit.setText("");// 确认新密码
                break;

            case R.id.change_pwd_text:
                String payPwd = passwordEdit.getText().toString().trim();
                String payPwdConfirm = passwordConfirmEdit.getText().toString().trim();

                // Mismatch is checked before length, and each failure ends the click with one
                // toast. Only the six-character lower bound is tested; for example, 12345 is
                // rejected.
                if (!payPwd.equals(payPwdConfirm)) {
                    Toast.makeText(this, "两次密码不同", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (payPwd.length() < 6) {
                    Toast.makeText(this, "密码长度应在6-20个字符之间", Toast.LENGTH_SHORT).show();
                    break;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                // Type 3 names the account by the mobile extra from the launching intent. Every
                // other type sends login_key, or an empty string if none is stored.
                if (modifyType == 3) {
                    params.put("mobile", getIntent().getStringExtra("mobile"));
                } else {
                    params.put("key", preferences.getString("login_key", ""));
                }
                params.put("password", payPwd);
                params.put("password_confirm", payPwdConfirm);

                String url = null;
                // Type 1 posts to the modify-password URL and type 3 to the forget-password URL,
                // pairing with the key or mobile parameter chosen above.
                switch (modifyType) {
                    case 1:
                        url = AppConfig.getModifyPasswordStep5Url();
                        break;
                    case 3:
                        url = AppConfig.getForgetPwdModifyUrl();
                        break;
                }

                OkGo.post(url).tag(this).params(params, false)
                        .execute(changeCallback);

                break;

        }
    }
}
