/*
 * Asks a version endpoint whether a newer app build exists and decides whether to prompt, force,
 * or resume an upgrade. requestVersion first calls setCallback to rebuild the response handler for
 * that request's silent flag and host, then posts the build code and version name. The handler
 * parses the reply into a VersionEntity, stores its texts and throttling limits in preferences
 * under a prefix of the current version code, and branches on upgradeCode: 300 means no update,
 * 302 is forced, other values are optional. Routine checks arrive silently from a one-shot Timer,
 * and one shared instance comes from getInstance.
 */
package com.hc.wanlian.client.common.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.wanlian.client.activity.MyActivity;
import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.callback.ActivityHost;
import com.hc.wanlian.client.common.callback.PageController;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.MemberInfo;
import com.hc.wanlian.client.common.entity.VersionEntity;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.network.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * APP更新的初始化类
 */
public class UpdateInitialization {
    private static final String logTag = UpdateInitialization.class.getSimpleName();
    /**
     * Public, so other code may read it; setUpgradeListener only ever replaces it with a non-null
     * listener.
     */
    public ApplicationUpgradeHelper.UpdateCallback upgradeListener;
    /**
     * Rebuilt by setCallback on every requestVersion, so it captures only the latest request's
     * isSilent flag and host.
     */
    private JsonCallback<HttpResponse<JsonNode>> updateCallback;
    // create mapper for json parsing
    private static ObjectMapper mapper = new ObjectMapper();

    static {
        // Lenient parsing: unknown response fields are ignored and empty strings become null
        // objects, so a partial or extended reply still maps to an entity.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
    }
    /**
     * Built together with updateCallback; it parses a MemberInfo and hands the result, which is
     * null after a parse error, to BaseUtil.saveMemberInfo.
     */
    private JsonCallback<HttpResponse<JsonNode>> memberCallback;
    private static UpdateInitialization instance;

    /**
     * The class-level lock makes concurrent first calls share a single instance.
     */
    public static UpdateInitialization getInstance() {
        synchronized (UpdateInitialization.class) {
            if (instance == null) {
                instance = new UpdateInitialization();
            }
            return instance;
        }
    }

    /**
     * 设置升级监听器.
     * <p/>
     * 设置后立即以 false 回调一次监听器.
     *
     * @param listener 升级监听器.
     */
    public void setUpgradeListener(ApplicationUpgradeHelper.UpdateCallback listener) {
        // A null listener is ignored and the previous one stays in place.
        if (listener != null) {
            this.upgradeListener = listener;
            this.upgradeListener.onUpdateChanged(false);
        }
    }

    public void checkUpdate(ActivityHost host) {
        // Manual checks run only when the application has a registered activity host.
        if (BaseApplication.getInstance().getActivityHost() != null) {
            requestVersion(false, host);
        }

    }

    public void clearUpgradeListener() {
        this.upgradeListener = null;
    }

    public void checkInBackground() {
        // Background checks are scheduled only when an activity host is registered.
        if (BaseApplication.getInstance().getActivityHost() != null) {
            startRoutineCheck();
        }
    }

    private boolean isUpdateDue() {
        // check if need to update
        String userKeyPrefix = CommonUtil.getVersionCode(BaseApplication.getInstance());
        // Either value missing (-1) makes the check due at once.
        long lastUpdate = CommonUtil.getPrefs().getLong(userKeyPrefix + "keyLastUpdate", -1);
        int interval = CommonUtil.getPrefs().getInt(userKeyPrefix + "keyUpdateInterval", -1);
        // The cast to long comes before multiplying so that large intervals don't overflow int.
        // For example, lastUpdate 1,000,000 ms with interval 2 gives 1,000,000 + 7,200,000; the
        // check stays not due until the clock passes 8,200,000.
        if (lastUpdate != -1 && interval != -1
                && lastUpdate + (long) interval * 60 * 60 * 1000 > System.currentTimeMillis()) {
            return false;
        }
        return true;
    }

    private boolean shouldShowUpgradeDialog() {
        // 读取已展示次数和展示上限
        String userKeyPrefix = CommonUtil.getVersionCode(BaseApplication.getInstance());
        int curShownVal = CommonUtil.getPrefs().getInt(userKeyPrefix + "keyLastShowNum", 0);
        int maxShownVal = CommonUtil.getPrefs().getInt(userKeyPrefix + "keyLastShowLimit", -1);
        // A limit of -1 means none has been stored, so showing is unlimited. With limit 3, shown
        // counts 0 to 2 allow a dialog and 3 blocks it.
        if (maxShownVal == -1 || curShownVal < maxShownVal) {
            return true;
        }
        return false;
    }

