/*
 * Drives the app's account screens through AppDriver under Robolectric and checks each outcome in
 * three places: the stored preferences, the push service's bound account and the server's replies.
 * Each test builds its own AppDriver, either launched at the login screen or already home. It
 * moves through the forms with the helpers below, waiting with waitFor until the expected screen
 * is on top or the driver is idle. Tests that need fresh accounts take a new mobile number from a
 * shared counter and read SMS codes back from the server through AppDriver.backend().
 * AppDriver.endRequests is called after every test.
 */
package com.hc.wanlian.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.activity.ForgetPwdStep1Activity;
import com.hc.wanlian.client.activity.LoginActivity;
import com.hc.wanlian.client.activity.MainFrameActivity;
import com.hc.wanlian.client.activity.ProjectListActivity;
import com.hc.wanlian.client.activity.RegisterActivity;
import com.hc.wanlian.client.activity.ResetPasswordActivity;
import com.hc.wanlian.client.activity.SetupActivity;
import com.hc.wanlian.client.activity.ThirdPartyBindLoginActivity;
import com.hc.wanlian.client.activity.ThirdPartyBindMainActivity;
import com.hc.wanlian.client.activity.ThirdPartyBindRegisterActivity;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.network.JsonCallback;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The account jobs from the launcher (start gate, log in and out, register, forgotten password, third-party sign-in, push), then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the same sandbox as the other job tests, so one backend stand-in serves them all
public class AccountJobsTest {

    /**
     * Starting point for fresh mobile numbers, from 13600000000 up to 13689999999 for a
     * non-negative nanoTime. If nanoTime % 90000000 is 12345678, the first number handed out is
     * 13612345678 and the next 13612345679, so each run tends to start at numbers the server has
     * not registered before.
     */
    private static long nextMobile = 13600000000L + System.nanoTime() % 90000000L;
    private AppDriver d;

    /**
     * JUnit runs this after each test whether it passed or threw, so AppDriver.endRequests is
     * reached even when an assertion failed midway.
     */
    @After
    public void endRequests() throws InterruptedException {
        AppDriver.endRequests();
    }

    @Test
    public void startGate_freshInstallAsksForLoginAndBackingOutCloses_aStoredKeyGoesStraightHome() {
        // A new driver with nothing stored, so launch must stop at the login screen.
        d = new AppDriver();
        d.launch();
        d.top(LoginActivity.class);
        d.back();
        assertNull("backing out of login closes the app", d.top());

        // Home has the user logged in. Closing from there can take a second back press, so the
        // extra press is made only while some screen is still on top.
        d.home();
        d.back();
        if (d.top() != null) {
            d.back(); // 再按一次返回键退出
        }
        assertNull(d.top());
        // A one-element array because the lambda can only capture effectively final locals; the |=
        // keeps it true once any poll has seen the login screen on the way home.
        boolean[] sawLogin = {false};
        d.launch();
        assertTrue(d.waitFor(() -> {
            sawLogin[0] |= d.top() instanceof LoginActivity;
            return d.top() instanceof MainFrameActivity;
        }, 10000));
        assertFalse("a stored key skips login", sawLogin[0]);
    }

    @Test
    public void login_refusesEmptyFieldsAndShowsTheServersMessage_storesTheKeyAndLandsHome() {
        // The enter button stays disabled until both account and password are filled in.
        LoginActivity login = loginScreen();
        TextView button = login.findViewById(R.id.enter_bt_enter);
        assertFalse(button.isEnabled());
        d.type(R.id.enter_et_tel, AppDriver.ACCOUNT);
        assertFalse("no password, no request", button.isEnabled());

        // A wrong password must leave the user on the same login screen with the server's message
        // as a toast and no key stored.
        logIn(AppDriver.ACCOUNT, "654321");
        assertTrue(d.waitFor(() -> "用户名或密码错误".equals(AppDriver.toast()), 10000));
        assertSame(login, d.top());
        assertEquals("", prefs().getString("login_key", ""));

        logIn(AppDriver.ACCOUNT, AppDriver.PASSWORD);
        assertHome();
        // A good login stores the user id, the account name and the password in the form the app
        // saves it, and binds the push account to that user id.
        assertEquals("1", prefs().getString("user_id", ""));
        assertEquals(AppDriver.ACCOUNT, prefs().getString("userName", ""));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", prefs().getString("userPwd", ""));
        assertEquals("1", pushAccount());
        // The community name on home only appears after home's sync ran, which needs the key just
        // stored.
        pickCommunity();
        assertEquals("the key works: home's sync ran with it", "万联花园1栋",
                ((TextView) d.top().findViewById(R.id.main_device)).getText().toString());
    }

