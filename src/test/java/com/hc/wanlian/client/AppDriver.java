package com.hc.wanlian.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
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
 * starts brought up in turn, finished activities taken down and the one below resumed.
 */
public final class AppDriver {

    /** The port of app_host, where the backend stand-in listens. */
    public static final int PORT = android.net.Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_host)).getPort();
    /** The account seeded in stubs/backend/seed.json. */
    public static final String ACCOUNT = "test", PASSWORD = "123456";
    private static BackendServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    /** Intents for other apps (dialler, installer, share…), which no activity here answers. */
    public final List<Intent> external = new ArrayList<>();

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

    /** From the launcher, logs in with the backend's seeded account and waits for home. */
    public com.hc.wanlian.client.activity.MainFrameActivity home() {
        launch();
        top(com.hc.wanlian.client.activity.LoginActivity.class);
        type(R.id.enter_et_tel, ACCOUNT);
        type(R.id.enter_et_password, PASSWORD);
        click(R.id.enter_bt_enter);
        return top(com.hc.wanlian.client.activity.MainFrameActivity.class);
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
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                open(next);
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
                        stack.get(stack.size() - 1).restart().resume();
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
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startService(Intent intent) {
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
