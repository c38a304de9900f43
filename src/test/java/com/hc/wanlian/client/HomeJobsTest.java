/*
 * Drives the app under Robolectric from the login screen to home, then through its community
 * picker, notice lists, banner, centre image, article screen and phone button, asserting each
 * against the backend's seeded data. Each test builds its own AppDriver to open screens, click
 * views and wait until the app is idle. The @After hook ends pending requests between tests. Some
 * tests wrap OkGo's OkHttpClient with an interceptor that rewrites sync or notice replies, and put
 * the original client back in a finally block so later tests reach the backend unchanged. The
 * helpers at the end read titles, badges, Realm rows and downloaded pictures for the assertions.
 */
package com.hc.wanlian.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hc.wanlian.client.activity.ArticleDetailActivity;
import com.hc.wanlian.client.activity.LoginActivity;
import com.hc.wanlian.client.activity.MainFrameActivity;
import com.hc.wanlian.client.activity.NoticeDetailActivity;
import com.hc.wanlian.client.activity.NoticeListActivity;
import com.hc.wanlian.client.activity.ProjectListActivity;
import com.hc.wanlian.client.common.entity.Article;
import com.hc.wanlian.client.common.entity.Card;
import com.hc.wanlian.client.common.entity.CardUnConfig;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.entity.Notice;
import com.hc.wanlian.client.common.entity.Project;
import com.hc.wanlian.client.common.realm.RealmManager;
import com.hc.wanlian.client.common.ui.BadgeView;
import com.hc.wanlian.client.common.ui.ConfirmDialog;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.CommonUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.realm.Realm;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Home jobs from login, against the backend stand-in: sync and home (J6), community choice (J7),
 * notices (J13), article (J15), the property phone (J16); then the rules they rest on. Named in
 * job order: j06 runs first, while the seeded member has read no notice yet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so each test begins only
     * after AppDriver.endRequests has returned.
     */
    @After
    public void endRequests() throws InterruptedException {
        AppDriver.endRequests();
    }

    @Test
    public void j06_loginSyncsThenHomeShowsCommunityBannersCentreImageNoticesAndBadges() throws Exception {
        AppDriver driver = new AppDriver();
        login(driver, AppDriver.ACCOUNT, AppDriver.PASSWORD);
        // The sync stored the member's two communities; none is chosen yet, so home asks for one.
        ProjectListActivity picker = driver.top(ProjectListActivity.class);
        // The picker's project_list holds the two communities from the sync; row 0 is 万联花园1栋,
        // whose banners carry the 101 prefix.
        assertEquals(2, ((ListView) picker.findViewById(R.id.project_list)).getCount());
        driver.clickRow(R.id.project_list, 0);
        MainFrameActivity home = driver.top(MainFrameActivity.class);
        // waitFor polls for up to 10000 ms and returns false on timeout, so assertTrue fails here
        // rather than letting the test check a half-loaded home.
        assertTrue(driver.waitFor(driver::idle, 10000));

        assertEquals("万联花园1栋", text(home, R.id.main_device));
        // The banner ViewPager is the first child of the viewPager_menu container; community 101
        // has two banner pages.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.viewPager_menu)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // Pictures load after the screen, so this polls until both banners and the centre image
        // show the expected files; showing compares decoded pixels with the files downloaded from
        // the backend.
        assertTrue(driver.waitFor(() -> showing(pager, "banner_101_1.png") != null && showing(pager, "banner_101_2.png") != null
                && showing(home.findViewById(R.id.main_center_image), "center_home.png") != null, 10000));
        ListView notices = home.findViewById(R.id.main_notice_list_view);
        // The home list shows only the building's notice; the community notices are counted by the
        // badge below.
        assertEquals("[1栋电梯维护通知]", titles(notices, R.id.home_notice_title).toString());
        // 11 community notices and 1 of this building, none read yet.
        assertEquals("11", badge(home, R.id.main_announcement_icon));
        assertEquals("1", badge(home, R.id.main_notice_text_icon));
        driver.screenshot("home");
    }

    @Test
    public void j07_projectNameOpensThePickerAndTheChosenCommunityIsSynced() {
        AppDriver driver = new AppDriver();
        // The name shown in main_device is clickable and reopens the picker from home.
        MainFrameActivity home = driver.home();
        driver.click(R.id.main_device);
        ProjectListActivity picker = driver.top(ProjectListActivity.class);
        assertTrue(driver.waitFor(driver::idle, 10000));
        // The picker opened from home shows its back button.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.title_back).getVisibility());
        assertEquals(1, ((ListView) picker.findViewById(R.id.other_list)).getCount());
        // Row 1 is 阳光小区A座, layer id 201; choosing it syncs that community, and the reply's device
        // list joins device 20010001 to project 201 in Realm.
        driver.clickRow(R.id.project_list, 1);

        home = driver.top(MainFrameActivity.class);
        assertTrue(driver.waitFor(driver::idle, 10000));
        assertEquals("阳光小区A座", text(home, R.id.main_device));
        // BaseUtil keeps the chosen layer id, so later requests go out for 201.
        assertEquals("201", BaseUtil.getProjectId());
        assertEquals("[20010001]", deviceIds(project("201")).toString());
        ListView notices = home.findViewById(R.id.main_notice_list_view);
        assertEquals("[A座停水通知]", titles(notices, R.id.home_notice_title).toString());
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.viewPager_menu)).getChildAt(0);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(driver.waitFor(() -> showing(pager, "banner_201_1.png") != null, 10000));
    }

    @Test
    public void j13_noticeEntriesBannerAndCentreImageOpenTheirNotices() throws Exception {
        AppDriver driver = new AppDriver();
        MainFrameActivity home = driver.home();

        driver.click(R.id.main_announcement);
        ListView list = noticeRows(driver);
        assertEquals("万联社区App上线蓝牙开门功能", titles(list, R.id.notice_title).get(0));
        // Position 1 opens the first title: position 0 holds a row without a notice_title view,
        // which titles skips.
        tapRow(driver, list, 1);
        assertNotice(driver, "万联社区App上线蓝牙开门功能", "打开蓝牙，靠近门禁即可一键开门。");
        // Two backs are needed: the first closes the detail, the second the list, returning to
        // home.
        driver.back();
        driver.back();
        // The list marked the community notices read: home's badge goes.
        assertEquals("", badge(driver.top(MainFrameActivity.class), R.id.main_announcement_icon));

        // main_notice_enter_layout opens the building's notice list rather than the community one.
        driver.click(R.id.main_notice_enter_layout);
        list = noticeRows(driver);
        assertEquals("[1栋电梯维护通知]", titles(list, R.id.notice_title).toString());
        driver.back();
        assertEquals("", badge(driver.top(MainFrameActivity.class), R.id.main_notice_text_icon));

        // Home's own notice list has no leading row without a title, so position 0 is its first
        // notice.
        tapRow(driver, home.findViewById(R.id.main_notice_list_view), 0);
        assertNotice(driver, "1栋电梯维护通知", "1栋2号电梯将于周三上午进行例行维护");
        driver.back();

        // The first banner of community 101 links to a notice, so tapping it opens that notice's
        // detail.
        View pager = home.findViewById(R.id.viewPager_menu);
        assertTrue(driver.waitFor(() -> showing(pager, "banner_101_1.png") != null, 10000));
        // settle lets the click start the detail screen before assertNotice looks for it.
        showing(pager, "banner_101_1.png").performClick();
        driver.settle();
        assertNotice(driver, "关于春节期间物业服务安排的通知", "春节期间物业服务中心照常值班");
        driver.back();

        // The centre image links to a notice of its own.
        driver.click(R.id.main_center_image);
        assertNotice(driver, "社区便民服务日活动", "本周六上午九点在中心广场举办便民服务日");
    }

    @Test
    public void j15_articleDetailShowsTheArticleOfItsId() {
        AppDriver driver = new AppDriver();
        MainFrameActivity home = driver.home();
        Article article = new Article();
        article.setArticleId("1");
        article.setArticleTitle("用户服务协议");
        // The article time is a string of seconds since the epoch; the expected date goes through
        // the same BaseUtil formatter, so the check holds in any time zone.
        article.setArticleTime("1680000000");
        // The screen is started directly with an Article extra; it loads the content of article id
        // 1 from the backend.
        driver.start(new Intent(home, ArticleDetailActivity.class).putExtra("article", article));
        ArticleDetailActivity screen = driver.top(ArticleDetailActivity.class);
        assertTrue(driver.waitFor(driver::idle, 10000));
        assertEquals("用户服务协议", text(screen, R.id.article_title));
        assertEquals(BaseUtil.formatTimestampDateTime("1680000000"), text(screen, R.id.article_add_time));
        // The WebView shadow records the last loadDataWithBaseURL call; its data is the article's
        // HTML.
        String page = shadowOf((WebView) screen.findViewById(R.id.article_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h3>万联社区用户服务协议</h3>"));
    }

    @Test
    public void j16_phoneButtonOpensTheDiallerWithTheCommunityNumber() {
        AppDriver driver = new AppDriver();
        driver.home();
        // Cleared first, so only intents sent by this click are counted.
        driver.external.clear();
        driver.click(R.id.main_tel);
        assertEquals(1, driver.external.size());
        assertEquals(Intent.ACTION_DIAL, driver.external.get(0).getAction());
        // ACTION_DIAL only opens the dialler with the number filled in; no call is placed.
        assertEquals("tel:0755-86000001", driver.external.get(0).getDataString());
    }

    /** A sync reply may leave out every key but project_list, or bring empty lists. */
    @Test
    public void syncWithoutOptionalKeysKeepsSettingsAndWithEmptyListsClearsThem() {
        AppDriver driver = new AppDriver();
        MainFrameActivity home = driver.home();
        // The badge is read before the sync, because a reply without mb_setting is expected to
        // leave it unchanged.
        String unread = badge(home, R.id.main_announcement_icon);
        // The original client is kept so the finally block can put it back.
        OkHttpClient client = com.lzy.okgo.OkGo.getInstance().getOkHttpClient();
        try {
            // The reply keeps only project_list: no settings, cards, notices or device list.
            rewriteSync(client, datas -> datas.retain("project_list"));
            choose(driver, 1);
            assertEquals("阳光小区A座", text(home, R.id.main_device));
            // The two banner URLs stored by the earlier sync of 101 remain, although the chosen
            // community is now 201.
            assertEquals(2, BaseUtil.getBannerUrls().size());
            assertEquals(unread, badge(home, R.id.main_announcement_icon));
            // With no card or notice lists in the reply the Realm tables end up empty, and project
            // 201 gets no devices.
            assertEquals(0, realm().where(Card.class).findAll().size());
            assertEquals(0, realm().where(Notice.class).findAll().size());
            assertEquals(0, deviceIds(project("201")).size());

            // This rewrite replaces the first one, since rewriteSync builds from the original
            // client; replies keep their notices but bring empty banner lists, five unread and an
            // empty device list.
            rewriteSync(client, datas -> {
                ObjectNode setting = (ObjectNode) datas.get("mb_setting");
                setting.putArray("banner_all_url");
                setting.putArray("banner_notice_id");
                setting.put("unread_notice", "5");
                datas.putArray("device_list");
            });
            choose(driver, 0);
            assertEquals("万联花园1栋", text(home, R.id.main_device));
            ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.viewPager_menu)).getChildAt(0);
            // An empty banner list leaves the pager with no pages.
            assertEquals(0, pager.getAdapter().getCount());
            assertEquals("5", badge(home, R.id.main_announcement_icon));
            assertEquals(0, deviceIds(project("101")).size());
            ListView notices = home.findViewById(R.id.main_notice_list_view);
            // The notices still came in this reply, so the home list shows the building notice
            // again.
            assertEquals("[1栋电梯维护通知]", titles(notices, R.id.home_notice_title).toString());
        } finally {
            com.lzy.okgo.OkGo.getInstance().setOkHttpClient(client);
        }
    }

    /** Each device joins the project of its project_id; a card update still waiting for its upload outlives a sync. */
    @Test
    public void syncJoinsDevicesToTheirProjectsAndKeepsWaitingCardUpdates() {
        AppDriver driver = new AppDriver();
        driver.home();
        // The seed puts devices 10010001 and 10010002 under project 101 and 20010001 under 201.
        assertEquals("[10010001, 10010002]", deviceIds(project("101")).toString());
        assertEquals("[20010001]", deviceIds(project("201")).toString());
        // Marks card 1 as waiting for an update, with the mac it is to move to.
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CardUnConfig card = realm.where(CardUnConfig.class).equalTo("id", "1").findFirst();
                card.setUpdateMac("AA:BB:CC:00:00:02");
                card.setWaitUpdate(true);
            }
        });
        // Choosing community 101 again runs a fresh sync over the marked card.
        choose(driver, 0);
        // Still two rows, so the sync did not add a second copy of card 1.
        assertEquals(2, realm().where(CardUnConfig.class).findAll().size());
        CardUnConfig waiting = realm().where(CardUnConfig.class).equalTo("id", "1").findFirst();
        assertTrue(waiting.isWaitUpdate());
        assertEquals("AA:BB:CC:00:00:02", waiting.getUpdateMac());
        // Three devices in all: two for 101 and one for 201.
        assertEquals(3, realm().where(Device.class).findAll().size());
        assertEquals("[10010001, 10010002]", deviceIds(project("101")).toString());
    }

    @Test
    public void memberWithoutCommunityGetsTheNoCommunityDialogAndReturnsToLogin() throws Exception {
        // A new member, registered straight through the login API, whom no community lists.
        String mobile = "13700000009";
        OkHttpClient http = new OkHttpClient();
        String url = "http://127.0.0.1:" + AppDriver.PORT + "/index.php?f=login&a=";
        AppDriver.backend();
        // Asks the backend to send a code to this mobile; the bind call below reads that code back
        // with lastSmsCode.
        http.newCall(new Request.Builder().url(url + "register_auth_code")
                .post(new FormBody.Builder().add("member_mobile", mobile).build()).build()).execute().close();
        http.newCall(new Request.Builder().url(url + "bind").post(new FormBody.Builder().add("username", "nohome")
                .add("password", "123456").add("password_confirm", "123456").add("mobile", mobile).add("email", "")
                .add("auth_code", String.valueOf(AppDriver.backend().lastSmsCode(mobile))).build()).build()).execute().close();

        AppDriver driver = new AppDriver();
        login(driver, "nohome", "123456");
        ConfirmDialog dialog = null;
        // The loop keeps the last ConfirmDialog still showing if several were shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfirmDialog && d.isShowing()) {
                dialog = (ConfirmDialog) d;
            }
        }
        assertNotNull("no-community dialog", dialog);
        assertEquals("没有您所属的小区，请确认物业公司已为您录入了对应的信息。", shadowOf((AlertDialog) dialog).getMessage().toString());
        // The dialog appears over home rather than the picker.
        assertTrue(driver.top() instanceof MainFrameActivity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.waitFor(() -> driver.top() instanceof LoginActivity, 10000));
        // After returning to login the stored login_key is empty.
        assertEquals("", CommonUtil.getPrefs().getString("login_key", ""));
    }

    @Test
    public void noticeListPagesOnToTheLastPage() {
        AppDriver driver = new AppDriver();
        driver.home();
        driver.click(R.id.main_announcement);
        ListView list = noticeRows(driver);
        // The first page holds ten notices.
        assertEquals(10, titles(list, R.id.notice_title).size());
        // Scrolled to its end, the list loads the next page; past the last page nothing more comes.
        list.setSelection(list.getCount() - 1);
        assertTrue(driver.waitFor(() -> titles(list, R.id.notice_title).size() > 10, 10000));
        list.setSelection(list.getCount() - 1);
        // A condition that is never true makes waitFor simply wait 1000 ms, time for any further
        // page to arrive; its result is ignored.
        driver.waitFor(() -> false, 1000);
        List<String> titles = titles(list, R.id.notice_title);
        // Ten from page 1 and one from page 2 make the eleven community notices.
        assertEquals(11, titles.size());
        assertEquals("万联社区App上线蓝牙开门功能", titles.get(0));
        assertEquals("宠物文明饲养倡议", titles.get(10));
    }

    /** A server whose last page comes empty: the rows shown stay; a refresh that fails ends its pull and loading. */
    @Test
    public void noticeListKeepsItsRowsOnAnEmptyLastPageAndEndsAFailedRefresh() {
        AppDriver driver = new AppDriver();
        driver.home();
        ObjectMapper json = new ObjectMapper();
        // One-element arrays let the interceptor lambda change these values, which it could not do
        // with plain local variables.
        int[] lastPages = {0}, failed = {0};
        boolean[] offline = {false};
        OkHttpClient client = com.lzy.okgo.OkGo.getInstance().getOkHttpClient();
        // Every call other than notice index passes through unchanged.
        com.lzy.okgo.OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            if (!"notice".equals(url.queryParameter("f")) || !"index".equals(url.queryParameter("a"))) {
                return chain.proceed(chain.request());
            }
            // While offline, each notice request is counted and fails with an IOException, which
            // OkHttp reports as a failed call.
            if (offline[0]) {
                failed[0]++;
                throw new java.io.IOException("网络不可用");
            }
            Response reply = chain.proceed(chain.request());
            // Only page 2 is rewritten: its rows are emptied and hasmore set to false.
            if (!"2".equals(url.queryParameter("curpage"))) {
                return reply;
            }
            ObjectNode body = (ObjectNode) json.readTree(reply.body().string());
            body.putArray("datas");
            body.put("hasmore", false);
            lastPages[0]++;
            return reply.newBuilder().body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"),
                    json.writeValueAsString(body))).build();
        }).build());
        try {
            driver.click(R.id.main_announcement);
            NoticeListActivity screen = driver.top(NoticeListActivity.class);
            ListView list = noticeRows(driver);
            list.setSelection(list.getCount() - 1);
            // Waits until the emptied page 2 has been served and the app is idle.
            assertTrue(driver.waitFor(() -> lastPages[0] == 1 && driver.idle(), 10000));
            // A 300 ms pause gives the list time to apply the empty page before the checks.
            driver.waitFor(() -> false, 300);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.announcement_list_emptyView).getVisibility());
            assertEquals(10, titles(list, R.id.notice_title).size());

            // pulled from the top while offline, once and again with the failure header shown
            offline[0] = true;
            // The list must be scrolled to its top before a pull down can start a refresh.
            list.setSelection(0);
            assertTrue(driver.waitFor(() -> list.getFirstVisiblePosition() == 0, 2000));
            PullToRefreshListView pull = screen.findViewById(R.id.announcement_list_rlv);
            // Two pulls: the second starts while the failure row left by the first is still shown.
            for (int i = 0; i < 2; i++) {
                final int before = failed[0];
                driver.pullDown(pull);
                // Each pass needs a new failed request, the pull ended, the app idle and the row
                // tagged noticeList_NoDataView present.
                assertTrue(driver.waitFor(() -> failed[0] > before && !pull.isRefreshing() && driver.idle()
                        && list.findViewWithTag("noticeList_NoDataView") != null, 5000));
            }
        } finally {
            com.lzy.okgo.OkGo.getInstance().setOkHttpClient(client);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void login(AppDriver driver, String account, String password) {
        // After login the app lands on home when a community is already chosen, or on the picker
        // when none is.
        driver.launch();
        driver.top(LoginActivity.class);
        driver.type(R.id.enter_et_tel, account);
        driver.type(R.id.enter_et_password, password);
        driver.click(R.id.enter_bt_enter);
        assertTrue(driver.waitFor(() -> (driver.top() instanceof MainFrameActivity || driver.top() instanceof ProjectListActivity)
                && driver.idle(), 10000));
    }

    /** From home: the project name, then the community at this row; waits for the sync. */
    private static void choose(AppDriver driver, int row) {
        driver.click(R.id.main_device);
        driver.top(ProjectListActivity.class);
        assertTrue(driver.waitFor(driver::idle, 10000));
        driver.clickRow(R.id.project_list, row);
        driver.top(MainFrameActivity.class);
        assertTrue(driver.waitFor(driver::idle, 10000));
    }

    /** Later sync replies pass through this change of their datas, as a server sending them so would. */
    private static void rewriteSync(OkHttpClient client, Consumer<ObjectNode> change) {
        ObjectMapper json = new ObjectMapper();
        // Built from the client passed in, not from OkGo's current one, so each call replaces the
        // previous rewrite instead of stacking on it.
        com.lzy.okgo.OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            Response reply = chain.proceed(chain.request());
            if (!chain.request().url().toString().contains("a=sync_data")) {
                return reply;
            }
            // Reading body().string() consumes the reply, so the changed JSON is sent on as a new
            // body.
            ObjectNode body = (ObjectNode) json.readTree(reply.body().string());
            change.accept((ObjectNode) body.get("datas"));
            return reply.newBuilder().body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"),
                    json.writeValueAsString(body))).build();
        }).build());
    }

    private static ListView noticeRows(AppDriver driver) {
        NoticeListActivity screen = driver.top(NoticeListActivity.class);
        assertTrue(driver.waitFor(driver::idle, 10000));
        // The pull-to-refresh view wraps a ListView; the rows and the extra rows without titles
        // live in that inner list.
        return ((PullToRefreshListView) screen.findViewById(R.id.announcement_list_rlv)).getRefreshableView();
    }

    /** The titles the list's rows show, headers and footers left out. */
    private static List<String> titles(ListView list, int titleId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so rows off screen count
            // too; rows without the title view are skipped.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(titleId);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static void tapRow(AppDriver driver, ListView list, int position) {
        // performItemClick takes the row's view on screen, found by subtracting the first visible
        // position; a row off screen gives a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        driver.settle();
    }

    private static void assertNotice(AppDriver driver, String title, String content) {
        NoticeDetailActivity detail = driver.top(NoticeDetailActivity.class);
        // The detail's content arrives after the screen opens, so this waits until the WebView has
        // been given data.
        assertTrue(driver.waitFor(() -> driver.idle() && shadowOf((WebView) detail.findViewById(R.id.notice_content_webview)).getLastLoadDataWithBaseURL() != null, 10000));
        assertEquals(title, text(detail, R.id.notice_title));
        String page = shadowOf((WebView) detail.findViewById(R.id.notice_content_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains(content));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible badge over this icon, or "" when none shows. */
    private static String badge(MainFrameActivity home, int iconId) {
        // The badge is a sibling of the icon under the same parent; the first visible BadgeView
        // found is taken.
        ViewGroup box = (ViewGroup) home.findViewById(iconId).getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof BadgeView && box.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((BadgeView) box.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }

    private static Realm realm() {
        return RealmManager.getInstance().getRealm();
    }

    private static Project project(String layerId) {
        // Looks the project up by layerId; if none matches it returns null, and deviceIds would
        // then throw.
        return realm().where(Project.class).equalTo("layerId", layerId).findFirst();
    }

    private static List<String> deviceIds(Project project) {
        List<String> ids = new ArrayList<>();
        // A project with no device list reads as an empty list of ids.
        if (project.getDeviceList() != null) {
            for (Device d : project.getDeviceList()) {
                ids.add(d.getDeviceId());
            }
        }
        return ids;
    }

    /** The ImageView under root that shows the backend's picture of this name, or null. */
    private static ImageView showing(View root, String name) {
        // Searches depth first and returns the first match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ImageView found = showing(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        Drawable d = root instanceof ImageView ? ((ImageView) root).getDrawable() : null;
        // Only ImageViews holding a BitmapDrawable are compared; any other view or drawable gives
        // null.
        return d instanceof BitmapDrawable && same(((BitmapDrawable) d).getBitmap(), picture(name)) ? (ImageView) root : null;
    }

    /**
     * Decoded pictures by file name, static so each file is downloaded once for all the tests in
     * the class.
     */
    private static final java.util.Map<String, Bitmap> PICTURES = new java.util.HashMap<>();

    private static Bitmap picture(String name) {
        if (PICTURES.containsKey(name)) {
            return PICTURES.get(name);
        }
        // Any failure to fetch or read the file becomes an AssertionError, failing the test with
        // its cause.
        try (InputStream in = new URL("http://127.0.0.1:" + AppDriver.PORT + "/files/image/" + name).openStream()) {
            PICTURES.put(name, BitmapFactory.decodeStream(in));
            return PICTURES.get(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean same(Bitmap a, Bitmap b) {
        // Bitmaps of different sizes never match, even when one is a scaled copy of the other.
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        // Samples every seventh pixel in each direction: a 100 by 100 bitmap is checked at x and y
        // of 0, 7 and so on up to 98, 15 by 15 or 225 pixels instead of 10000.
        for (int x = 0; x < a.getWidth(); x += 7) {
            for (int y = 0; y < a.getHeight(); y += 7) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