    public void requestVersion(boolean isSilent, ActivityHost activityHost) {
        // The whole check is gated by the config flag; with it off, nothing is sent and no
        // callback is built.
        if (AppConfig.getBoolean("applicationUpgrade")) {
            // The timer path passes null, so the host falls back to the application's current one.
            ActivityHost host = activityHost != null ? activityHost
                    : BaseApplication.getInstance().getActivityHost();

            // Must precede execute, because execute hands over the updateCallback field that this
            // call replaces.
            setCallback(isSilent, host);

            Map<String, String> params = new HashMap<String, String>();
            params.put("build_version", DeviceInfo.getVersionCode() + "");
            params.put("client_version", DeviceInfo.getVersionName());

            // The request is tagged with the host, so OkGo can cancel it by that tag.
            OkGo.post(AppConfig.getVersionUrl())
                    .tag(host)
                    .params(params, false)
                    .execute(updateCallback);

            // A non-silent call casts the host to MyActivity, so manual checks need a MyActivity
            // host.
            if (!isSilent) {
                ((MyActivity) host).showLoading();
            }
        }
    }

    private void clearDownloadInfo() {
        // Empty url and version plus size -1 are the no-download state.
        saveDownloadInfo("", "", -1);
    }

    private boolean hasPendingInstall(String remoteVersion) {
        // check whether has local found install file
        String localFilePath = CommonUtil.getStringPref("hc_app_install_file", "");
        // A pending install needs all of these: a stored path that contains the remote version
        // string, an existing file, and no recorded update failure.
        if (!TextUtils.isEmpty(localFilePath) && localFilePath.contains(remoteVersion)
                && FileUtil.fileExists(localFilePath)
                && !CommonUtil.getBooleanPref("hc_app_update_failed", false)) {
            return true;
        }

        return false;
    }

    private void startRoutineCheck() {
        // Each call creates a new Timer, so repeated calls schedule repeated checks.
        synchronized (this) {
            BaseApplication.getInstance();

            scheduleRoutineCheck();
        }
    }

