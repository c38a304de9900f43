/*
 * Launches the app as a fresh install through the manifest's launcher entry and checks that it
 * reaches the login screen within five seconds, with the data-sync and Bluetooth background
 * services already started, then saves the window to target/start.png.
 */
package com.hc.wanlian.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hc.wanlian.client.activity.LoginActivity;
import com.hc.wanlian.client.common.MyApplication;
import com.hc.wanlian.client.service.AsyncDataService;
import com.hc.wanlian.client.service.BluetoothBackgroundService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: launcher to the login screen of a fresh install, screenshot in target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Cancels this test's HTTP calls so that a late answer cannot reach the main looper while the
     * next test sets up.
     */
    @After
    public void endRequests() throws InterruptedException {
        AppDriver.endRequests();
    }

    @Test
    public void freshInstallStartsServicesAndReachesLogin() throws Exception {
        // Built first so that its constructor clears what earlier tests left behind before the app
        // starts.
        AppDriver driver = new AppDriver();
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        driver.launch();
        assertTrue(driver.waitFor(() -> driver.top() instanceof LoginActivity, 5000));
        assertTrue(driver.services.stream().anyMatch(s -> s instanceof AsyncDataService));
        assertTrue(driver.services.stream().anyMatch(s -> s instanceof BluetoothBackgroundService));
        // Drawing the window needs the NATIVE graphics mode set on the class.
        driver.screenshot("start");
    }
}
