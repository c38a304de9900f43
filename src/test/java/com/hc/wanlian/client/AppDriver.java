package com.hc.wanlian.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric as a launcher and a user would: the backend stand-in on app_host's
 * port, the launcher activity resolved through the manifest, every activity and service the app
 * starts brought up in turn, finished activities taken down and the one below resumed, services
 * that stopped themselves destroyed.
 */
public final class AppDriver {

    /** The port of app_host, where the backend stand-in listens. */
    public static final int PORT = android.net.Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_host)).getPort();
    /** The account seeded in stubs/backend/seed.json. */
    public static final String ACCOUNT = "test", PASSWORD = "123456";
    private static BackendServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Activities started for a result, with their request codes; the result goes to the one below. */
    private final java.util.Map<Activity, Integer> requestCodes = new java.util.IdentityHashMap<>();
    public final List<Service> services = new ArrayList<>();
    /** Intents for other apps (dialler, installer, share…), which no activity here answers. */
    public final List<Intent> external = new ArrayList<>();
    /** The driver of the test before, whose service threads outlive it. */
    private static AppDriver previous;

    public AppDriver() {
        // The earlier test's sync loops end, as with their process gone.
        if (previous != null) {
            for (Service s : previous.services) {
                if (s instanceof com.hc.wanlian.client.service.AsyncDataService) {
                    ((com.hc.wanlian.client.service.AsyncDataService) s).syncEnabled = false;
                }
            }
        }
        previous = this;
        // Each test has a new application with empty preferences, but the app keeps the ones it
        // opened first in a static field (an earlier test's login key): let it open the new ones.
        // The old ones are wiped, as with their process gone: the earlier test's AsyncDataService
        // loop, which still reads them, then finds no login key and uploads nothing of this test's.
        if (com.hc.wanlian.client.common.utils.BaseUtil.prefs != null) {
            com.hc.wanlian.client.common.utils.BaseUtil.prefs.edit().clear().commit();
        }
        com.hc.wanlian.client.common.utils.BaseUtil.prefs = null;
        // The lock SDK's shared instance is bound to the earlier application and its Bluetooth adapter.
        com.dh.bluelock.core.BleScanner.releaseInstance();
        // Nor does the process-wide event bus outlive its process: the activities of an earlier
        // test, never destroyed, would still hear this test's events (and act on its preferences).
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // Nor its local broadcasts: an earlier test's login screen would answer this test's
            // WeChat sign-in too (and show its loading dialog in a window that is gone).
            java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            local.setAccessible(true);
            local.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cancels the test's requests and waits for the calls under way, as with its process gone: an
     * answer delivered later reaches the main looper while the next test sets up, before its
     * application exists, and a dialog it opens there fails. Run after each test.
     */
    public static void endRequests() throws InterruptedException {
        okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        calls.cancelAll();
        for (int i = 0; i < 250 && calls.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    public static synchronized BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(PORT);
        }
        return server;
    }

    /** Starts the services the application asked for and the manifest's launcher activity. */
    public Activity launch() {
        backend();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        return start(main);
    }

    /**
     * From the launcher, logs in with the backend's seeded account and waits for home's sync; as
     * no community is chosen yet, home asks for one: picks the first and waits for the new sync.
     */
    public com.hc.wanlian.client.activity.MainFrameActivity home() {
        launch();
        top(com.hc.wanlian.client.activity.LoginActivity.class);
        type(R.id.enter_et_tel, ACCOUNT);
        type(R.id.enter_et_password, PASSWORD);
        click(R.id.enter_bt_enter);
        waitFor(() -> (top() instanceof com.hc.wanlian.client.activity.MainFrameActivity
                || top() instanceof com.hc.wanlian.client.activity.ProjectListActivity) && idle(), 10000);
        if (top() instanceof com.hc.wanlian.client.activity.ProjectListActivity) {
            clickRow(R.id.project_list, 0);
            top(com.hc.wanlian.client.activity.MainFrameActivity.class);
            waitFor(this::idle, 10000);
        }
        return top(com.hc.wanlian.client.activity.MainFrameActivity.class);
    }

    /** No request with a loading dialog is under way. */
    public boolean idle() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof com.hc.wanlian.client.common.ui.LoadingDialog && d.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** Taps the row at this position of a list (headers count, as the list's listener sees them). */
    public void clickRow(int listId, int position) {
        android.widget.AdapterView<?> list = top().findViewById(listId);
        if (list == null) {
            throw new AssertionError("no list " + app.getResources().getResourceEntryName(listId) + " in " + top());
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Brings up an activity from its intent, as the system would for a start. */
    public Activity start(Intent intent) {
        shadowOf(app).getNextStartedActivity();
        open(intent);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        waitFor(() -> cls.isInstance(top()), 10000);
        return (T) top();
    }

    /** Runs the main looper, starts what was asked for and closes what finished, until nothing changes. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
                changed = true;
            }
            // a service that stopped itself is destroyed, as the system does
            for (int i = services.size() - 1; i >= 0; i--) {
                if (shadowOf(services.get(i)).isStoppedBySelf()) {
                    services.remove(i).onDestroy();
                    changed = true;
                }
            }
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                Activity caller = top();
                int requestCode = requestCodeOf(next);
                open(next);
                if (requestCode >= 0 && top() != caller) {
                    requestCodes.put(top(), requestCode);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (wasTop) {
                        c.pause();
                    }
                    c.stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                        below.restart();
                        Integer requestCode = requestCodes.remove(c.get());
                        if (requestCode != null) {
                            shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                        }
                        below.resume();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Lets time pass in steps, on the main looper and for the background threads, until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public void click(int viewId) {
        View v = top().findViewById(viewId);
        if (v == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(viewId) + " in " + top());
        }
        v.performClick();
        settle();
    }

    /** Drags the view down from its top and lets go, as a pull to refresh. */
    public void pullDown(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 400; y += 60) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, 400, 0));
        settle();
    }

    public void type(int viewId, String text) {
        ((TextView) top().findViewById(viewId)).setText(text);
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the top activity's window into target/NAME.png (needs @GraphicsMode(NATIVE)). */
    public File screenshot(String name) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void open(Intent intent) {
        Class cls = componentClass(intent);
        if (cls == null) {
            external.add(intent);
            return;
        }
        if (reuse(cls, intent)) {
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /**
     * The manifest's launch mode: singleTop hands the intent to an instance at the top, singleTask
     * to one anywhere, after finishing what stands above it; onNewIntent is delivered while paused.
     */
    private boolean reuse(Class<?> cls, Intent intent) {
        int mode;
        try {
            mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            boolean top = i == stack.size() - 1;
            if (c.get().getClass() != cls || c.get().isFinishing()
                    || mode == ActivityInfo.LAUNCH_MULTIPLE || mode == ActivityInfo.LAUNCH_SINGLE_TOP && !top) {
                continue;
            }
            for (int j = stack.size() - 1; j > i; j--) {
                ActivityController<? extends Activity> above = stack.remove(j);
                above.get().finish();
                if (j == stack.size()) {
                    above.pause();
                }
                above.stop().destroy();
            }
            if (top) {
                c.pause();
            } else {
                c.restart();
            }
            c.newIntent(intent).resume();
            return true;
        }
        return false;
    }

    /** The request code an activity start was made with (-1 for a plain start). */
    private int requestCodeOf(Intent started) {
        if (stack.isEmpty()) {
            return -1;
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        while ((r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (r.intent == started) {
                return r.requestCode;
            }
        }
        return -1;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startService(Intent intent) {
        // An action-only intent (setPackage) names its service through the manifest's intent filter.
        ResolveInfo service = intent.getComponent() == null ? app.getPackageManager().resolveService(intent, 0) : null;
        if (service != null) {
            intent.setClassName(app, service.serviceInfo.name);
        }
        Class cls = componentClass(intent);
        if (cls == null) {
            return;
        }
        for (Service s : services) {
            if (s.getClass() == cls) {
                s.onStartCommand(intent, 0, 1);
                return;
            }
        }
        services.add((Service) Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
    }

    private Class<?> componentClass(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            intent.setClassName(app, info.activityInfo.name);
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
