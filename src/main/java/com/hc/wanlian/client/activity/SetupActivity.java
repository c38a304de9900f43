/*
 * Settings screen that sends each tapped row to a sub-screen, a confirmation dialog or an action,
 * and shows update-check progress with a loading indicator. initLayout, initViews, initData and
 * initListeners run in turn: they set the content view, bind the views, set the title, the
 * notification switch and the update listeners, and then attach the click handler. onClick
 * dispatches on the view id. The upgrade row and onUpdateChanged share the isUpgrading flag, and
 * the member-info request uses the callback built in setCallback. onDestroy clears the two update
 * registrations made in initData.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.MemberInfo;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.ui.ConfirmDialog;
import com.hc.wanlian.client.common.utils.ApplicationUpgradeHelper;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.CacheUtil;
import com.hc.wanlian.client.common.utils.CommonUtil;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.hc.wanlian.client.common.utils.UpdateInitialization;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.HashMap;

/**
 * 类说明 ：设置
 */
public class SetupActivity extends MyActivity implements View.OnClickListener,
        ApplicationUpgradeHelper.UpdateCallback {
    private static final String TAG = SetupActivity.class.getSimpleName();

    /**
     * Looked up by hand in initViews rather than bound; its checked state is the inverse of the
     * stored no-notification flag.
     */
    private CheckBox notificationSwitch;
    @BindView(R.id.setting_exitLogin) TextView user_setup_logout_text;
    @BindView(R.id.setting_aboutus) TextView user_setup_about_text;
    @BindView(R.id.setting_upgrade) TextView setting_upgrade;
    @BindView(R.id.setting_feedback) TextView user_setup_suggestion_text;
    @BindView(R.id.setting_cleanmessage) TextView user_setup_clear_text;
    @BindView(R.id.setting_personal) TextView setting_personal;
    @BindView(R.id.setting_shortcut) TextView setting_shortcut;

    @BindView(R.id.title_text) TextView title_text;
    @BindView(R.id.title_back) ImageView title_back;

    /**
     * Built once in setCallback during initData and reused by every requestNotLogin call, so it
     * must exist before any such request is sent.
     */
    private DialogCallback<HttpResponse<JsonNode>> callback;
    /**
     * True from the moment an update check starts until onUpdateChanged reports that loading has
     * ended; while true, taps on the upgrade row start no second check.
     */
    private boolean isUpgrading = false;

    @Override
    protected void initLayout() {
        // 布局文件
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {
        // Must run after initLayout has set the content view, since the bound views are looked up
        // in that layout.
        ButterKnife.bind(this);
        notificationSwitch = (CheckBox) findViewById(R.id.user_setup_notification_switch);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        checkNetworkOnResume = false;

        setBackButton(title_back);
        title_text.setText(R.string.setup_title);
        // 勾选表示接收通知
        notificationSwitch.setChecked(!BaseUtil.getNoNotification());

        // This activity serves as both the helper's update callback and the singleton's upgrade
        // listener; onDestroy clears both.
        ApplicationUpgradeHelper.setUpdateCallback(this);
        UpdateInitialization.getInstance().setUpgradeListener(this);


        setCallback();
    }


    private void setCallback() {
        // Parses the reply into a MemberInfo and, only if parsing succeeds, opens the verification
        // screen and stores the new info.
        callback = new DialogCallback<HttpResponse<JsonNode>>(this, true) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                MemberInfo newInfo = null;
                try {
                    // The response payload is turned back into JSON text and read into MemberInfo;
                    // a parse failure is logged and leaves newInfo null, so no screen opens and
                    // nothing is saved.
                    newInfo = objectMapper.readValue(response.body().getResponse().toString(), MemberInfo.class);
                } catch (IOException e) {
                    LogUtil.logError(TAG, e.getLocalizedMessage());
                }
                if (null != newInfo) {
                    // 跳转到用户验证界面
                    Intent intent = new Intent(SetupActivity.this, UserVerifyActivity.class);
                    intent.putExtra("member_info", newInfo);
                    intent.putExtra("modify_type", 1);
                    startActivity(intent);
                    BaseUtil.saveMemberInfo(newInfo);
                }
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                // Shows the message of the exception carried by the failed response.
                Toast.makeText(SetupActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Posts not_login=1 to the member-info URL, tagged with this activity, and hands the reply to
     * the shared callback.
     */
    private void requestNotLogin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("not_login", "1");
        OkGo.post(AppConfig.getMemberInfoUrl())
                .tag(this)
                .params(params, false)
                .execute(callback);
    }

    @Override
    protected void initListeners() {
        user_setup_suggestion_text.setOnClickListener(this);
        setting_upgrade.setOnClickListener(this);

        user_setup_about_text.setOnClickListener(this);
        user_setup_logout_text.setOnClickListener(this);

        user_setup_clear_text.setOnClickListener(this);
        setting_personal.setOnClickListener(this);
        setting_shortcut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one row id; an id with no matching case falls to default and does
        // nothing.
        switch (v.getId()) {
            // 个人设置
            case R.id.setting_personal:
                startActivity(new Intent(SetupActivity.this,UserInfoActivity.class));
                break;
            // 添加开门快捷键
            case R.id.setting_shortcut:
                CommonUtil.addOpenDoorShortcut(this);
                Toast.makeText(this, "请查看是否添加成功。", Toast.LENGTH_SHORT).show();
                break;
            // 意见反馈
            case R.id.setting_feedback:
                Intent intent = new Intent(SetupActivity.this, UserFeedbackActivity.class);
                startActivity(intent);
                break;
            // 清除缓存
            case R.id.setting_cleanmessage:
                showClearCacheDialog();
                break;
            // 检查新版本
            case R.id.setting_upgrade:
                // Ignores taps while a check is running. Example: two quick taps start only one
                // checkUpdate, and the next tap is accepted after onUpdateChanged(false).
                if (!isUpgrading) {
                    isUpgrading = true;
                    UpdateInitialization.getInstance().checkUpdate(this);
                }
                break;
            // 关于我们
            case R.id.setting_aboutus:
                startActivity(new Intent(SetupActivity.this, UserAboutActivity.class));
                break;
            // 用户登出
            case R.id.setting_exitLogin:
                showLogoutDialog();
                break;
            // 通知开关
            case R.id.user_setup_notification_switch_layout:
                // The flag is saved from the state before the toggle. A checked switch (receiving)
                // stores no-notification as true and then becomes unchecked, and the reverse for
                // an unchecked one; the toast then shows the restart hint.
                BaseUtil.setNoNotification(notificationSwitch.isChecked());
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                Toast.makeText(this, R.string.user_setup_need_restart, Toast.LENGTH_SHORT).show();
                break;
            // 推送消息入口
            case R.id.user_setup_notice_list_text:
                startActivity(new Intent(SetupActivity.this, UserMsgListActivity.class));
                break;
            // 跳转到修改密码界面
            case R.id.user_setup_modify_pwd_text:
                // Only starts the member-info request; the password screen is reached through the
                // callback's UserVerifyActivity launch, not opened directly.
                this.requestNotLogin();
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog() {
        // Confirming logs out and closes this screen; cancelling only dismisses the dialog.
        final ConfirmDialog dialog = ConfirmDialog.create(this)
                .setMessage("是否确定退出登录？")
                .build();
        dialog.setOkListener(new ConfirmDialog.ConfirmDialogOkListener() {
            @Override
            public void onConfirm() {
                // logout() calls finish(), and the dialog is dismissed right after it.
                logout();
                dialog.dismiss();
            }
        });

        dialog.setCancelListener(new ConfirmDialog.ConfirmDialogCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    private void logout() {
        CommonUtil.logout();
        // next close this activity
        finish();
    }

    private void showClearCacheDialog() {
        final ConfirmDialog dialog = ConfirmDialog.create(this)
                .setMessage("是否清除本地缓存！")
                .build();
        dialog.setOkListener(new ConfirmDialog.ConfirmDialogOkListener() {
            @Override
            public void onConfirm() {
                // The dialog is dismissed before the cache is cleared and the toast is shown.
                dialog.dismiss();
                // 清除本地缓存
                CacheUtil.clearCache(SetupActivity.this);
                Toast.makeText(SetupActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.setCancelListener(new ConfirmDialog.ConfirmDialogCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations made in initData.
        ApplicationUpgradeHelper.clearUpdateCallback();
        UpdateInitialization.getInstance().clearUpgradeListener();
    }

    @Override
    public void onUpdateChanged(boolean isLoading) {
        // Keeps the guard in step with the real state: true shows the loading view, while false
        // hides it and lets the upgrade row start a new check.
        isUpgrading = isLoading;
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }
}
