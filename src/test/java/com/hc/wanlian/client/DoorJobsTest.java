/*
 * Drives the logged-in app through opening the door, the open-door shortcut and writing cards to
 * locks, using lock objects seeded by id and given a signal strength, and the backend server the
 * driver runs. Each test gets a fresh AppDriver as a field, Bluetooth turned on before it and
 * pending HTTP calls cancelled after it. Results are read from the Realm store (door logs,
 * unconfigured cards), from the lock objects and from toasts. Uploads are forced by interrupting
 * the sync service's sleeping loop instead of waiting out its 30-second round. The backend keeps
 * its data across tests, so a test that changes a card puts it back.
 */
package com.hc.wanlian.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hc.wanlian.client.activity.CardListActivity;
import com.hc.wanlian.client.activity.DeviceListActivity;
import com.hc.wanlian.client.activity.DeviceListActivity1;
import com.hc.wanlian.client.activity.MainFrameActivity;
import com.hc.wanlian.client.activity.OpenDoorActivity;
import com.hc.wanlian.client.activity.SetupActivity;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.CardUnConfig;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import io.realm.Realm;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** J8 open the door, J9 the open-door shortcut, J10 devices and cards, with the lock and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorJobsTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void endRequests() throws InterruptedException {
        AppDriver.endRequests();
    }

    @Before
    public void bluetoothOn() {
        // Tests that need Bluetooth off switch it off only after home(), so that login and the
        // first sync still run with it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void j8_openButtonOpensTheDoorAndTheLogIsUploaded() throws Exception {
        // The number is the signal strength the lock is seen with; when several stored locks are
        // in range, the stronger (less negative) one is chosen.
        LockDevice gate = LockDevice.seeded("10010001").inRange(-60);
        driver.home();
        driver.click(R.id.main_open_door);
        OpenDoorActivity open = driver.top(OpenDoorActivity.class);
        assertTrue(driver.waitFor(() -> gate.opened == 1, 5000));
        ImageView status = open.findViewById(R.id.main_opendoor_success);
        assertTrue(driver.waitFor(() -> shows(status, R.drawable.opendoor_success), 2000));
        driver.screenshot("open-door-success");
        // The open is stored locally at once and is marked as waiting for upload.
        assertEquals(1, logs(gate.mac, true));
        driver.top(MainFrameActivity.class);

        // Wakes the sync loop now instead of after its 30-second sleep.
        nextSyncRound();
        // After the upload, no copy is waiting and exactly one uploaded copy remains.
        assertTrue(driver.waitFor(() -> logs(gate.mac, true) == 0 && logs(gate.mac, false) == 1, 10000));
        // stored again as the backend answered it, under the backend's id
        assertFalse(RealmManager.getInstance().getRealm().where(DeviceLog.class).equalTo("mac", gate.mac).findFirst().getId().startsWith("1_"));
    }

    @Test
    public void openResultsShowTheirMessages() {
        LockDevice gate = LockDevice.seeded("10010001");
        // Seeded but not yet in range, so the first press below finds no device.
        gate.password = "87654321"; // changed at the lock, not in the app
        driver.home();

        driver.click(R.id.main_open_door);
        // A toast is the only trace of the failed scan; the door screen then closes back to home.
        assertTrue(driver.waitFor(() -> "没有扫描到门禁设备！".equals(AppDriver.toast()), 8000));
        driver.top(MainFrameActivity.class);

        // Now in range, but the app still sends the password it has stored, so the open runs until
        // it times out.
        gate.inRange(-60);
        driver.click(R.id.main_open_door);
        assertTrue(driver.waitFor(() -> "开门超时请验证密码是否正确".equals(AppDriver.toast()), 12000));
        driver.top(MainFrameActivity.class);
        // Neither failure opened the lock or stored a log.
        assertEquals(0, gate.opened);
        assertEquals(0, logs(gate.mac, true));
    }

    /** Bluetooth cannot be turned on: BluetoothAdapter.enable() fails. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowAdapterEnableFails extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            // Active only in the test below, through its @Config, so that only there does turning
            // Bluetooth on report failure.
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowAdapterEnableFails.class)
    public void bluetoothOffAsksToTurnItOnAndTheGuardEndsTheOpen() {
        LockDevice gate = LockDevice.seeded("10010001").inRange(-60);
        driver.home();
        // Switched off after home(), so only the open itself meets a disabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        driver.click(R.id.main_open_door);
        OpenDoorActivity open = driver.top(OpenDoorActivity.class);
        // No activity in this app answers the enable request, so the driver keeps that intent in
        // external instead of starting it.
        assertTrue(driver.external.stream().anyMatch(i -> BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())));
        assertEquals("蓝牙打开失败。", AppDriver.toast());
        ImageView status = open.findViewById(R.id.main_opendoor_success);
        // The 15-second wait leaves time for the open to give up and show the failed image.
        assertTrue(driver.waitFor(() -> shows(status, R.drawable.opendoor_failed), 15000));
        driver.top(MainFrameActivity.class);
        assertEquals(0, gate.opened);
    }

    @Test
    public void opensTheStrongestStoredLockAndReconnectsWhenItDrops() {
        // The stranger has the strongest signal but is not among the member's locks, so it is
        // never a candidate; among the rest, near beats far on signal.
        LockDevice stranger = LockDevice.seeded("10010003").inRange(-40); // 2栋: not the member's
        LockDevice far = LockDevice.seeded("10010001").inRange(-80);
        LockDevice near = LockDevice.seeded("10010002").inRange(-55);
        // Near is set to drop one connection; the check below that this count reached 0 shows the
        // drop happened before the open succeeded.
        near.dropConnections = 1;
        driver.home();
        driver.click(R.id.main_open_door);
        assertTrue(driver.waitFor(() -> near.opened == 1, 8000));
        driver.top(MainFrameActivity.class);
        assertEquals(0, near.dropConnections);
        assertEquals(0, far.opened + stranger.opened);
        assertEquals(1, logs(near.mac, true));
    }

    @Test
    public void j9_shortcutFromSettingsOpensTheDoor() {
        LockDevice gate = LockDevice.seeded("10010001").inRange(-60);
        driver.home();
        driver.click(R.id.bt_set);
        driver.top(SetupActivity.class);
        driver.click(R.id.setting_shortcut);
        // Settings pins the shortcut through the ShortcutManager, so the test reads the label and
        // intent back from the pinned list.
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("开门", pinned.get(0).getShortLabel().toString());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals("com.hc.wanlian.client.action.OPEN_DOOR", shortcut.getAction());

        // Started with the shortcut's own intent, which the driver resolves by its action to the
        // open-door screen.
        driver.start(shortcut);
        driver.top(OpenDoorActivity.class);
        assertTrue(driver.waitFor(() -> gate.opened == 1, 5000));
    }

    @Test
    public void homeIsReopenedAndAnOpenDoorScreenTakesTheNextShortcut() {
        LockDevice gate = LockDevice.seeded("10010001").inRange(-60);
        MainFrameActivity home = driver.home();
        // Two opens from home's button; after each one the door screen closes and the very same
        // home instance is back on top.
        for (int n = 1; n <= 2; n++) {
            final int opens = n;
            driver.click(R.id.main_open_door);
            driver.top(OpenDoorActivity.class);
            assertTrue(driver.waitFor(() -> gate.opened == opens, 8000));
            assertSame(home, driver.top(MainFrameActivity.class));
            // A condition that never holds just lets two seconds pass, which is the wait the
            // comment names before a new open.
            driver.waitFor(() -> false, 2000); // a new open waits 2 s after the last one
        }

        Intent shortcut = new Intent("com.hc.wanlian.client.action.OPEN_DOOR");
        OpenDoorActivity door = (OpenDoorActivity) driver.start(shortcut);
        // A second shortcut start while the door screen is up is handed to that same instance,
        // following its manifest launch mode. The two starts take the opened count from 2 to 4.
        assertSame(door, driver.start(new Intent(shortcut)));
        assertTrue(driver.waitFor(() -> gate.opened == 4, 12000));
        assertSame(home, driver.top(MainFrameActivity.class));

        driver.back();
        driver.back(); // 再按一次返回键退出
        // The first back press only warns, the second leaves home, and the stack ends empty.
        assertNull(driver.top());
    }

    /** After home's sync the background service scans and writes a waiting card to its lock in range. */
    @Test
    public void syncedHomeHasTheWaitingCardWrittenToItsLockInRange() throws Exception {
        List<String> writes = new java.util.ArrayList<>();
        // Puts a recording subclass in the lock library's shared-instance field; each configCards
        // call is noted and then passed on, so the real write still happens.
        Field shared = com.dh.bluelock.core.BleScanner.class.getDeclaredField("instance");
        shared.setAccessible(true);
        // The driver field was built before this line, so its releaseInstance call has already run
        // and does not undo the replacement.
        shared.set(null, new com.dh.bluelock.core.BleScanner(RuntimeEnvironment.getApplication()) {
            @Override
            public void configCards(com.dh.bluelock.object.LEDevice device, String deviceId, String pwd, int type,
                                    List<String> codes, List<java.util.Date> validUntil) {
                writes.add(device.getAddress() + " " + deviceId + " " + pwd + " " + codes);
                super.configCards(device, deviceId, pwd, type, codes, validUntil);
            }
        });
        LockDevice gate = LockDevice.seeded("20010001").inRange(-60);
        driver.home();
        assertTrue(driver.waitFor(() -> !writes.isEmpty(), 5000));
        // Device address, device id, the lock's own password and the one card code waiting for
        // this lock, in that order.
        assertEquals(gate.mac + " 20010001 " + gate.password + " [20304050]", writes.get(0));
    }

    /** The device picker pairs the first of the member's locks it finds, with that lock's own password. */
    @Test
    public void devicePickerPairsTheLockFoundWithItsOwnPassword() {
        LockDevice gate = LockDevice.seeded("10010002").inRange(-60);
        driver.home();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity1.class));
        // Opened reaching 1 shows that the picker connected to this lock and used this lock's own
        // password.
        assertTrue(driver.waitFor(() -> gate.opened == 1, 8000));
    }

    @Test
    public void j10_cardListWritesTheNewCardAndTheUpdateIsUploaded() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The card's validity end is converted using the default time zone, so the zone is fixed
        // here and restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the residents' clock
        try {
            LockDevice gate = LockDevice.seeded("20010001").inRange(-60);
            driver.home();
            driver.click(R.id.main_key);
            ExpandableListView groups = driver.top(DeviceListActivity.class).findViewById(R.id.device_Elv);
            assertTrue(driver.waitFor(() -> row(groups, "阳光小区A座") != null, 3000));
            // Clicking the group's adapter position expands it, and the device rows appear under
            // it.
            driver.clickRow(R.id.device_Elv, groups.getPositionForView(row(groups, "阳光小区A座")));
            assertTrue(driver.waitFor(() -> row(groups, "A座大门") != null, 3000));
            // The card button sits inside the row, so it is clicked directly instead of through
            // clickRow, and settle then brings up the card list.
            row(groups, "A座大门").findViewById(R.id.card_list_btn).performClick();
            driver.settle();
            CardListActivity cards = driver.top(CardListActivity.class);
            assertEquals("卡片列表(A座大门)", ((TextView) cards.findViewById(R.id.title_text)).getText().toString());

            // Without any further tap, the card list writes the waiting card to the lock in range;
            // the toast marks that the write succeeded.
            assertTrue(driver.waitFor(() -> "配置成功".equals(AppDriver.toast()), 12000));
            assertEquals("78420000", gate.cards.get("20304050")); // valid until 2030-01-01 00:00
            CardUnConfig card = unconfigCard("2");
            // Written to the lock but not yet uploaded: the card is marked as waiting, with the
            // lock's mac.
            assertTrue(card.isWaitUpdate());
            assertEquals(gate.mac, card.getUpdateMac());

            nextSyncRound();
            assertTrue(driver.waitFor(() -> !unconfigCard("2").isWaitUpdate(), 10000));
            JsonNode uploaded = null;
            // Reads the backend's sync answer directly; if several cards had id 2, the last one
            // would be kept.
            for (JsonNode c : backend(AppConfig.getSyncDataUrl()).path("card_list")) {
                uploaded = "2".equals(c.path("id").asText()) ? c : uploaded;
            }
            // The backend now records the card as configured on this lock, with no lock left to
            // remove it from.
            assertEquals(gate.mac, uploaded.path("config_mac").asText());
            assertEquals("", uploaded.path("unconfig_mac").asText());

            // the card is now among the device's cards, and nothing waits to be written
            driver.back();
            // The same expandable list is still laid out after back, so the device row is found
            // again without reopening the group.
            row(groups, "A座大门").findViewById(R.id.card_list_btn).performClick();
            driver.settle();
            ListView list = driver.top(CardListActivity.class).findViewById(R.id.card_list_lv);
            // One row now. idle() then shows that no loading dialog is up, so nothing is still
            // being written.
            assertTrue(driver.waitFor(() -> list.getChildCount() == 1, 3000));
            assertEquals("家属卡", ((TextView) list.getChildAt(0).findViewById(R.id.remark)).getText().toString());
            assertTrue(driver.idle());
        } finally {
            // Restored even when an assertion fails: the JVM's time zone, and the backend's card
            // back to its seeded macs, since the server lives for the whole run.
            TimeZone.setDefault(zone);
            reseedCard("2", "", "AA:BB:CC:00:00:04");
        }
    }

    @Test
    public void uploadRoundKeepsARefusedLogAndAnUnansweredCardWaiting() {
        driver.home();
        Realm realm = RealmManager.getInstance().getRealm();
        // Two waiting logs, one for a lock the backend knows and one for a lock it does not, plus
        // card 1 marked as waiting for update on a lock.
        realm.executeTransaction((Realm.Transaction) r -> {
            r.copyToRealm(log("1_1", "AA:BB:CC:00:00:02"));
            r.copyToRealm(log("1_2", "00:11:22:33:44:55")); // no such lock at the backend
            CardUnConfig card = r.where(CardUnConfig.class).equalTo("id", "1").findFirst();
            card.setUpdateMac("AA:BB:CC:00:00:02");
            card.setWaitUpdate(true);
        });
        // a server answering the card update with no card
        AtomicInteger answered = new AtomicInteger();
        OkHttpClient client = com.lzy.okgo.OkGo.getInstance().getOkHttpClient();
        // Swaps OkGo's client for one that answers the card-update call itself, with a null card,
        // and passes every other call through to the backend.
        com.lzy.okgo.OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            if (!chain.request().url().toString().contains("a=member_card_update")) {
                return chain.proceed(chain.request());
            }
            answered.incrementAndGet();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"),
                            "{\"code\":200,\"msg\":\"\",\"datas\":{\"member_card\":null}}")).build();
        }).build());
        try {
            nextSyncRound();
            // Waits until the known lock's log is uploaded and the card call has been answered.
            assertTrue(driver.waitFor(() -> logs("AA:BB:CC:00:00:02", false) == 1 && answered.get() > 0, 10000));
            // Then lets half a second pass, so the rest of the round's handling can finish before
            // the checks.
            driver.waitFor(() -> false, 500);
        } finally {
            // The original client goes back in finally, so later tests use the normal one.
            com.lzy.okgo.OkGo.getInstance().setOkHttpClient(client);
        }
        // The accepted log is no longer waiting, the refused one still is, and the card answered
        // with null stays waiting for a later round.
        assertEquals(0, logs("AA:BB:CC:00:00:02", true));
        assertEquals(1, logs("00:11:22:33:44:55", true));
        assertTrue(unconfigCard("1").isWaitUpdate());
    }

    // ---------------------------------------------------------------- helpers

    /** The backend keeps its state for the whole run: the card goes back to its seeded macs for the tests after. */
    @SuppressWarnings("unchecked")
    private static void reseedCard(String id, String configMac, String unconfigMac) throws ReflectiveOperationException {
        BackendServer server = AppDriver.backend();
        Field cards = BackendServer.class.getDeclaredField("cards");
        cards.setAccessible(true);
        // Holds the server's monitor while the card list, reached by reflection, is changed in
        // place on its card objects.
        synchronized (server) {
            for (ObjectNode card : (List<ObjectNode>) cards.get(server)) {
                if (id.equals(card.path("id").asText())) {
                    card.put("config_mac", configMac);
                    card.put("unconfig_mac", unconfigMac);
                }
            }
        }
    }

    private static DeviceLog log(String id, String mac) {
        DeviceLog log = new DeviceLog();
        // An id starting with 1_, the form that j8 checks is gone once the backend has answered.
        log.setId(id);
        log.setMac(mac);
        log.setType("1");
        // Creation time in whole seconds.
        log.setCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
        log.setWaitUpload(true);
        return log;
    }

    private static boolean shows(ImageView view, int gif) {
        // Compares the shown bitmap's pixels with the decoded resource, because the view holds a
        // BitmapDrawable and not the resource id. A hidden view or any other drawable type counts
        // as not shown.
        return view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(view.getResources(), gif));
    }

    /** Door logs of a lock in the member's store, waiting for upload or not. */
    private static int logs(String mac, boolean waiting) {
        int n = 0;
        for (DeviceLog log : RealmManager.getInstance().getRealm().where(DeviceLog.class).equalTo("mac", mac).findAll()) {
            // Counts only the logs whose waiting flag equals the one asked for, so the same mac
            // can be counted both ways.
            n += log.isWaitUpload() == waiting ? 1 : 0;
        }
        return n;
    }

    private static CardUnConfig unconfigCard(String id) {
        return RealmManager.getInstance().getRealm().where(CardUnConfig.class).equalTo("id", id).findFirst();
    }

    /** The shown row of a list whose text is the given one. */
    private static View row(ViewGroup list, String text) {
        // Only rows that are laid out are searched, so a collapsed or scrolled-off row gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.child_tv);
            // Child rows are matched by child_tv and group rows by parent_tv.
            label = label != null ? label : row.findViewById(R.id.parent_tv);
            if (label != null && text.contentEquals(label.getText())) {
                return row;
            }
        }
        return null;
    }

    /** What the backend answers the member for a call, read as the app would. */
    private static JsonNode backend(String url) throws IOException {
        // The member's login key comes from the app's preferences, so this works only after login.
        // The call uses a plain new client, not OkGo's.
        Request request = new Request.Builder().url(url + "&key=" + BaseUtil.getPrefs().getString("login_key", "")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A missing datas field gives a missing node rather than null.
            return new ObjectMapper().readTree(response.body().string()).path("datas");
        }
    }

    /** AsyncDataService's next 30-second round comes now: its sleep (the newest loop's) is cut short. */
    private static void nextSyncRound() {
        Thread loop = null;
        // Every thread whose stack is inside AsyncDataService.run is a candidate. Earlier tests'
        // loops keep running, so the highest thread id, the newest loop, is kept.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals(AsyncDataService.class.getName()) && frame.getMethodName().equals("run")
                        && (loop == null || e.getKey().getId() > loop.getId())) {
                    loop = e.getKey();
                }
            }
        }
        // Interrupting the thread cuts its sleep short, so the round runs now.
        loop.interrupt();
    }
}