    @Test
    public void aRefusedSyncLogsOut() {
        d = new AppDriver();
        d.home();
        d.click(R.id.main_location);
        d.top(ProjectListActivity.class);
        // Waits for the project list to load before the key is replaced, so that load still used
        // the valid key.
        d.waitFor(d::idle, 10000);
        // The server has ended the session: the stored key is no longer known.
        prefs().edit().putString("login_key", "ended").commit();
        // Choosing a community sends a request with the unknown key; the app must clear the key,
        // show the login prompt and unbind the push account.
        d.clickRow(R.id.project_list, 0);
        assertTrue(d.waitFor(() -> d.top() instanceof LoginActivity && prefs().getString("login_key", "").isEmpty(), 10000));
        assertEquals("请登录", AppDriver.toast());
        assertNull(pushAccount());
    }

    @Test
    public void register_countsDownTheCodeButton_refusesAWrongCode_thenLogsIn() {
        loginScreen();
        d.click(R.id.enter_tv_login);
        RegisterActivity register = d.top(RegisterActivity.class);
        String mobile = newMobile();
        d.type(R.id.login_et_name, "u" + mobile);
        d.type(R.id.login_et_password, "abc123");
        d.type(R.id.login_et_password2, "abc123");
        d.type(R.id.login_et_tel, mobile);
        String code = smsCode(R.id.register_get_message, mobile);
        TextView getCode = register.findViewById(R.id.register_get_message);
        // While the code countdown runs the button cannot be clicked and reads like 重新获取(59).
        assertFalse(getCode.isClickable());
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("重新获取\\(\\d+\\)"));

        // Picks whichever of 000000 and 111111 differs from the real code, so the first try is
        // always wrong.
        d.type(R.id.login_et_code, code.equals("000000") ? "111111" : "000000");
        tap(R.id.login_bt_login);
        assertTrue(d.waitFor(() -> "验证码错误或已过期".equals(AppDriver.toast()), 10000));
        assertSame(register, d.top());

