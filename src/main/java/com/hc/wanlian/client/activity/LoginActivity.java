/*
 * Signs a user in either with a typed name and password or through QQ, weixin or Weibo, and on
 * success saves username, login_key and user_id to preferences and announces the login by
 * broadcast and EventBus. Each third-party path first fetches the provider's profile, then posts
 * its type and openid to the connect endpoint, and all three end in bindCallback, which either
 * completes the login or opens ThirdPartyBindMainActivity. loginType, rawUserInfo, thirdPartyInfo,
 * qqUser and accessToken carry state between these asynchronous steps. setCallback must run before
 * any click or broadcast, since every request hands over a callback it builds.
 */
package com.hc.wanlian.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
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
import com.hc.wanlian.client.common.entity.QQUserInfo;
import com.hc.wanlian.client.common.entity.ResponseUser;
import com.hc.wanlian.client.common.event.LoginEvent;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.hc.wanlian.client.common.utils.Md5Util;
import com.hc.wanlian.client.wxapi.WXEntryActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页面
 */

public class LoginActivity extends MyActivity implements TextWatcher, View.OnClickListener {
    protected static final String TAG = LoginActivity.class.getSimpleName();
    @BindView(R.id.enter_et_tel)
    EditText login_name_edit;
    @BindView(R.id.enter_et_password)
    EditText login_pwd_edit;
    @BindView(R.id.enter_bt_enter)
    TextView login_text;
    @BindView(R.id.enter_tv_forget)
    TextView login_forget_password;
    @BindView(R.id.enter_tv_login)
    TextView register_title;

    private CheckBox pwdSwitch;

    /**
     * Handles the reply to the name-and-password login.
     */
    private DialogCallback<HttpResponse<JsonNode>> loginCallback;
    /**
     * Every third-party path ends here: the connect endpoint's reply either completes the login or
     * starts the bind screen.
     */
    DialogCallback<HttpResponse<JsonNode>> bindCallback;
    /**
     * Receives the weixin profile fetched with the authorization code and forwards its unionid to
     * bindCallback.
     */
    private DialogCallback<HttpResponse<JsonNode>> weixinCallback;
    /**
     * Receives the Weibo users/show reply and forwards the Weibo uid to bindCallback unless the
     * reply holds error_code.
     */
    private DialogCallback<HttpResponse<JsonNode>> weiboCallback;
    private boolean notLogin;

    private IWXAPI wxApi;
    /**
     * Parsed weixin or Weibo profile, kept so bindCallback can read nickname, avatar and id
     * fields; the QQ path uses qqUser instead.
     */
    private JsonNode thirdPartyInfo;

    //qq
    private IUiListener qqListener;
    private UserInfo qqUserInfoApi;
    /**
     * Static, so one Tencent instance, replaced on each initData, is shared by the QQ listeners
     * and requestQqUserInfo.
     */
    public static Tencent tencent;
    /**
     * Set by the QQ user-info callback; bindCallback reads its nickname and avatars when loginType
     * is qq.
     */
    QQUserInfo qqUser;

    //weibo
    private AuthInfo weiboAuthInfo;
    private SsoHandler ssoHandler;
    /**
     * Set by WeiboAuthCallback; its uid serves as the openid for both the connect request and the
     * bind screen.
     */
    private Oauth2AccessToken accessToken;
    private long createdAt = System.currentTimeMillis();

    /**
     * Receives the weixin authorization code by local broadcast; registered in initData and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver weixinReceiver;
    /**
     * Provider chosen by the last click: weixin, qq or sina. It is sent as type to the server and
     * picks which profile fields bindCallback passes on.
     */
    String loginType;
    /**
     * Provider profile as a JSON string, handed Base64-encoded to the bind screen.
     */
    String rawUserInfo;
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Prefills the name stored under userName by the login button; the success callbacks write
        // a separate username key.
        login_name_edit.setText(preferences.getString("userName", ""));
        // Any non-null notlogin extra, even an empty string, sets notLogin.
        if (getIntent().getStringExtra("notlogin") != null) {
            notLogin = true;
        }
        // Callbacks and the QQ listener must exist before the receiver or any click can hand them
        // to a request.
        setCallback();

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        initWxApi();