    private void scheduleRoutineCheck() {

        Timer checkinTimer = new Timer();
        // Runs once, after "routineCheckDelayTime" milliseconds, on the Timer thread; it passes a
        // null host so requestVersion resolves one itself.
        checkinTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // check if need to update
                requestVersion(true, null);

            }
        }, AppConfig.getInteger("routineCheckDelayTime").intValue());
    }

    private void setCallback(boolean isSilent, final ActivityHost activityHost) {
        updateCallback = new JsonCallback<HttpResponse<JsonNode>>() {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {

                VersionEntity versionInfo;

                try {
                    // A parse failure leaves a blank VersionEntity, which the validity check below
                    // turns into code 300.
                    versionInfo = mapper.readValue(response.body().getResponse().toString(),
                            VersionEntity.class);
                } catch (IOException e) {
                    LogUtil.logError(logTag, e.getLocalizedMessage());
                    versionInfo = null;
                }

                if (versionInfo == null) {
                    versionInfo = new VersionEntity();
                }

                // Any missing url, description or version, or a zero code, is treated as code 300
                // (no update).
                if (TextUtils.isEmpty(versionInfo.downloadUrl)
                        || TextUtils.isEmpty(versionInfo.description)
                        || TextUtils.isEmpty(versionInfo.remoteVersion)
                        || versionInfo.upgradeCode == 0) {
                    // 数据无效时按无需更新处理.
                    versionInfo.upgradeCode = 300;
                }

                // Keying by the running version code makes stored limits and counters start afresh
                // after the app itself is upgraded.
                String userKeyPrefix = CommonUtil.getVersionCode(BaseApplication.getInstance());

                if (TextUtils.isEmpty(versionInfo.title)) {
                    versionInfo.title = "新版本升级";
                }
                CommonUtil.setStringPref(userKeyPrefix + "APP_UPDATE_VERSION_TITLE", versionInfo.title);
                CommonUtil.setStringPref(userKeyPrefix + "APP_UPDATE_VERSION_SUBTITLE", versionInfo.subtitle);
                CommonUtil.setStringPref(userKeyPrefix + "APP_UPDATE_VERSION_DESCRIPTION", versionInfo.description);
                CommonUtil.setStringPref(userKeyPrefix + "APP_UPDATE_VERSION_SUBDESCRIPTION", "");

                // These are overwritten on every reply and drive isUpdateDue and
                // shouldShowUpgradeDialog.
                CommonUtil.setIntPref(userKeyPrefix + "keyUpdateInterval", versionInfo.interval);

                CommonUtil.setIntPref(userKeyPrefix + "keyLastShowLimit", versionInfo.limitTimes);

                // 如果发布时间比之前记录的新，则清除已展示次数的记录.
                if (CommonUtil.getLongPref("keyTimestamp", -1L) < versionInfo.releaseTime) {
                    CommonUtil.setLongPref("keyTimestamp", versionInfo.releaseTime);

                    CommonUtil.setIntPref(userKeyPrefix + "keyLastShowNum", 0);
                }

                // Code 300 still reaches showUpdateDialog, but with popup false.
                if (versionInfo.upgradeCode == 300) {
                    // 无需自动更新的情况下，要去除本地更新信息.
                    clearDownloadInfo();

                    ApplicationUpgradeHelper.showUpdateDialog(activityHost, versionInfo, isSilent, false);

                } else {
                    // Download info is saved before the throttling test, so it is stored even when
                    // this pass shows nothing.
                    saveDownloadInfo(versionInfo.downloadUrl, versionInfo.remoteVersion, versionInfo.apkSize);
                    // 手动检测、强制更新或已到检测间隔时才继续处理
                    if (!isSilent || versionInfo.upgradeCode == 302
                            || isUpdateDue()) {
                        // Only silent passes stamp keyLastUpdate, so manual checks don't delay the
                        // next routine prompt.
                        if (isSilent) {
                            // write back last update time
                            CommonUtil.setLongPref(userKeyPrefix + "keyLastUpdate", System.currentTimeMillis());
                        }

                        // An already downloaded matching file skips the dialog and goes straight
                        // to installation.
                        if (hasPendingInstall(versionInfo.remoteVersion)) {
                            // 唤起安装界面.
                            ApplicationUpgradeHelper.launchInstallActivity(versionInfo.upgradeCode, isSilent);

                        } else {
                            ApplicationUpgradeHelper.clearUpdateState();
                            ActivityHost finalHost = activityHost;

                            // The host can still be null on the timer path, so the main activity's
                            // host is tried next; with neither, no dialog is shown.
                            if (finalHost == null) {
                                PageController controller = BaseApplication.getInstance().getMainActivity();
                                if (controller != null) {
                                    finalHost = controller.getHost();
                                }
                            }


                            // 升级信息处理
                            if (finalHost != null) {
                                if (!isSilent) { // 手动检测时弹出提示对话框.
                                    ApplicationUpgradeHelper.showUpdateDialog(finalHost, versionInfo, isSilent, true);

                                } else {
                                    // For silent optional updates the shown-count limit decides
                                    // the popup flag; forced updates always pop up.
                                    if (versionInfo.upgradeCode != 302) {
                                        // 非强制更新时按展示次数上限决定是否弹框.
                                        boolean isDialogPopup = shouldShowUpgradeDialog();

                                        ApplicationUpgradeHelper.showUpdateDialog(finalHost, versionInfo, isSilent, isDialogPopup);
                                    } else {
                                        // 强制更新时总是弹框.
                                        ApplicationUpgradeHelper.showUpdateDialog(finalHost, versionInfo, isSilent, true);
                                    }
                                }
                            }

                            // record last access version
                            CommonUtil.getPrefs().edit().putLong("keyLastAccessVersion", System.currentTimeMillis()).commit();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                // Silent failures produce no UI; manual ones hide the loading indicator and toast
                // the exception message.
                if (!isSilent) {
                    ((MyActivity) activityHost).hideLoading();
                    Toast.makeText((MyActivity) activityHost, response.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }

                // 任何错误的情况下都要清除更新信息.
                clearDownloadInfo();
            }
        };

        // Parses member data with the same lenient mapper; its error handler does nothing.
        memberCallback = new JsonCallback<HttpResponse<JsonNode>>(true) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {

                MemberInfo memberInfo;

                try {
                    memberInfo = mapper.readValue(response.body().getResponse().toString(),
                            MemberInfo.class);
                } catch (IOException e) {
                    LogUtil.logError(logTag, e.getLocalizedMessage());
                    memberInfo = null;
                }

                BaseUtil.saveMemberInfo(memberInfo);
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {

            }
        };
    }

    /**
     * These keys have no version prefix, so they survive across app versions until cleared.
     */
    private void saveDownloadInfo(String apkDownloadUrl, String remoteVersion, int apkSize) {
        // 保存版本信息到共享参数中.
        CommonUtil.setStringPref("app_url", apkDownloadUrl);
        CommonUtil.setStringPref("app_version", remoteVersion);
        CommonUtil.setIntPref("app_apksize", apkSize);
    }
}