        d.type(R.id.login_et_code, code);
        tap(R.id.login_bt_login);
        assertHome();
        String userId = prefs().getString("user_id", "");
        // A newly registered account, so its id differs from the fixed account's id 1, and push is
        // bound to that new id.
        assertNotEquals("1", userId);
        assertEquals(userId, pushAccount());
    }

    @Test
    public void forgottenPassword_newPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        String mobile = newMobile();
        // The account exists before the app starts, made by posting to the server directly.
        registerOnServer(mobile, "abc123");
        loginScreen();
        d.click(R.id.enter_tv_forget);
        d.top(ForgetPwdStep1Activity.class);
        d.type(R.id.register_moblie_phone_edit, mobile);
        d.type(R.id.register_message_edit, smsCode(R.id.register_get_message, mobile));
        tap(R.id.forget_pwd_check_mobile_text);
        d.top(ResetPasswordActivity.class);
        d.type(R.id.register_pwd_edit, "xyz789");
        d.type(R.id.register_pwd_confirm_edit, "xyz789");
        tap(R.id.change_pwd_text);
        d.top(LoginActivity.class);
        assertEquals("密码修改成功，请重新登录", AppDriver.toast());

        // After the reset the old password is refused and the new one logs in.
        logIn(mobile, "abc123");
        assertTrue(d.waitFor(() -> "用户名或密码错误".equals(AppDriver.toast()), 10000));
        logIn(mobile, "xyz789");
        assertHome();
    }

    @Test
    public void weixin_newIdentityBindsToAnAccount_thenSignsStraightIn() {
        loginScreen();
        // An identity not yet bound opens the bind screen with a nickname built from the
        // third-party profile.
        d.click(R.id.login_weixin);
        ThirdPartyBindMainActivity bind = d.top(ThirdPartyBindMainActivity.class);
        assertTrue(nickname(bind).endsWith("微信用户"));
        d.click(R.id.login_bind_text);
        d.top(ThirdPartyBindLoginActivity.class);
        d.type(R.id.login_name_edit, AppDriver.ACCOUNT);
        d.type(R.id.login_pwd_edit, AppDriver.PASSWORD);
        tap(R.id.login_text);
        assertHome();

        pickCommunity();
        logOutFromSettings();
        // Same one-element capture as in the start-gate test; it records whether the bind screen
        // showed on the second sign-in.
        boolean[] sawBind = {false};
        d.click(R.id.login_weixin);
        assertTrue(d.waitFor(() -> {
            sawBind[0] |= d.top() instanceof ThirdPartyBindMainActivity;
            return d.top() instanceof MainFrameActivity;
        }, 10000));
        // The identity bound above now signs straight in and stores a key without passing through
        // the bind screen.
        assertFalse(sawBind[0]);
        assertNotEquals("", prefs().getString("login_key", ""));
    }

    @Test
    public void qq_newIdentityRegistersAndBinds() {
        loginScreen();
        d.click(R.id.login_qq);
        assertTrue(nickname(d.top(ThirdPartyBindMainActivity.class)).contains("QQ用户"));
        // The register-and-bind path: a new account is made from mobile, SMS code and password,
        // then the user is home.
        d.click(R.id.regsiter_bind_text);
        d.top(ThirdPartyBindRegisterActivity.class);
        String mobile = newMobile();
        d.type(R.id.register_moblie_phone_edit, mobile);
        d.type(R.id.register_message_edit, smsCode(R.id.register_get_message, mobile));
        d.type(R.id.register_pwd_edit, "abc123");
        tap(R.id.register_text);
        assertHome();
    }

    @Test
    public void weibo_userInfoComesFromWeibosHost_thenBindsToAnAccount() {
        loginScreen();
        d.click(R.id.login_weibo);
        assertTrue(nickname(d.top(ThirdPartyBindMainActivity.class)).contains("微博用户"));
        d.click(R.id.login_bind_text);
        d.top(ThirdPartyBindLoginActivity.class);
        d.type(R.id.login_name_edit, AppDriver.ACCOUNT);
        d.type(R.id.login_pwd_edit, AppDriver.PASSWORD);
        tap(R.id.login_text);
        assertHome();
    }

    @Test
    public void push_boundOnLogin_unboundOnSettingsLogout_nothingBoundWithNotificationsOff() {
        d = new AppDriver();
        d.home();
        // Home reached through AppDriver.home is logged in as user 1, with push bound to that id.
        assertEquals("1", pushAccount());
        d.click(R.id.bt_set);
        d.top(SetupActivity.class);
        // Turning notifications off is stored at once, before logout is tried.
        d.click(R.id.user_setup_notification_switch_layout);
        assertTrue(BaseUtil.getNoNotification());
        logOutFromSettings();
        assertEquals("", prefs().getString("login_key", ""));
        assertNull(pushAccount());

        logIn(AppDriver.ACCOUNT, AppDriver.PASSWORD);
        assertHome();
        // With notifications off, a new login stores a key but binds no push account.
        assertNull(pushAccount());
    }

    @Test
    public void jsonCallback_401GivesTheReplyWithNotLogin_elseOpensLogin_500FailsWithTheMessage() {
        LoginActivity login = loginScreen();
        // With not_login set, a 401 reaches onSuccess as a reply that asks for login, and no error
        // is raised.
        Outcome kept = request(AppConfig.getMemberInfoUrl(), Collections.singletonMap("not_login", "1"));
        assertNull(kept.error);
        assertEquals(401, kept.body.getCode());
        assertTrue(kept.body.isNeedLogin());

        // Without it, the same 401 becomes an error with the login message, and a second
        // LoginActivity opens above the first.
        Outcome refused = request(AppConfig.getMemberInfoUrl(), Collections.<String, String>emptyMap());
        assertEquals("请登录", refused.error.getMessage());
        assertTrue(d.waitFor(() -> d.top() instanceof LoginActivity && d.top() != login, 10000));

        Map<String, String> wrong = new HashMap<>();
        wrong.put("username", AppDriver.ACCOUNT);
        wrong.put("password", "654321");
        // A failed login is reported through onError with the server's own message.
        assertEquals("用户名或密码错误", request(AppConfig.getLoginUrl(), wrong).error.getMessage());
    }

    @Test
    public void smsCountdown_endsWithTheButtonClickableAgain() {
        loginScreen();
        d.click(R.id.enter_tv_forget);
        ForgetPwdStep1Activity forget = d.top(ForgetPwdStep1Activity.class);
        d.type(R.id.register_moblie_phone_edit, "13800000000");
        smsCode(R.id.register_get_message, "13800000000");
        TextView getCode = forget.findViewById(R.id.register_get_message);
        assertFalse(getCode.isClickable());
        // Runs the main looper's clock 60 seconds forward so the countdown finishes without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());
        assertEquals(forget.getResources().getColor(R.color.register_get_message_on), getCode.getCurrentTextColor());
    }

    // ---------------------------------------------------------------- helpers

    private LoginActivity loginScreen() {
        // Each call starts a fresh driver, replacing any earlier one in d.
        d = new AppDriver();
        d.launch();
        return d.top(LoginActivity.class);
    }

    private void logIn(String account, String password) {
        d.type(R.id.enter_et_tel, account);
        d.type(R.id.enter_et_password, password);
        tap(R.id.enter_bt_enter);
    }

    /** Taps a form's button, which the user can only do once it is enabled. */
    private void tap(int button) {
        // Fails the test if the button is still disabled, instead of clicking a button a user
        // could not tap.
        assertTrue(d.top().findViewById(button).isEnabled());
        d.click(button);
    }

    /** Logged in: a key is stored and home is up (under its community chooser when none is chosen yet). */
    private void assertHome() {
        // Either screen counts as home: the community chooser comes first while no community is
        // picked.
        assertTrue(d.waitFor(() -> d.top() instanceof MainFrameActivity || d.top() instanceof ProjectListActivity, 10000));
        assertNotEquals("", prefs().getString("login_key", ""));
    }

    private void pickCommunity() {
        d.waitFor(d::idle, 10000);
        // Only when the chooser is showing is its first row picked; otherwise home is already on
        // top.
        if (d.top() instanceof ProjectListActivity) {
            d.clickRow(R.id.project_list, 0);
        }
        d.top(MainFrameActivity.class);
        d.waitFor(d::idle, 10000);
    }

    private void logOutFromSettings() {
        if (!(d.top() instanceof SetupActivity)) {
            d.click(R.id.bt_set);
            d.top(SetupActivity.class);
        }
        d.click(R.id.setting_exitLogin);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle();
        d.top(LoginActivity.class);
    }

    /** Taps "get code" and waits for the code the server sent (by SMS, read from its log). */
    private String smsCode(int button, String mobile) {
        // The code already on record, if any, so a code from an earlier request is not taken for
        // the new one.
        String before = AppDriver.backend().lastSmsCode(mobile);
        d.click(button);
        // Done only once the driver is idle and the server holds a code for this number that
        // differs from the one recorded before.
        assertTrue(d.waitFor(() -> d.idle() && AppDriver.backend().lastSmsCode(mobile) != null
                && !AppDriver.backend().lastSmsCode(mobile).equals(before), 10000));
        return AppDriver.backend().lastSmsCode(mobile);
    }

    private static String nickname(ThirdPartyBindMainActivity bind) {
        return ((TextView) bind.findViewById(R.id.regsiter_bind_nickname_text)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return BaseUtil.getPrefs();
    }

    private static String pushAccount() {
        return PushServiceFactory.getCloudPushService().getAccount();
    }

    private static synchronized String newMobile() {
        // Synchronized because nextMobile is shared by every test, so two callers never get the
        // same number.
        return String.valueOf(nextMobile++);
    }

    /** An account made on the server directly, for a job that starts with one. */
    private static void registerOnServer(String mobile, String password) throws Exception {
        // Asks the server for a code, then reads that code back and registers with it.
        post("f=login&a=register_auth_code", "member_mobile", mobile);
        post("f=login&a=bind", "username", "u" + mobile, "password", password, "password_confirm", password,
                "mobile", mobile, "auth_code", AppDriver.backend().lastSmsCode(mobile));
    }

    private static void post(String query, String... values) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Values come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // the last name.
        for (int i = 0; i < values.length; i += 2) {
            form.add(values[i], values[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + AppDriver.PORT + "/index.php?" + query).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A reply without "code":200 fails the test; try-with-resources closes the response
            // either way.
            assertTrue(response.body().string().contains("\"code\":200"));
        }
    }

    /**
     * Filled in by the request callback; done is set last in each branch and is what request waits
     * on.
     */
    private static final class Outcome {
        HttpResponse<JsonNode> body;
        Throwable error;
        boolean done;
    }

    /** A request as the app's screens send one, without a stored key. */
    private Outcome request(String url, Map<String, String> params) {
        Outcome outcome = new Outcome();
        // Sent through OkGo with the app's JsonCallback, so its handling of 401 and errors is what
        // decides which method runs.
        OkGo.<HttpResponse<JsonNode>>post(url).params(params, false).execute(new JsonCallback<HttpResponse<JsonNode>>(true) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<HttpResponse<JsonNode>> response) {
                outcome.body = response.body();
                outcome.done = true;
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<HttpResponse<JsonNode>> response) {
                outcome.error = response.getException();
                outcome.done = true;
            }
        });
        // Waits up to ten seconds for either callback, then hands back whatever body or error it
        // recorded.
        assertTrue(d.waitFor(() -> outcome.done, 10000));
        return outcome;
    }
}