        weiboAuthInfo = new AuthInfo(this, "", "https://api.weibo.com/oauth2/default.html", "");
        ssoHandler = new SsoHandler(this, weiboAuthInfo);

        // The receiver object must be created before registerWeixinReceiver hands it to
        // LocalBroadcastManager.
        createWeixinReceiver();
        registerWeixinReceiver();
    }

    @Override
    protected void initListeners() {
        initKeyboardClose();
        login_name_edit.addTextChangedListener(this);
        login_pwd_edit.addTextChangedListener(this);
        login_text.setOnClickListener(this);
        register_title.setOnClickListener(this);
        login_forget_password.setOnClickListener(this);
    }

   
    /**
     * wxApi is what the weixin button uses to send its authorization request.
     */
    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp("");
    }


    private void setCallback() {
        loginCallback = new DialogCallback<HttpResponse<JsonNode>>(this) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                // Credentials are written with commit, which is synchronous, so they are stored
                // before the broadcast and LoginEvent reach other screens.
                ResponseUser user = new ResponseUser(response.body().getResponse());
                Editor editor = preferences.edit();
                editor.putString("username", user.getUserName());
                editor.putString("login_key", user.getKey());
                editor.putString("user_id", user.getUserId());
                editor.commit();
                BaseUtil.sendLoginSucceedBroadcast();
                org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent());
                MyApplication.getMyInstance().updatePushAccount(user.getUserId());
                Intent intent;
                // Login closes itself; if a main activity is registered it is finished too and a
                // fresh MainFrameActivity started, otherwise nothing new is started.
                LoginActivity.this.finish();
                if (BaseApplication.getInstance().getMainActivity() != null) {
                    BaseApplication.getInstance().getMainActivity().finish();
                    intent = new Intent(LoginActivity.this, MainFrameActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                // Shows the exception message of the failed request.
                Toast.makeText(LoginActivity.this, response.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        bindCallback = new DialogCallback<HttpResponse<JsonNode>>(this) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                // Only a reply whose response has unbind_user equal to the text "1" opens
                // ThirdPartyBindMainActivity; any other value, or no such key, is handled as a
                // finished login.
                if (response.body().getResponse().has("unbind_user") && TextUtils.equals(response.body().getResponse().get("unbind_user").asText(), "1")) {
                    Toast.makeText(LoginActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LoginActivity.this, ThirdPartyBindMainActivity.class);
                    intent.putExtra("type", loginType);
                    // Base64.DEFAULT inserts line breaks into long output, so the bind screen
                    // receives wrapped text.
                    intent.putExtra("user_info", Base64.encodeToString(rawUserInfo.getBytes(), Base64.DEFAULT));
                    // Nickname, openid and avatar come from a different source per provider:
                    // qqUser and tencent for qq, thirdPartyInfo for weixin and sina, with
                    // accessToken's uid as the sina openid.
                    if (TextUtils.equals(loginType, "qq")) {
                        intent.putExtra("nick_name", qqUser.getNickname());
                        intent.putExtra("openid", tencent.getOpenId());
                        // Uses figureurlQq2 unless it is empty, then falls back to figureurlQq1.
                        intent.putExtra("profile_image", TextUtils.isEmpty(qqUser.getFigureurlQq2()) ? qqUser.getFigureurlQq1() : qqUser.getFigureurlQq2());
                    } else if (TextUtils.equals(loginType, "weixin")) {
                        intent.putExtra("nick_name", thirdPartyInfo.get("nickname").asText());
                        intent.putExtra("openid", thirdPartyInfo.get("unionid").asText());
                        intent.putExtra("profile_image", thirdPartyInfo.get("headimgurl").asText());
                    } else if (TextUtils.equals(loginType, "sina")) {
                        intent.putExtra("nick_name", thirdPartyInfo.get("name").asText());
                        intent.putExtra("openid", accessToken.getUid());
                        intent.putExtra("profile_image", thirdPartyInfo.get("profile_image_url").asText());
                    }
                    // Request code 30001 lets onActivityResult close this screen when the bind
                    // screen returns RESULT_OK.
                    startActivityForResult(intent, 30001);
                } else {
                    ResponseUser user = new ResponseUser(response.body().getResponse());
                    Editor editor = preferences.edit();
                    editor.putString("username", user.getUserName());
                    editor.putString("login_key", user.getKey());
                    editor.putString("user_id", user.getUserId());
                    editor.commit();
                    BaseUtil.sendLoginSucceedBroadcast();
                    // Unlike loginCallback, this path calls finishLoginActivities instead of
                    // finishing itself and restarting MainFrameActivity.
                    MyApplication.getMyInstance().finishLoginActivities();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent());
                }
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(LoginActivity.this, response.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        weixinCallback = new DialogCallback<HttpResponse<JsonNode>>(this) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                // Both forms are kept: the string goes to the bind screen, the parsed node
                // supplies nickname, unionid and headimgurl.
                rawUserInfo = response.body().getResponse().toString();
                thirdPartyInfo = response.body().getResponse();
                Map<String, String> params = new HashMap<>();
                params.put("type", loginType);
                // unionid is the id sent for weixin, and bindCallback passes the same value to the
                // bind screen.
                params.put("openid", thirdPartyInfo.get("unionid").asText());
                params.put("client", AppConfig.getPlatform());
                PostRequest<HttpResponse<JsonNode>> request = OkGo.<HttpResponse<JsonNode>>post(AppConfig.getConnectIndexUrl()).tag(LoginActivity.this).params(params, false);
                request.execute(bindCallback);
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(LoginActivity.this, response.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
        };


        weiboCallback = new DialogCallback<HttpResponse<JsonNode>>(this) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                rawUserInfo = response.body().getResponse().toString();
                thirdPartyInfo = response.body().getResponse();
                // Weibo can report failure inside the reply body; then the toast reads error_code
                // and error joined by a colon, e.g. "10:x", and no connect request is sent.
                if (thirdPartyInfo.has("error_code")) {
                    Toast.makeText(LoginActivity.this, thirdPartyInfo.get("error_code").asText() + ":" + thirdPartyInfo.get("error").asText(), Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", loginType);
                    // The uid comes from the Weibo token, not from the profile reply.
                    params.put("openid", accessToken.getUid());
                    params.put("client", AppConfig.getPlatform());
                    PostRequest<HttpResponse<JsonNode>> request = OkGo.<HttpResponse<JsonNode>>post(AppConfig.getConnectIndexUrl()).tag(LoginActivity.this).params(params, false);
                    request.execute(bindCallback);
                }
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(LoginActivity.this, response.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // Completes tencent.login: stores the returned token, then fetches the QQ profile with it.
        qqListener = new QqAuthCallback() {
            @Override
            protected void onQqResult(JSONObject response) {
                applyQqToken(response);
                requestQqUserInfo();
            }
        };
    }

    /**
     * A missing key makes getString throw JSONException, caught below, so tencent keeps its
     * previous token; token and openid are applied only when all three values are non-empty.
     */
    public void applyQqToken(JSONObject values) {
        try {
            String token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");

            boolean success = !TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId);
            if (success) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the QQ profile with tencent's current token; the callback stores it as rawUserInfo
     * and qqUser, then posts the openid to the connect endpoint so bindCallback finishes the flow.
     */
    final void requestQqUserInfo() {
        QqAuthCallback qqUserInfoCallback = new QqAuthCallback() {
            @Override
            protected void onQqResult(JSONObject response) {
                rawUserInfo = response.toString();
                try {
                    // A parse failure is logged and hides loading without any toast.
                    qqUser = objectMapper.readValue(response.toString(), QQUserInfo.class);
                    // Any non-zero ret stops the flow: 100030 gets its own message, other non-zero
                    // values the general authorization error.
                    if (qqUser.getRet() != 0) {
                        if (qqUser.getRet() == 100030) {
                            Toast.makeText(LoginActivity.this, R.string.login_third_party_no_authoriation, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.login_third_party_authoriation_error, Toast.LENGTH_SHORT).show();
                        }
                        hideLoading();
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("type", loginType);
                        params.put("openid", tencent.getOpenId());
                        params.put("client", AppConfig.getPlatform());
                        PostRequest<HttpResponse<JsonNode>> request = OkGo.<HttpResponse<JsonNode>>post(AppConfig.getConnectIndexUrl()).tag(LoginActivity.this).params(params, false);
                        request.execute(bindCallback);
                    }
                } catch (IOException e) {
                    LogUtil.logError(TAG, e.getLocalizedMessage());
                    hideLoading();
                }
            }
        };
        // UserInfo is built from tencent.getQQToken, so a token must already be set, by
        // applyQqToken or an existing session.
        qqUserInfoApi = new UserInfo(this, tencent.getQQToken());
        qqUserInfoApi.getUserInfo(qqUserInfoCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_bt_enter:
                // Both fields are trimmed, so surrounding spaces never reach the server.
                String name = login_name_edit.getText().toString().trim();
                String pwd = login_pwd_edit.getText().toString().trim();
                Map<String, String> params = new HashMap<>();
                params.put("username", name);
                params.put("password", pwd);
                params.put("client", AppConfig.getPlatform());
                PostRequest<HttpResponse<JsonNode>> request = OkGo.<HttpResponse<JsonNode>>post(AppConfig.getLoginUrl()).tag(LoginActivity.this).params(params, false);
                request.execute(loginCallback);
                // The name and the MD5 of the password are saved right after the request is
                // queued, whatever the login result.
                Editor edit = preferences.edit();
                edit.putString("userName", name);
                edit.putString("userPwd", Md5Util.md5(pwd));

                edit.commit();
                break;
            case R.id.enter_tv_forget:
                Intent intent = new Intent(this,ForgetPwdStep1Activity.class);
                startActivity(intent);
                break;
            case R.id.enter_tv_login:
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.login_name_delete:
                login_name_edit.setText("");
                break;
            case R.id.login_pwd_switchBtn:
                // Checked shows the password as visible text; unchecked restores a masked text
                // password.
                if (pwdSwitch.isChecked()) {
                    login_pwd_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    login_pwd_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.login_pwd_delete:
                login_pwd_edit.setText("");
                break;
            case R.id.login_weixin:
                showLoading();
                loginType = "weixin";
                // The state is six SecureRandom digits, each 0 to 8 since nextInt(9) never returns
                // 9, for example "305718"; WXEntryActivity.authState holds it alongside the
                // request.
                SecureRandom random = new SecureRandom();
                String state = "";
                for (int i = 0; i < 6; i++) {
                    state += random.nextInt(9);
                }
                WXEntryActivity.authState = state;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = state;
                // The reply arrives later as a local broadcast handled by weixinReceiver.
                wxApi.sendReq(req);
                break;
            case R.id.login_qq:
                showLoading();
                loginType = "qq";
                // Without a valid session the login goes through qqListener; with one, the code
                // logs out and requests the profile directly.
                if (!tencent.isSessionValid()) {
                    tencent.login(LoginActivity.this, "all", qqListener);
                } else {
                    tencent.logout(this);
                    requestQqUserInfo();
                }
                break;
            case R.id.login_weibo:
                showLoading();
                loginType = "sina";
                // The authorization result comes back through onActivityResult, which forwards it
                // to ssoHandler.authorizeCallBack.
                ssoHandler.authorize(new WeiboAuthCallback());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with these two request codes go to the Tencent SDK with qqListener; every result
        // is also offered to ssoHandler, whose failures are only logged.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        try {
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // Falls back to toString when the exception has no message, so the logged text is
            // never null.
            LogUtil.logError(TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
        }

        // Only the app's own screens (register 0, bind 30001) close login; a QQ or Weibo
        // authorization result goes on to the bind flow.
        if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 30001)) {
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean nameIsReady = login_name_edit.getText().toString().trim().length() > 0;
        boolean pwdIsReady = login_pwd_edit.getText().toString().trim().length() > 0;
        // The button is disabled first and enabled only when both trimmed fields are non-empty;
        // name "abc" with password "   " stays disabled.
        login_text.setEnabled(false);
        if (nameIsReady && pwdIsReady) {
            login_text.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // A valid session leads to the users/show.json request with token and uid, handled by
            // weiboCallback.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                Map<String, String> userInfoParams = new HashMap<>();
                userInfoParams.put("access_token", accessToken.getToken());
                userInfoParams.put("uid", accessToken.getUid());
                PostRequest<HttpResponse<JsonNode>> userInfoRequest = OkGo.<HttpResponse<JsonNode>>post("https://api.weibo.com/2/users/show.json").tag(LoginActivity.this).params(userInfoParams, false);
                userInfoRequest.execute(weiboCallback);
            } else {
                // The bundle's code value goes into the message, or an empty string when absent.
                String code = values.get("code") == null ? "" : String.valueOf(values.get("code"));
                Toast.makeText(LoginActivity.this, getString(R.string.login_weibo_auth_error, code), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Hides loading before showing the authorization error.
            hideLoading();
            Toast.makeText(LoginActivity.this, R.string.login_third_party_authoriation_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Shared base for the QQ listeners: onComplete rejects a null or empty JSONObject with a toast
     * and passes anything else to onQqResult, while errors are toasted and logged with code,
     * message and detail.
     */
    abstract class QqAuthCallback implements IUiListener {

        @Override
        public void onComplete(Object obj) {
            JSONObject response = (JSONObject) obj;
            if (null == response || response.length() == 0) {
                Toast.makeText(LoginActivity.this, R.string.login_third_party_error, Toast.LENGTH_SHORT).show();
            } else {
                onQqResult((JSONObject) obj);
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(LoginActivity.this, R.string.login_third_party_error, Toast.LENGTH_SHORT).show();
            LogUtil.logError(TAG, "onError:" + "code:" + uiError.errorCode + ", msg:"
                    + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
        }

        protected abstract void onQqResult(JSONObject response);
    }

    private void createWeixinReceiver() {
        weixinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An empty or missing code shows an error; otherwise the code and loginType are
                // posted to the weixin user-info URL, handled by weixinCallback.
                final String code = intent.getStringExtra("code");
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(LoginActivity.this, R.string.login_weixin_callback_error, Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", loginType);
                    params.put("code", code);
                    PostRequest<HttpResponse<JsonNode>> request = OkGo.<HttpResponse<JsonNode>>post(AppConfig.getWxUserInfoUrl()).tag(LoginActivity.this).params(params, false);
                    request.execute(weixinCallback);
                }
            }
        };
    }

    private void registerWeixinReceiver() {
        // Only local broadcasts with this action reach weixinReceiver.
        IntentFilter intentFilter = new IntentFilter("hc.intent.action.weixin.login.on.resp");
        LocalBroadcastManager.getInstance(this).registerReceiver(weixinReceiver, intentFilter);
    }

    private void unregisterWeixinReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initData so it gets no broadcasts after the
        // activity is destroyed.
        unregisterWeixinReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the login-cancel broadcast, then the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseUtil.sendLoginCancelBroadcast();
        }
        return super.onKeyDown(keyCode, event);
    }

}
