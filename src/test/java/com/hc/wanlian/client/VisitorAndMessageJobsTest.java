/*
 * Drives the visitor-pass screen, the visit-code history and the message centre from home. The
 * lock's visitor-code rules are checked by recomputing codes with LockCodec and CodeCipher. Each
 * test runs with the default time zone set to Asia/Shanghai, which is restored afterwards together
 * with any network a test turned off. chooseDoor searches the device list for a door and
 * valid-time row whose code value stays at 1000 or more around the end time, stores the row in row
 * and taps the door, and later steps index MINUTES and LABELS with it. Other helpers read list
 * rows past the pull header, post visitor logs as another phone would, and wake the sync thread.
 */
package com.hc.wanlian.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dh.bluelock.codec.CodeCipher;
import com.dh.bluelock.codec.LockCodec;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hc.wanlian.client.activity.DeviceListActivity;
import com.hc.wanlian.client.activity.PasswordActivity;
import com.hc.wanlian.client.activity.SetupActivity;
import com.hc.wanlian.client.activity.TimeListActivity;
import com.hc.wanlian.client.activity.UserMsgDetailActivity;
import com.hc.wanlian.client.activity.UserMsgListActivity;
import com.hc.wanlian.client.activity.VisitCodeHistoryActivity;
import com.hc.wanlian.client.activity.VisitorsActivity;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.entity.DeviceLog;
import com.hc.wanlian.client.common.realm.RealmManager;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.service.AsyncDataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * J11 visitor pass, J12 visit history, J14 message centre, from home against the backend stand-in.
 * The phone's clock is in China time (the app reads its "now" as GMT+8). LockCodec.generateCode
 * never ends while the code's value is below 1000 (its pad character is blank), so every door is
 * chosen, from the lock's own cipher, among those whose value is 1000 or more at the times used.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitorAndMessageJobsTest {

    /**
     * MAC addresses for postLog; the history test expects the backend to show each at the position
     * it asserts.
     */
    private static final String DOOR_1 = "AA:BB:CC:00:00:01", DOOR_2 = "AA:BB:CC:00:00:02", DOOR_4 = "AA:BB:CC:00:00:04";
    /** TimeListActivity's rows (arrays.xml valid_time and valid_time_text). */
    private static final int[] MINUTES = {30, 60, 120, 180, 360, 720};
    /**
     * LABELS[i] labels the same row as MINUTES[i]; for example, row 2 is 120 minutes, shown as
     * 2小时.
     */
    private static final String[] LABELS = {"30分钟", "1小时", "2小时", "3小时", "6小时", "12小时"};
    private final AppDriver driver = new AppDriver();
    /**
     * zone, network and online keep what a test replaced, so restoreTimeAndNetwork can put it
     * back; network stays null unless a test goes offline.
     */
    private TimeZone zone;
    private ConnectivityManager network;
    private NetworkInfo online;
    /** The valid-time row chosen with the door, -1 when every row's end passes midnight. */
    private int row;

    /**
     * Sets the JVM default zone, which date(), value() and Calendar.getInstance() use; minuteOfDay
     * and hhmm ask for GMT+8 themselves.
     */
    @Before
    public void chinaTime() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTimeAndNetwork() throws InterruptedException {
        AppDriver.endRequests();
        TimeZone.setDefault(zone);
        // Only the history test sets network; putting back the saved NetworkInfo brings the shadow
        // connectivity online again.
        if (network != null) {
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    // ------------------------------------------------------------------ J11

    @Test
    public void visitorPassFromHome() throws Exception {
        driver.home();
        driver.click(R.id.main_send_password);
        driver.top(VisitorsActivity.class);
        // Confirming too early names the first missing field; door, purpose and valid time are
        // asked for in that order.
        driver.click(R.id.visitors_yes);
        assertEquals("请选择门禁", AppDriver.toast());

        driver.click(R.id.visitors_choose_house_layout);
        Device door = chooseDoor(false);
        // A row of -1, where every row's end passes midnight, falls back to row 0, which is 30
        // minutes.
        int pick = row < 0 ? 0 : row;
        int minutes = MINUTES[pick];
        driver.click(R.id.visitors_yes);
        assertEquals("请选择来访目的", AppDriver.toast());
        ((RadioGroup) driver.top().findViewById(R.id.rg_b)).getChildAt(1).performClick();
        driver.click(R.id.visitors_yes);
        assertEquals("请选择有效时间", AppDriver.toast());

        driver.click(R.id.visitors_today);
        driver.click(R.id.visitors_choose_active_time_layout);
        driver.top(TimeListActivity.class);
        assertEquals(LABELS[pick], text(rowView(R.id.time_list, pick), R.id.time_list_item_text));
        // The end time is computed before the click and again after it, because a minute can pass
        // in between, so either value is accepted. For example, at 14:59:59 with 120 minutes,
        // before is 16:59 and the screen may show 17:00.
        String before = hhmm(minutes);
        driver.clickRow(R.id.time_list, pick);
        String end = text(driver.top(VisitorsActivity.class), R.id.visitors_choose_active_time);
        assertTrue(end, end.equals(before) || end.equals(hhmm(minutes)));

        driver.click(R.id.visitors_yes);
        PasswordActivity pass = driver.top(PasswordActivity.class);
        String code = text(pass, R.id.visit_code);
        // Six digits and a trailing #; the # is dropped when comparing with the stored log and
        // looked for again in the share text.
        assertTrue(code, code.matches("\\d{6}#"));
        code = code.substring(0, 6);
        assertEquals(door.getProjectName() + door.getPostionSnap(), text(pass, R.id.visit_position));
        assertEquals("维修", text(pass, R.id.visit_reason));
        // an end past midnight falls on the next day
        assertEquals(date(end.compareTo(hhmm(0)) < 0 ? 1 : 0) + " " + end, text(pass, R.id.valid_date));
        driver.screenshot("visitor-pass");
        // The share row records an ACTION_SEND whose text holds the code with its #.
        driver.click(R.id.password_qq_share);
        Intent share = driver.external.get(driver.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code + "#"));

        // the log as stored, handed to the pass screen; the sync loop (its 30-second sleep cut short)
        // uploads it, and it comes back with the server's id
        DeviceLog log = (DeviceLog) pass.getIntent().getSerializableExtra("device_log");
        // The stored log is type 2, for a visit code (the Bluetooth opening in the history test is
        // type 1), and isWaitUpload stays true until the sync loop uploads it.
        assertEquals(code, log.getVisitCode());
        assertEquals("2", log.getType());
        assertEquals(door.getMac(), log.getMac());
        assertTrue(log.isWaitUpload());
        // Once the upload flag clears, the stored log's id must no longer start with 2_, which the
        // test takes as the server's id.
        wakeSync();
        final String sent = code;
        assertTrue(driver.waitFor(() -> !storedLog(sent).isWaitUpload(), 10000));
        assertFalse(storedLog(code).getId().startsWith("2_"));
    }

    // ------------------------------------------------------------------ J12

    @Test
    public void visitHistoryFromVisitorScreen() throws Exception {
        // Bluetooth is on and a seeded lock is in range at -60, so the open-door button on home
        // reaches it and gate.opened becomes 1.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LockDevice gate = LockDevice.seeded("10010001").inRange(-60);
        driver.home();
        // a door opened by Bluetooth is uploaded too, but it is no visit code
        driver.click(R.id.main_open_door);
        assertTrue(driver.waitFor(() -> gate.opened == 1, 8000));
        driver.top(com.hc.wanlian.client.activity.MainFrameActivity.class);
        wakeSync();
        // The Bluetooth log is stored as type 1, and its upload is awaited before any visitor log
        // is posted; the rows below must all be six-digit visit codes.
        assertTrue(driver.waitFor(() -> !RealmManager.getInstance().getRealm().where(DeviceLog.class).equalTo("type", "1").findFirst().isWaitUpload(), 10000));
        // Posted in this order, 810002 is newer and comes first: the list is newest first, and row
        // 1 is the first data row after the pull header.
        postLog(DOOR_2, "810001");
        postLog(DOOR_1, "810002");
        driver.click(R.id.main_send_password);
        driver.top(VisitorsActivity.class);
        driver.click(R.id.title_filter);
        VisitCodeHistoryActivity history = driver.top(VisitCodeHistoryActivity.class);
        PullToRefreshListView pull = history.findViewById(R.id.visit_code_list_rlv);
        ListView list = pull.getRefreshableView();
        assertTrue(driver.waitFor(() -> "810002".equals(historyCode(list, 1)), 5000));
        assertEquals("万联花园1栋大门", text(rowView(list, 1), R.id.history_position));
        assertEquals("810001", historyCode(list, 2));
        assertEquals("万联花园1栋单元门", text(rowView(list, 2), R.id.history_position));

        // A log posted after the list has loaded shows at the top after a pull-down refresh.
        postLog(DOOR_4, "810003");
        driver.pullDown(pull);
        assertTrue(driver.waitFor(() -> "810003".equals(historyCode(list, 1)), 5000));
        assertEquals("阳光小区A座大门", text(rowView(list, 1), R.id.history_position));
        for (int i = 1; i <= rows(list); i++) {
            assertTrue(historyCode(list, i).matches("\\d{6}"));
        }
        assertFalse(pull.isRefreshing());
        driver.screenshot("visit-history");

        // After the refresh, row 3 holds 810001, and tapping it reopens that pass.
        tap(list, 3);
        assertEquals("810001#", text(driver.top(PasswordActivity.class), R.id.visit_code));
    }

    /** The next page loads at the list's end; taps skip the pull header, online and offline. */
    @Test
    public void historyPagesAndHeaderRowOffset() throws Exception {
        driver.home();
        // Posts twelve logs, 820001 to 820012 (%04d pads 1 to 0001). The first page holds ten of
        // them, newest first, from 820012 down to 820003.
        for (int i = 1; i <= 12; i++) {
            postLog(DOOR_1, String.format("82%04d", i));
        }
        driver.click(R.id.main_send_password);
        driver.top(VisitorsActivity.class);
        driver.click(R.id.title_filter);
        VisitCodeHistoryActivity history = driver.top(VisitCodeHistoryActivity.class);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.visit_code_list_rlv)).getRefreshableView();
        assertTrue(driver.waitFor(() -> "820012".equals(historyCode(list, 1)), 5000));
        assertEquals(10, rows(list));
        assertEquals("820003", historyCode(list, 10));

        // Selecting the last position scrolls to the end, which loads the next page with 820002
        // and 820001 at rows 11 and 12.
        list.setSelection(list.getCount() - 1);
        assertTrue(driver.waitFor(() -> rows(list) > 10, 5000));
        assertEquals("820002", historyCode(list, 11));
        assertEquals("820001", historyCode(list, 12));
        tap(list, 11);
        assertEquals("820002#", text(driver.top(PasswordActivity.class), R.id.visit_code));
        driver.back();
        driver.back();

        // offline, the visitor logs stored by the online list are shown
        network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        driver.click(R.id.title_filter);
        VisitCodeHistoryActivity offline = driver.top(VisitCodeHistoryActivity.class);
        ListView stored = ((PullToRefreshListView) offline.findViewById(R.id.visit_code_list_rlv)).getRefreshableView();
        driver.settle();
        int last = rows(stored);
        // At least the twelve posted here must be stored.
        assertTrue(last >= 12);
        // Positions 1 and last check the header offset at both ends: each tap must open the pass
        // for the code shown in that row.
        for (int position : new int[] {1, last}) {
            String shown = historyCode(stored, position);
            tap(stored, position);
            assertEquals(shown + "#", text(driver.top(PasswordActivity.class), R.id.visit_code));
            driver.back();
            driver.top(VisitCodeHistoryActivity.class);
        }
    }

    // ------------------------------------------------------------------ J14

    @Test
    public void messageCentreFromSettings() throws Exception {
        driver.home();
        driver.click(R.id.bt_set);
        driver.top(SetupActivity.class);
        driver.click(R.id.user_setup_notice_list_text);
        UserMsgListActivity centre = driver.top(UserMsgListActivity.class);
        // Tab 0 lists all messages, and the test waits for at least three rows.
        assertTrue(driver.waitFor(() -> rows(tabList(centre, 0)) >= 3, 5000));
        driver.screenshot("message-centre");

        // Tabs are chosen by their text through clickText, which walks the indicator's view tree;
        // tab 1 is the unread list.
        clickText(centre.findViewById(R.id.user_msg_list_magic_indicator), "未读");
        driver.settle();
        assertEquals(1, ((android.support.v4.view.ViewPager) centre.findViewById(R.id.vp_user_msg_list_detail)).getCurrentItem());
        assertTrue(driver.waitFor(() -> tabList(centre, 1) != null && rows(tabList(centre, 1)) > 0, 5000));
        ListView unread = tabList(centre, 1);
        String body = text(rowView(unread, 1), R.id.user_msg_item_desc);
        String title = text(rowView(unread, 1), R.id.user_msg_item_title);
        // Opening an unread message marks it read. After going back, its body leaves tab 1 and
        // appears in tab 2, the read list.
        tap(unread, 1);
        UserMsgDetailActivity detail = driver.top(UserMsgDetailActivity.class);
        assertTrue(driver.waitFor(() -> body.equals(text(detail, R.id.user_msg_content)), 5000));
        assertEquals(title, text(detail, R.id.user_msg_title));
        driver.back();

        driver.top(UserMsgListActivity.class);
        assertTrue(driver.waitFor(() -> !bodies(tabList(centre, 1)).contains(body), 5000));
        clickText(centre.findViewById(R.id.user_msg_list_magic_indicator), "已读");
        driver.settle();
        assertTrue(driver.waitFor(() -> tabList(centre, 2) != null && bodies(tabList(centre, 2)).contains(body), 5000));
    }

    // ------------------------------------------------------------------ rules

    /** Today without a time and tomorrow end at midnight (the lock's last quarter, 96); a chosen time ends then. */
    @Test
    public void passValidityFromDayAndValidTime() throws Exception {
        driver.home();
        driver.click(R.id.main_send_password);
        driver.top(VisitorsActivity.class);
        driver.click(R.id.visitors_choose_house_layout);
        // wholeDay also requires the door's value at the midnight end to be safe.
        chooseDoor(true);
        ((RadioGroup) driver.top().findViewById(R.id.rg_a)).getChildAt(0).performClick();

        driver.click(R.id.visitors_today);
        // Today without a time ends at 24:00, which is quarter 96; quarter() reads digits 1 and 4
        // of the code.
        assertEquals(96, quarter(confirm()));
        assertEquals(date(0), text(driver.top(), R.id.valid_date));
        driver.back();
        driver.click(R.id.visitors_tomorrow);
        assertEquals(View.GONE, driver.top().findViewById(R.id.visitors_choose_active_time_layout).getVisibility());
        assertEquals(96, quarter(confirm()));
        assertEquals(date(1), text(driver.top(), R.id.valid_date));
        driver.back();

        // a chosen valid time from now, in quarters of the day as the lock counts them; late at
        // night it passes midnight: the pass ends on the next day, which the lock's code caps at
        // today's 24:00
        driver.click(R.id.visitors_today);
        // With row at -1 every row's end passes midnight, so the 30-minute row is used and the
        // code is capped at quarter 96.
        if (row < 0) {
            driver.click(R.id.visitors_choose_active_time_layout);
            driver.clickRow(R.id.time_list, 0);
            String end = text(driver.top(VisitorsActivity.class), R.id.visitors_choose_active_time);
            assertEquals(96, quarter(confirm()));
            // For example, at 23:40 the end is 00:10, which sorts before 23:40, so tomorrow's date
            // is expected.
            assertEquals(date(end.compareTo(hhmm(0)) < 0 ? 1 : 0) + " " + end, text(driver.top(), R.id.valid_date));
        } else {
            // from and to bound the end minute, allowing for a minute passing during the clicks.
            // For example, at 600 (10:00) with row 2, from is 719 and to is 720, so q must lie
            // between quarterOf(719) and quarterOf(720), both 48.
            int from = minuteOfDay(0) + MINUTES[row] - 1;
            driver.click(R.id.visitors_choose_active_time_layout);
            driver.clickRow(R.id.time_list, row);
            driver.top(VisitorsActivity.class);
            int q = quarter(confirm());
            int to = minuteOfDay(0) + MINUTES[row];
            assertTrue(q + " for " + from + ".." + to, q >= quarterOf(from) && q <= quarterOf(to));
        }
    }

    /** At a fixed wall-clock time: value digits and the quarter of the end time, shuffled; capped at 24:00. */
    @Test
    public void visitorCodeAtFixedTime() {
        // This zone's offset is 10 h minus the time already past in the UTC day, so now reads
        // exactly 10:00 local time. For example, at 03:00 UTC the offset is 7 h.
        long day = 24 * 3600 * 1000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (10 * 3600 * 1000L - System.currentTimeMillis() % day), "10:00"));
        String id = "10010001", pwd = null;
        // Tries 8-digit passwords from 12345678 upward until one has a value of 1000 or more at
        // all four quarters used below, so that every generateCode call can finish.
        for (int i = 0; pwd == null; i++) {
            String p = String.format("%08d", 12345678 + i);
            if (value(id, p, 40, 0) >= 1000 && value(id, p, 41, 0) >= 1000 && value(id, p, 44, 0) >= 1000
                    && value(id, p, 96, 0) >= 1000) {
                pwd = p;
            }
        }
        // Quarter 40 is 10:00, which is 600 minutes divided by 15; the third argument is minutes
        // from now.
        assertEquals(expected(id, pwd, 40), LockCodec.generateCode(id, pwd, 0));  // 10:00
        assertEquals(expected(id, pwd, 40), LockCodec.generateCode(id, pwd, 7));  // 10:07 rounds down
        assertEquals(expected(id, pwd, 41), LockCodec.generateCode(id, pwd, 8));  // 10:08 rounds up to 10:15
        // 10:00 plus 60 minutes is 11:00, quarter 44 (44 × 15 = 660).
        assertEquals(expected(id, pwd, 44), LockCodec.generateCode(id, pwd, 60));
        assertEquals(expected(id, pwd, 96), LockCodec.generateCode(id, pwd, 900)); // past midnight: 24:00
    }

    // ------------------------------------------------------------------ helpers

    /** Code of the 4-digit value and 2-digit quarter, in the order the lock reads them: v0 q0 v2 v3 q1 v1. */
    private static String expected(String id, String pwd, int quarter) {
        // For example, value 1234 and quarter 40 give 1, 4, 3, 4, 0, 2, that is 143402; the value
        // needs four digits and the quarter two, or charAt throws.
        String v = String.valueOf(value(id, pwd, quarter, 0));
        String q = String.valueOf(quarter);
        return "" + v.charAt(0) + q.charAt(0) + v.charAt(2) + v.charAt(3) + q.charAt(1) + v.charAt(1);
    }

    private static int quarter(String code) {
        // Reverses the layout used by expected(): the quarter's digits are at positions 1 and 4,
        // so 143402 gives 40.
        return Integer.parseInt("" + code.charAt(1) + code.charAt(4));
    }

    private static int quarterOf(int minutes) {
        // Caps at 24:00 and then rounds to the nearest quarter, with halves rounding up. So 607
        // gives 40, 608 gives 41, and 1500 caps to 1440, giving 96.
        return (int) ((Math.min(minutes, 24 * 60) + 7.5) / 15);
    }

    /** The lock cipher's value for a door at a quarter of the local day, on the date some minutes from now. */
    private static int value(String id, String pwd, int quarter, int plusMinutes) {
        // The cipher input is the door id and password, then the year since 2000, the month, the
        // day and the quarter, each as two padded hex digits, and only the last four decimal
        // digits of the hex result are kept. The date comes from the default-zone calendar
        // plusMinutes ahead, so it can fall on the next day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, plusMinutes);
        String text = id + pwd + LockCodec.toPaddedHex(c.get(Calendar.YEAR) - 2000, 2) + LockCodec.toPaddedHex(c.get(Calendar.MONTH) + 1, 2)
                + LockCodec.toPaddedHex(c.get(Calendar.DAY_OF_MONTH), 2) + LockCodec.toPaddedHex(quarter, 2);
        return Integer.parseInt(CodeCipher.encrypt(text), 16) % 10000;
    }

    /**
     * On the device list (get_device mode), taps the first door whose code completes for a valid-time
     * row whose end stays today and after 02:22 (earlier ends give a 5-character code) and, with
     * wholeDay, for an end at midnight; sets row.
     */
    private Device chooseDoor(boolean wholeDay) {
        DeviceListActivity list = driver.top(DeviceListActivity.class);
        ExpandableListView groups = list.findViewById(R.id.device_Elv);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        int now = minuteOfDay(0);
        // Rows are tried in the order 2, 3, 1, 4, 0, 5, then -1 for no row. A row is skipped when
        // its end plus 5 minutes reaches midnight, or when its end minus 1 is before minute 143.
        // For example, at 1380 (23:00) row 2 reaches 1505 and is skipped, while at 60 (01:00) it
        // gives 179 and is kept.
        for (int r : new int[] {2, 3, 1, 4, 0, 5, -1}) {
            if (r >= 0 && (now + MINUTES[r] + 5 >= 24 * 60 || now + MINUTES[r] - 1 < 143)) {
                continue;
            }
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    Device door = (Device) adapter.getChild(g, c);
                    // the end a chosen row gives; past midnight, the 30-minute row's end or its wrap to 0 minutes
                    boolean safe = r >= 0 ? safe(door, now + MINUTES[r] - 1, now + MINUTES[r] + 5)
                            : safe(door, now - 1, now + 5) && safe(door, now + 29, now + 35);
                    // safe(door, 1439, 1440) checks the value for quarter 96. The door is tapped
                    // by flat list position, first its group and then its child.
                    if (safe && (!wholeDay || safe(door, 1439, 1440))) {
                        row = r;
                        driver.clickRow(R.id.device_Elv, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
                        driver.clickRow(R.id.device_Elv, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
                        driver.top(VisitorsActivity.class);
                        assertEquals(door.getProjectName() + door.getPostionSnap(), text(driver.top(), R.id.visitors_choose_house));
                        return door;
                    }
                }
            }
        }
        throw new AssertionError("no door whose code completes now");
    }

    /** The code's value is 1000 or more for ends in these minutes of the day, today and 5 minutes on. */
    private static boolean safe(Device door, int fromMinute, int toMinute) {
        // Each minute is checked for today's date and for the date 5 minutes ahead, which covers a
        // change of day in the next few minutes; neighbouring minutes share quarters, so these
        // checks repeat.
        for (int m = fromMinute; m <= toMinute; m++) {
            for (int plus = 0; plus <= 5; plus += 5) {
                if (value(door.getDeviceId(), door.getDevicePwd(), quarterOf(m), plus) < 1000) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Taps confirm and returns the code shown on the pass, including its #; quarter() only reads
     * positions 1 and 4.
     */
    private String confirm() {
        driver.click(R.id.visitors_yes);
        return text(driver.top(PasswordActivity.class), R.id.visit_code);
    }

    /**
     * Minutes since midnight in GMT+8, whatever the default zone; plus is added afterwards, so the
     * result can go past 1440.
     */
    private static int minuteOfDay(int plus) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + plus;
    }

    /**
     * Zero-padded HH:mm in GMT+8, plusMinutes from now, so two times within one day compare in
     * order as strings, which the past-midnight checks rely on.
     */
    private static String hhmm(int plusMinutes) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(System.currentTimeMillis() + plusMinutes * 60000L));
    }

    /**
     * Uses the default zone, which chinaTime sets to Asia/Shanghai and visitorCodeAtFixedTime
     * changes again.
     */
    private static String date(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Finds the log in the app's Realm by visit code; findFirst gives null when none matches.
     */
    private static DeviceLog storedLog(String code) {
        return RealmManager.getInstance().getRealm().where(DeviceLog.class).equalTo("visitCode", code).findFirst();
    }

    /** Interrupts the sleep of AsyncDataService's sync loop, as if its 30 seconds had passed. */
    private static void wakeSync() {
        // Interrupts every thread that has AsyncDataService.run anywhere on its stack, once for
        // each matching frame.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().equals(AsyncDataService.class.getName()) && frame.getMethodName().equals("run")) {
                    t.interrupt();
                }
            }
        }
    }

    /** Another phone of the same member uploads a visitor log. */
    private static void postLog(String mac, String code) throws Exception {
        // Sends the login_key from prefs, so a logged-in state is needed first, along with type 2,
        // today's date as valid_time and create_time in seconds; the reply must contain code 200.
        FormBody body = new FormBody.Builder().add("key", BaseUtil.getPrefs().getString("login_key", ""))
                .add("mac", mac).add("type", "2").add("visit_reason", "快递").add("visit_code", code)
                .add("valid_time", date(0)).add("create_time", String.valueOf(System.currentTimeMillis() / 1000)).build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(AppConfig.getDeviceLogAddUrl()).post(body).build()).execute()) {
            assertTrue(r.body().string().contains("\"code\":200"));
        }
    }

    private void tap(ListView list, int position) {
        // The position is the ListView's own numbering, in which data row 1 follows the pull
        // header.
        list.performItemClick(rowView(list, position), position, list.getItemIdAtPosition(position));
        driver.settle();
    }

    /** The list of a message tab, once its page is attached. */
    private static ListView tabList(UserMsgListActivity centre, int tab) {
        // The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<index> form. The
        // result is null until that page's fragment and its view exist.
        Fragment page = centre.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_user_msg_list_detail + ":" + tab);
        return page == null || page.getView() == null ? null
                : ((PullToRefreshListView) page.getView().findViewById(R.id.user_msg_list_rlv)).getRefreshableView();
    }

    private static List<String> bodies(ListView list) {
        List<String> out = new ArrayList<>();
        // Collects positions 1 to rows(list), skipping the header.
        for (int p = 1; p <= rows(list); p++) {
            out.add(text(rowView(list, p), R.id.user_msg_item_desc));
        }
        return out;
    }

    /** Data rows: all but the pull header and any footer. */
    private static int rows(ListView list) {
        // A null list or a list with no adapter counts as zero rows, so polling waits work before
        // the list is ready.
        return list == null || list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View rowView(ListView list, int position) {
        // Asks the adapter for a new row view instead of reading an on-screen child, so rows that
        // are off screen can be read too.
        return list.getAdapter().getView(position, null, list);
    }

    private View rowView(int listId, int position) {
        return rowView((ListView) driver.top().findViewById(listId), position);
    }

    private static String historyCode(ListView list, int position) {
        // Returns null when the list has fewer data rows than position, so waits can poll before a
        // page arrives.
        return rows(list) < position ? null : text(rowView(list, position), R.id.history_code);
    }

    private static String text(Object holder, int id) {
        // Takes either an Activity or a View; the id must be found and must be a TextView.
        View v = holder instanceof android.app.Activity ? ((android.app.Activity) holder).findViewById(id) : ((View) holder).findViewById(id);
        assertNotNull(v);
        return ((TextView) v).getText().toString();
    }

    /**
     * Depth-first search for a TextView with exactly this text. It clicks the first one found and
     * stops only when performClick returns true.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
