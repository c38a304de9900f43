/*
 * Drives the Settings screen and the screens it opens through an AppDriver, clicking views by id,
 * checking which activity is on top and reading toasts, then compares what the app shows with what
 * the backend holds. Most tests begin with settings(), which goes home and taps the settings
 * button. The dialog helpers press a button on the newest showing dialog of a given class. The
 * security test changes the seeded account's password and bound mobile and then sets both back.
 * AppDriver.endRequests runs after every test.
 */
package com.hc.wanlian.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.hc.wanlian.client.activity.*;
import com.hc.wanlian.client.common.ui.HCDialog;
import com.hc.wanlian.client.common.utils.BaseUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/** J17–J21 and J23: Settings and the screens it opens, from home, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Goes home, taps bt_set and returns the SetupActivity that driver.top reports, so callers can
     * look up its views.
     */
    private SetupActivity settings() {
        driver.home();
        driver.click(R.id.bt_set);
        return driver.top(SetupActivity.class);
    }

    /**
     * Reads a view of the current top activity as a string; a missing id or a view that is not a
     * TextView throws instead of returning.
     */
    private String text(int id) {
        return ((TextView) driver.top().findViewById(id)).getText().toString();
    }

    /** The newest dialog still showing, of this class. */
    private static <T extends Dialog> T dialog(Class<T> cls) {
        // Walks the shown-dialog list from its end, so the most recently shown match wins; the
        // list can still hold dialogs that have closed, which the isShowing check filters out.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (cls.isInstance(d) && d.isShowing()) {
                return cls.cast(d);
            }
        }
        // A missing dialog fails the test with the class's simple name in the message.
        throw new AssertionError("no " + cls.getSimpleName() + " showing");
    }

    /**
     * Presses a button of the newest showing AlertDialog, such as BUTTON_POSITIVE or
     * BUTTON_NEGATIVE, then settles the driver so that effects like a new activity happen before
     * the caller checks them.
     */
    private void confirm(int button) {
        dialog(AlertDialog.class).getButton(button).performClick();
        driver.settle();
    }

    /**
     * JUnit runs this after every test, including one that failed.
     */
    @After
    public void endRequests() throws InterruptedException {
        AppDriver.endRequests();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogOut() throws Exception {
        settings();
        driver.screenshot("settings");
        // Each pair is a settings row's view id and the activity it must open; after each row,
        // back must return to SetupActivity, so a row that opens the wrong screen fails at
        // driver.top.
        Object[][] rows = {{R.id.setting_personal, UserInfoActivity.class}, {R.id.user_setup_notice_list_text, UserMsgListActivity.class},
                {R.id.user_setup_modify_pwd_text, UserVerifyActivity.class}, {R.id.setting_feedback, UserFeedbackActivity.class},
                {R.id.setting_aboutus, UserAboutActivity.class}};
        for (Object[] row : rows) {
            driver.click((Integer) row[0]);
            driver.top((Class<? extends Activity>) row[1]);
            driver.back();
            driver.top(SetupActivity.class);
        }
        // The shortcut row is checked only by its toast, which asks the user to see whether the
        // shortcut was added.
        driver.click(R.id.setting_shortcut);
        assertEquals("请查看是否添加成功。", AppDriver.toast());

        // Logging out asks for confirmation. After the positive button the login screen is on top
        // and login_key reads as empty; since the default passed is also empty, this passes
        // whether the key is removed or cleared.
        driver.click(R.id.setting_exitLogin);
        confirm(DialogInterface.BUTTON_POSITIVE);
        driver.top(LoginActivity.class);
        assertEquals("", BaseUtil.getStringPref("login_key", ""));
    }

    @Test
    public void notificationSwitchIsStoredAndAppliedToThePushAccountAtLogin() {
        settings();
        // The seeded account is logged in, so the push service is bound to account 1. Tapping the
        // row's layout rather than the box flips the box, stores the no-notification flag and
        // shows a restart toast.
        assertEquals("1", PushServiceFactory.getCloudPushService().getAccount());
        CheckBox box = driver.top().findViewById(R.id.user_setup_notification_switch);
        assertTrue(box.isChecked());
        driver.click(R.id.user_setup_notification_switch_layout);
        assertFalse(box.isChecked());
        assertTrue(BaseUtil.getNoNotification());
        assertEquals("重启应用后生效", AppDriver.toast());

        // Logged in again with notifications off, the device is bound to no account.
        driver.click(R.id.setting_exitLogin);
        confirm(DialogInterface.BUTTON_POSITIVE);
        driver.home();
        assertNull(PushServiceFactory.getCloudPushService().getAccount());
        driver.click(R.id.bt_set);
        // A new SetupActivity reads the stored flag, so the box starts unchecked; tapping again
        // clears the flag, which returns it to false.
        box = driver.top(SetupActivity.class).findViewById(R.id.user_setup_notification_switch);
        assertFalse(box.isChecked());
        driver.click(R.id.user_setup_notification_switch_layout);
        assertTrue(box.isChecked());
        assertFalse(BaseUtil.getNoNotification());
    }

    @Test
    public void clearCacheEmptiesTheCacheFoldersOnlyWhenConfirmed() throws Exception {
        // External storage is marked mounted so that getExternalCacheDir gives a directory to
        // create outer in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = settings();
        // One file sits in a subfolder of the internal cache and one in the external cache.
        // createNewFile returns false for a file that already exists, so the assert also requires
        // both files to be new.
        File inner = new File(a.getCacheDir(), "picasso-cache/a.bin");
        File outer = new File(a.getExternalCacheDir(), "b.bin");
        inner.getParentFile().mkdirs();
        assertTrue(inner.createNewFile() && outer.createNewFile());
        // Cancelling with the negative button must keep both files; only the positive button
        // deletes them, including the file nested in picasso-cache.
        driver.click(R.id.setting_cleanmessage);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(inner.exists() && outer.exists());
        driver.click(R.id.setting_cleanmessage);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(inner.exists() || outer.exists());
    }

    @Test
    public void feedbackIsKeptByTheBackendAndEmptyFeedbackRefused() {
        settings();
        driver.click(R.id.setting_feedback);
        driver.top(UserFeedbackActivity.class);
        // Submitting with no text is refused with the app's own string resource as the toast.
        driver.click(R.id.bt_feedback_submit);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_feedback_empty_error), AppDriver.toast());
        // System.nanoTime makes the text unique, so a feedback text left by an earlier run cannot
        // satisfy the contains check.
        String text = "开门有时要点两次 " + System.nanoTime();
        driver.type(R.id.et_feedback_content, text);
        driver.click(R.id.bt_feedback_submit);
        // A successful submit closes the feedback screen and leaves SetupActivity on top.
        driver.top(SetupActivity.class);
        assertEquals("感谢您的反馈", AppDriver.toast());
        assertTrue(AppDriver.backend().feedbackTexts().contains(text));
    }

    @Test
    public void aboutShowsTheBackendsTextAndTheAppVersion() {
        settings();
        driver.click(R.id.setting_aboutus);
        driver.top(UserAboutActivity.class);
        // The about text comes from the backend asynchronously, so the test polls for up to 5 s
        // for its opening words. The version line only has to contain 3.0.0, and its full text is
        // the failure message.
        assertTrue(driver.waitFor(() -> text(R.id.about_app_about_tv).startsWith("万联社区是面向小区业主的生活服务应用"), 5000));
        assertTrue(text(R.id.about_app_version_tv), text(R.id.about_app_version_tv).contains("3.0.0"));
    }

    @Test
    public void profileIsLoadedEditedAndGetsANewAvatar() {
        settings();
        driver.click(R.id.setting_personal);
        UserInfoActivity info = driver.top(UserInfoActivity.class);
        // Waiting for the nickname test means the profile has loaded before the four fields are
        // compared; sex is a Spinner, so its selected item is compared.
        assertTrue(driver.waitFor(() -> text(R.id.user_info_name_text).equals("test"), 5000));
        Spinner sex = info.findViewById(R.id.user_info_sex_text);
        assertEquals(Arrays.asList("test", "张三", "男", "1990-01-01"), Arrays.asList(text(R.id.user_info_name_text),
                text(R.id.user_info_true_name_text), sex.getSelectedItem(), text(R.id.user_info_birthday_text)));

        driver.click(R.id.user_info_true_name_rl);
        // The name editor is the showing HCDialog that has an input field. Pressing its
        // negativeButton submits the new name here, and the success toast follows.
        HCDialog nameDialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HCDialog && d.isShowing()
                && ((HCDialog) d).inputEdit != null).map(HCDialog.class::cast).findFirst().get();
        nameDialog.inputEdit.setText("李四");
        nameDialog.negativeButton.performClick();
        // Polls until driver.idle returns true, for up to 5 s, before the toast is read.
        driver.waitFor(driver::idle, 5000);
        assertEquals("修改成功", AppDriver.toast());
        driver.click(R.id.user_info_sex_rl);
        // The sex row opens a list popup; choosing item 1 makes the reloaded screen show 女.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        driver.settle();
        driver.waitFor(driver::idle, 5000);
        driver.click(R.id.user_info_birthday_rl);
        DatePickerDialog date = dialog(DatePickerDialog.class);
        // DatePicker months count from 0, so (1991, 4, 7) is 7 May 1991, which the reloaded screen
        // shows as 1991-05-07.
        date.updateDate(1991, 4, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.waitFor(driver::idle, 5000);

        // Reopened, the screen shows what the backend now holds.
        driver.back();
        driver.click(R.id.setting_personal);
        driver.top(UserInfoActivity.class);
        assertTrue(driver.waitFor(() -> text(R.id.user_info_true_name_text).equals("李四"), 5000));
        sex = driver.top().findViewById(R.id.user_info_sex_text);
        assertEquals("女", sex.getSelectedItem());
        assertEquals("1991-05-07", text(R.id.user_info_birthday_text));

        // Avatar: the popup's gallery button, the picked picture, its crop, then the upload.
        driver.click(R.id.user_info_head_rl);
        // The head row opens a popup window; its pickPhotoBtn starts a gallery pick, which the
        // driver records in driver.external, and the test takes the last recorded intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pickPhotoBtn).performClick();
        driver.settle();
        Intent pick = driver.external.remove(driver.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivering a media content uri as the result of that exact pick intent makes the screen
        // start a crop for the same uri, which is the next recorded intent.
        shadowOf(driver.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        driver.settle();
        Intent crop = driver.external.remove(driver.external.size() - 1);
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        // The crop returns a 300x300 all-red bitmap in the data extra. The wait below requires a
        // size above 150 and a centre pixel at (150, 150) with red above 200 and green below 60,
        // which tells the upload apart from the placeholder.
        Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        shadowOf(driver.top()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", red));
        driver.settle();
        ImageView head = driver.top().findViewById(R.id.user_info_head_image);
        // the reload shows the (smaller) placeholder first, then the uploaded picture
        assertTrue(driver.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() > 150
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight() > 150
                && Color.red(((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(150, 150)) > 200
                && Color.green(((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(150, 150)) < 60, 8000));
        assertEquals("头像上传成功", AppDriver.toast());
    }

    /** On the security screen: the SMS check of the bound mobile, refusing a wrong code first. */
    private void verify(int row, String mobile) {
        driver.click(row);
        driver.top(UserVerifyActivity.class);
        // The mobile is shown masked by BaseUtil.maskPhone; for 13800000000 that is 138****0000,
        // as the security test asserts.
        assertEquals("验证码将发送到已绑定的手机：" + BaseUtil.maskPhone(mobile), text(R.id.confirmed_member_mobile));
        // This is the last code the backend sent to this mobile before the request. The wait
        // passes only once that value changes and the driver is idle, so an older code cannot be
        // taken for the new one.
        String before = AppDriver.backend().lastSmsCode(mobile);
        driver.click(R.id.register_get_message);
        assertTrue(driver.waitFor(() -> !Objects.equals(before, AppDriver.backend().lastSmsCode(mobile)) && driver.idle(), 5000));
        // Types a code that cannot be the real one: 000000, unless that is the real code, in which
        // case 111111. The backend must then refuse it with the wrong-or-expired toast.
        driver.type(R.id.register_message_edit, "000000".equals(AppDriver.backend().lastSmsCode(mobile)) ? "111111" : "000000");
        driver.click(R.id.user_security_next_text);
        driver.waitFor(driver::idle, 5000);
        assertEquals("验证码错误或已过期", AppDriver.toast());
        // Then the real code is entered; the caller checks which screen the next button leads to.
        driver.type(R.id.register_message_edit, AppDriver.backend().lastSmsCode(mobile));
        driver.click(R.id.user_security_next_text);
    }

    /**
     * Verifies by SMS, then types the password twice on the reset screen; success returns to the
     * security screen with a toast.
     */
    private void changePassword(String mobile, String password) {
        verify(R.id.user_security_password_rl, mobile);
        driver.top(ResetPasswordActivity.class);
        driver.type(R.id.register_pwd_edit, password);
        driver.type(R.id.register_pwd_confirm_edit, password);
        driver.click(R.id.change_pwd_text);
        driver.top(UserSecurityActivity.class);
        assertEquals("密码修改成功", AppDriver.toast());
    }

    /** Binds a new mobile, then reopens the security screen from the profile, which shows it. */
    private void bindMobile(String mobile, String newMobile) {
        verify(R.id.user_security_moblie_rl, mobile);
        driver.top(UserBindMoblieActivity.class);
        driver.type(R.id.bind_moblie_phone_edit, newMobile);
        // As in verify, the wait needs a code different from the one stored before the request.
        String before = AppDriver.backend().lastSmsCode(newMobile);
        driver.click(R.id.bind_get_message);
        assertTrue(driver.waitFor(() -> !Objects.equals(before, AppDriver.backend().lastSmsCode(newMobile)) && driver.idle(), 5000));
        driver.type(R.id.bind_message_edit, AppDriver.backend().lastSmsCode(newMobile));
        driver.click(R.id.bind_mobile_text);
        // Binding returns to the profile screen, not to the security screen, so the method enters
        // the security screen again through the profile's row.
        driver.top(UserInfoActivity.class);
        assertEquals("手机号绑定成功", AppDriver.toast());
        driver.waitFor(driver::idle, 5000);
        driver.click(R.id.user_info_account_security_rl);
        driver.top(UserSecurityActivity.class);
        assertEquals(BaseUtil.maskPhone(newMobile), text(R.id.user_security_mobile_number));
    }

    /**
     * Opens the profile and waits for both the nickname and driver.idle before tapping the
     * security row, so the profile's request has finished.
     */
    private void security() {
        driver.click(R.id.setting_personal);
        driver.top(UserInfoActivity.class);
        assertTrue(driver.waitFor(() -> text(R.id.user_info_name_text).equals("test") && driver.idle(), 5000));
        driver.click(R.id.user_info_account_security_rl);
        driver.top(UserSecurityActivity.class);
    }

    @Test
    public void securityChangesThePasswordAndTheBoundMobile() {
        settings();
        security();
        // The seeded mobile 13800000000 shows as 138****0000.
        assertEquals("138****0000", text(R.id.user_security_mobile_number));
        changePassword("13800000000", "654321");
        bindMobile("13800000000", "13800000099");

        // The new password logs in.
        driver.back();
        driver.back();
        driver.click(R.id.setting_exitLogin);
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Logging in as AppDriver.ACCOUNT with the new password must reach MainFrameActivity.
        driver.type(R.id.enter_et_tel, AppDriver.ACCOUNT);
        driver.type(R.id.enter_et_password, "654321");
        driver.click(R.id.enter_bt_enter);
        driver.top(MainFrameActivity.class);
        driver.waitFor(driver::idle, 5000);

        // Back to the seeded account's password and mobile, which the other tests use.
        driver.click(R.id.bt_set);
        driver.top(SetupActivity.class);
        security();
        // The order matters. The password is changed while 13800000099 is still bound, because
        // verify sends its SMS to the bound mobile; only afterwards is 13800000000 bound again.
        changePassword("13800000099", AppDriver.PASSWORD);
        bindMobile("13800000099", "13800000000");
    }

    @Test
    public void guideGoesHomeOnceStartedBeforeAndIsBlankOnAFirstStart() throws Exception {
        driver.home();
        Intent guide = new Intent(RuntimeEnvironment.getApplication(), GuidePageActivty.class);
        // A first start: the guide-image list is empty, so no page, no dot and no way on.
        driver.start(guide);
        android.support.v4.view.ViewPager pager = driver.top(GuidePageActivty.class).findViewById(R.id.viewpager);
        assertEquals(0, pager.getAdapter().getCount());
        driver.screenshot("guide-first-start");
        driver.back();

        // Setting first_start_flag_3.0.0 marks an earlier start of this version, so starting the
        // guide again leads straight to home.
        BaseUtil.setBooleanPref("first_start_flag_3.0.0", true);
        Activity home = driver.top();
        driver.start(guide);
        assertSame(home, driver.top()); // the one home screen, brought back
    }

    @Test
    public void galleryShowsTheGivenPicturesFromTheGivenPosition() {
        AppDriver.backend();
        String base = "http://127.0.0.1:" + AppDriver.PORT + "/files/image/";
        // position 1 selects the second url, banner_101_1.png, as the starting page.
        driver.start(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("position", 1)
                .putStringArrayListExtra("image_url_list", new ArrayList<>(Arrays.asList(base + "notice_1.png", base + "banner_101_1.png"))));
        android.support.v4.view.ViewPager pager = driver.top(GalleryActivity.class).findViewById(R.id.viewPager_show_bigPic);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The page shown is a ScalePicFragment holding the banner picture (720 wide).
        assertTrue(driver.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView image = pager.getChildAt(i).findViewById(R.id.scale_pic_item);
                if (image != null && image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 720) {
                    return true;
                }
            }
            return false;
        }, 8000));
    }

    @Test
    public void selectPicReturnsThePickedPictureToItsCaller() {
        // SelectPicActivity is started directly, without going home or logging in.
        Activity select = driver.start(new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class));
        driver.click(R.id.pickPhotoBtn);
        // The gallery pick is the first recorded external start, and its data must be the external
        // images uri.
        Intent pick = driver.external.remove(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri picked = Uri.parse("content://media/external/images/media/3");
        // The picked uri is returned as the pick's result. The activity must then finish with
        // RESULT_OK and pass the same uri on as its own result data.
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        driver.settle();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(picked, shadowOf(select).getResultIntent().getData());
    }
}
