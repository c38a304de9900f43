/*
 * Exercises the app's version check by changing the build number the package manager reports. Each
 * offered upgrade is followed through the download notification and the install screen. Upgrade
 * dialogs are found by the text on their positive button. The download notification is read by
 * inflating its content view and pressing buttons on that inflated copy. The newer-build test
 * covers the whole path: offer, download with pause and resume, a byte-for-byte comparison with
 * the served file, the install intent, and finally the absence of the service and its receiver.
 */
package com.hc.wanlian.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hc.wanlian.client.activity.InstallApkActivity;
import com.hc.wanlian.client.activity.LoginActivity;
import com.hc.wanlian.client.activity.MainFrameActivity;
import com.hc.wanlian.client.activity.SetupActivity;
import com.hc.wanlian.client.common.MyApplication;
import com.hc.wanlian.client.common.ui.HCDialog;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.service.PausableDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** J22: the version check against the backend (300 none, 301 newer, 302 forced), download, install. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeJobsTest {

    private final AppDriver driver = new AppDriver();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The installed build as the package manager reports it; the backend's newest is 301. */
    private void installedBuild(int versionCode) {
        // Writes the versionCode into Robolectric's package info for this app, so the app's
        // version checks read this build: 301 gets no offer, and 100 gets the forced offer in the
        // last test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    /** Logs in from the launcher; the routine version check runs 2 s after home opens. */
    private void login() {
        // launch() starts from the launcher, and LoginActivity must be on top. The seeded account
        // is then entered and submitted, and the caller waits for whatever follows.
        driver.launch();
        driver.top(LoginActivity.class);
        driver.type(R.id.enter_et_tel, AppDriver.ACCOUNT);
        driver.type(R.id.enter_et_password, AppDriver.PASSWORD);
        driver.click(R.id.enter_bt_enter);
    }

    /** The HCDialogs showing whose button says this. */
    private static HCDialog[] dialogs(String button) {
        // Returns every showing HCDialog whose positive button text equals the argument; more than
        // one can match, which homesOwnCheckOffersANewerBuildOnce counts.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HCDialog && d.isShowing()
                && button.equals(((HCDialog) d).positiveButton.getText().toString())).toArray(HCDialog[]::new);
    }

    /**
     * Polls for up to 8 s for a match and returns the first one in shown-dialog order.
     */
    private HCDialog dialog(String button) {
        assertTrue(driver.waitFor(() -> dialogs(button).length > 0, 8000));
        return dialogs(button)[0];
    }

    /** The download notification as the status bar draws it, or null. */
    private View notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted with id 1000 and inflates its contentView into a spare
        // FrameLayout, so its text and button visibility can be read as ordinary views; returns
        // null when nothing is posted under that id.
        android.app.Notification n = shadowOf(nm).getNotification(1000);
        return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * True only when the notification exists, its text matches the regex as a whole
     * (String.matches) and the given button is VISIBLE. So the plain progress pattern does not
     * match a text that ends with the pause mark.
     */
    private boolean notificationSays(String regex, int visibleButton) {
        View n = notification();
        return n != null && ((TextView) n.findViewById(R.id.app_install_content_view_text)).getText().toString().matches(regex)
                && n.findViewById(visibleButton).getVisibility() == View.VISIBLE;
    }

    /**
     * The button comes from a new inflation on each call, because the notification's content
     * changes while the download runs.
     */
    private void tap(int button) {
        notification().findViewById(button).performClick();
        driver.settle();
    }

    @After
    public void endRequests() throws InterruptedException {
        AppDriver.endRequests();
    }

    @Test
    public void newerBuildIsOfferedThenDownloadedPausedResumedAndInstalled() throws Exception {
        login();
        HCDialog offer = dialog("立即升级");
        assertEquals("新版本升级", offer.titleView.getText().toString());
        assertEquals("万联社区 3.0.1", offer.contentView.getText().toString());
        assertTrue(offer.messageView.getText().toString().startsWith("1. 开门更快更稳定"));
        offer.positiveButton.performClick();
        driver.settle();
        assertFalse(offer.isShowing());
        assertEquals("当前不是WiFi网络，下载将消耗手机流量", AppDriver.toast()); // on mobile data

        // Pause and continue are checked only through the notification: each tap must change the
        // visible button and add or drop the pause mark, and the download must end at 100% with
        // the install button shown.
        assertTrue(driver.waitFor(() -> notificationSays("正在下载：\\d+%", R.id.app_install_content_view_pause_btn), 5000));
        tap(R.id.app_install_content_view_pause_btn);
        assertTrue(driver.waitFor(() -> notificationSays("正在下载：\\d+%\\(暂停\\)", R.id.app_install_content_view_continue_btn), 5000));
        tap(R.id.app_install_content_view_continue_btn);
        assertTrue(driver.waitFor(() -> notificationSays("正在下载：100%\\(触摸可安装\\)", R.id.app_install_content_view_install_btn), 8000));
        // The install file path and app_url come from the app's prefs; the file must match, byte
        // for byte, a new download from the same url.
        File apk = new File(BaseUtil.getStringPref("hc_app_install_file", ""));
        byte[] served;
        try (InputStream in = new URL(BaseUtil.getStringPref("app_url", "")).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        tap(R.id.app_install_content_view_install_btn);
        driver.top(InstallApkActivity.class);
        HCDialog prompt = dialog("立即安装");
        assertEquals("最新的安装包已准备就绪\n恭请主人体验尝鲜", prompt.titleView.getText().toString());
        prompt.positiveButton.performClick();
        driver.settle();
        // The last recorded external start must be an ACTION_VIEW of the apk's file uri with the
        // package-archive type; after it the install screen closes and the notification with id
        // 1000 is gone.
        Intent install = driver.external.get(driver.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + apk.getPath()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(driver.top() instanceof InstallApkActivity);
        assertNull(notification());
        // the download service stopped itself, and the receiver of its buttons went with it
        assertTrue(driver.services.stream().noneMatch(s -> s instanceof PausableDownloadService));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == PausableDownloadService.class));
    }

    @Test
    public void homesOwnCheckOffersANewerBuildOnce() {
        login();
        // Home is ready once MyApplication holds a main activity; the test waits up to 10 s for
        // that.
        assertTrue(driver.waitFor(() -> MyApplication.getMyInstance().getMainActivity() != null, 10000));
        // home's check answers well before the routine one, which starts 2 s after home opens
        assertTrue(driver.waitFor(() -> dialogs("立即升级").length > 0, 1500));
        // A condition that never holds simply waits 3 s, past the start of the routine check, so a
        // second offer would have had time to appear; exactly one may be showing.
        driver.waitFor(() -> false, 3000);
        assertEquals(1, dialogs("立即升级").length);
    }

    @Test
    public void upToDateBuildIsOfferedNothingAndSettingsSaysSo() {
        // With the installed build equal to the newest, no offer appears within 3 s. The settings
        // row is used twice, so a second manual check must still answer after the first answer is
        // dismissed.
        installedBuild(301);
        driver.home();
        driver.waitFor(() -> false, 3000);
        assertEquals(0, dialogs("立即升级").length);
        driver.click(R.id.bt_set);
        driver.top(SetupActivity.class);
        for (int i = 0; i < 2; i++) {
            driver.click(R.id.setting_upgrade);
            HCDialog none = dialog("知道了");
            assertEquals("您所使用的已是最新版本。", none.messageView.getText().toString());
            none.positiveButton.performClick();
            driver.settle();
            assertFalse(none.isShowing());
        }
    }

    @Test
    public void forcedUpgradeIsOfferedAndDecliningItClosesHome() {
        // Build 100 gets the forced offer; its negativeButton declines it.
        installedBuild(100);
        login();
        HCDialog offer = dialog("立即升级");
        // Declined, the screen it shows on and home close.
        offer.negativeButton.performClick();
        driver.settle();
        assertTrue(MyApplication.getMyInstance().getMainActivity().isFinishing());
        assertFalse(driver.top() instanceof MainFrameActivity);
    }
}
