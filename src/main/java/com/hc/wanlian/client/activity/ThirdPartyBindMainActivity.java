/*
 * Choice screen shown after a third-party sign-in, offering to bind that identity to a new
 * registration or to an existing account. initData reads the platform type, nickname, user info,
 * open id and profile image from the launching intent and shows the avatar and nickname. Either
 * button forwards the same four extras to the chosen bind screen with request code 30002.
 * onActivityResult closes this screen with that child's result when the child reports success.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.ui.CircleImageView;
import com.hc.wanlian.client.common.utils.ImageUtil;

/**
 * 第三方登录的选择界面（选择用户 注册绑定/登录绑定）
 */
public class ThirdPartyBindMainActivity extends MyActivity implements View.OnClickListener {


    private ImageView titleBackButton;
    private TextView titleText;
    private CircleImageView headImage;
    private TextView nicknameText;
    private TextView registerBindButton;
    private TextView loginBindButton;

    /**
     * Held only to be forwarded; profile_image is read straight from the intent in initData and is
     * not passed on.
     */
    private String type;
    private String nickName;
    private String userInfo;
    private String openId;

    @Override
    protected void initLayout() {
        // 布局文件
        setContentView(R.layout.third_party_bind_main_activity);
    }

    @Override
    protected void initViews() {
        titleBackButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        headImage = (CircleImageView) findViewById(R.id.third_party_user_head);
        nicknameText = (TextView) findViewById(R.id.regsiter_bind_nickname_text);
        registerBindButton = (TextView) findViewById(R.id.regsiter_bind_text);
        loginBindButton = (TextView) findViewById(R.id.login_bind_text);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        setBackButton(titleBackButton);
        titleText.setText(R.string.combine_login_title);

        type = getIntent().getStringExtra("type");
        nickName = getIntent().getStringExtra("nick_name");
        userInfo = getIntent().getStringExtra("user_info");
        openId = getIntent().getStringExtra("openid");

        // Chosen from type and combined with nickName into the nickname label.
        String platformName = "";
        if (TextUtils.equals(type, "qq")) {
            platformName = "";
        } else if (TextUtils.equals(type, "weixin")) {
            platformName = "";
        } else if (TextUtils.equals(type, "sina")) {
            platformName = "";
        }

        // 显示第三方用户头像和昵称
        ImageUtil.loadImage(headImage, getIntent().getStringExtra("profile_image"));
        nicknameText.setText(getString(R.string.third_party_nick_name, platformName, nickName));

    }

    @Override
    protected void initListeners() {
        registerBindButton.setOnClickListener(this);
        loginBindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.regsiter_bind_text:
                intent = new Intent(ThirdPartyBindMainActivity.this, ThirdPartyBindRegisterActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("nick_name", nickName);
                intent.putExtra("user_info", userInfo);
                intent.putExtra("openid", openId);
                // Both targets use the same request code, so onActivityResult cannot tell which
                // one answered and treats them alike.
                startActivityForResult(intent, 30002);
                break;
            case R.id.login_bind_text:
                intent = new Intent(ThirdPartyBindMainActivity.this, ThirdPartyBindLoginActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("nick_name", nickName);
                intent.putExtra("user_info", userInfo);
                intent.putExtra("openid", openId);
                startActivityForResult(intent, 30002);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK and RESULT_FIRST_USER are passed up unchanged to this screen's caller, and
        // this screen closes. Any other result, such as RESULT_CANCELED when the user backs out,
        // keeps this screen open so the other option can be tried.
        if (requestCode == 30002 && (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER)) {
            setResult(resultCode);
            finish();
        }
    }
}
