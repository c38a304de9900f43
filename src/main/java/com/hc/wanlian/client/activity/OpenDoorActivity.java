/*
 * Opens the user's Bluetooth door locks. Setup rebuilds the BLE scanner singleton and turns each
 * stored Realm Device into an LEDevice. openDoor checks Bluetooth, the device list and a 2-second
 * cooldown, shows a looping loading gif, and sends the open command on a background thread after a
 * computed delay. OpenDoorCallback receives the result, stores a DeviceLog for each known device
 * id, shows a success or failure gif with a toast, posts events and returns to the main frame
 * after 1 second. A 10-second timer in onCreate and onNewIntent shows failure and exits if
 * openFinished is still false. Callback registration follows onResume and onPause.
 */
package com.hc.wanlian.client.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dh.bluelock.api.BleCallback;
import com.dh.bluelock.api.BleCommander;
import com.dh.bluelock.api.BlueLockScanner;
import com.dh.bluelock.core.BleScanner;
import com.dh.bluelock.object.LEDevice;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.entity.DeviceLog;
import com.hc.wanlian.client.common.event.DoorOpenedEvent;
import com.hc.wanlian.client.common.event.OpenDoorTimeoutEvent;
import com.hc.wanlian.client.common.utils.CommonUtil;
import com.hc.wanlian.client.common.utils.SoundPlayer;

import io.realm.Realm;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class OpenDoorActivity extends MyActivity {

    private static final String logTag = OpenDoorActivity.class.getSimpleName();
    /**
     * Created in onCreate on the main thread. Every gif swap, delayed open and exit goes through
     * it, and onDestroy drops all of its pending work.
     */
    private Handler handler;
    private OpenDoorCallback bleCallback;
    private BlueLockScanner bleController;
    /**
     * Keeps openDoor and onResume from registering the same callback twice. onPause resets it.
     */
    private boolean callbackRegistered = false;
    /**
     * Stays true for 2000 ms after initData. An openDoor call in that window waits 2000 ms longer
     * before sending the open command.
     */
    private boolean initDelayed = false;
    private boolean bluetoothOn = false;
    private boolean doorOpening = false;
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON:
                            if (OpenDoorActivity.this.bluetoothOn = true) {
                                OpenDoorActivity.this.bluetoothOn = false;
                            }
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilt by loadDevices. When it is empty, openDoor shows a toast and exits.
     */
    private List<LEDevice> devices;

    /**
     * Bound by ButterKnife in initViews. The same view shows the loading, success and failure
     * gifs.
     */
    @BindView(R.id.main_opendoor_success)
    GifImageView mOpendoorSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handler is created before super.onCreate. openDoor, called right after, needs the
        // bleController and devices that initData sets, so setup has already run by then.
        checkNetworkOnResume = false;
        handler = new Handler();
        super.onCreate(savedInstanceState);
        // initData has just set initDelayed, so here the command waits 2000 + 200 = 2200 ms.
        openDoor(false, true);
        // The 10-second limit covers both the command delay and the lock's reply. After a result,
        // openFinished is true and this runnable does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!openFinished) {
                    showStatusGif("opendoor_failed.gif", R.drawable.opendoor_failed, 1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetStatus();
                            exitActivity();
                        }
                    }, 1000);
                }
            }
        }, 10000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new request gets a fresh scanner instance and the device list currently stored in
        // Realm before opening, with only the 2000 ms init wait (when still in that window) added
        // to the delay.
        resetBleController();
        loadDevices();
        openDoor(false, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!openFinished) {
                    showStatusGif("opendoor_failed.gif", R.drawable.opendoor_failed, 1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetStatus();
                            exitActivity();
                        }
                    }, 1000);
                }
            }
        }, 10000);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_open_door);
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The controller and devices must exist before openDoor runs, because both of its checks
        // use them.
        resetBleController();
        loadDevices();
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, intentFilter);
        // The 2000 ms window starts here. The posted runnable ends it.
        initDelayed = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDelayed = false;
            }
        }, 2000);
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Each call also creates a new callback object. The singleton is released first, so
     * getInstance returns an instance bound to this activity. A release failure is printed and
     * otherwise ignored.
     */
    private void resetBleController() {
        bleCallback = new OpenDoorActivity.OpenDoorCallback();
        try {
            BleScanner.releaseInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bleController = BleScanner.getInstance(OpenDoorActivity.this);
        // The return code is not checked here. ensureBluetoothReady and openDoor call bleInit
        // again and act on its result.
        bleController.bleInit(OpenDoorActivity.this);
    }

    /**
     * autoHide and preciseScan only lengthen the delay, by 200 ms each. For example, both true
     * inside the init window give 2000 + 200 + 200 = 2400 ms.
     */
    private void openDoor(boolean autoHide, boolean preciseScan) {
        ensureBluetoothReady();
        // a failed init has already closed the screen
        if (isFinishing()) {
            return;
        }
        // 回调
        if (!callbackRegistered) {
            // The callback must be registered before the command is sent, or the result would not
            // reach this screen.
            bleController.registerCallback(bleCallback);
            callbackRegistered = true;
        }
        int controllerInitDelay = 0;
        if (initDelayed) {
            controllerInitDelay += 2000;
        }
        if (autoHide) {
            controllerInitDelay += 200;
        }
        if (preciseScan) {
            controllerInitDelay += 200;
        }

        int openDoorInitResult = bleController.bleInit(OpenDoorActivity.this);
        // -5 is the Bluetooth-off code also handled in ensureBluetoothReady. If enable() returns
        // true, the open continues. Otherwise only a toast is shown and the screen stays.
        if (-5 == openDoorInitResult) {
            if (!BluetoothAdapter.getDefaultAdapter().enable()) {
                Toast.makeText(OpenDoorActivity.this, "蓝牙打开失败。", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (openDoorInitResult != 0) {
            // Any other nonzero code is shown in the toast and closes the screen.
            Toast.makeText(OpenDoorActivity.this, "bleInit" + openDoorInitResult, Toast.LENGTH_LONG).show();
            exitActivity();
            return;
        }
        if (devices.size() == 0) {
            Toast.makeText(OpenDoorActivity.this, "没有您所属的门禁设备。", Toast.LENGTH_LONG).show();
            exitActivity();
            return;
        } else {
            // lastOpenTimeMillis is set on a successful open. A retry within 2000 ms, for example
            // 1500 ms later, is refused and exits. Otherwise the mark is cleared.
            if (BaseApplication.getInstance().lastOpenTimeMillis != 0 && System.currentTimeMillis() - BaseApplication.getInstance().lastOpenTimeMillis < 2000) {
                Toast.makeText(OpenDoorActivity.this, "连接中，请稍后重试。", Toast.LENGTH_SHORT).show();
                exitActivity();
                return;
            } else {
                BaseApplication.getInstance().lastOpenTimeMillis = 0;
            }
        }

        // 显示开门状态界面
        showStatusGif("opendoor_loading.gif", R.drawable.opendoor_loading, 0);
        // The open command runs on a new thread after the delay, so the BLE call is not made on
        // handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((BleCommander) bleController).openCloseDevice(null, null, null);
                    }
                }).start();
            }
        }, controllerInitDelay);
        doorOpening = true;
    }

    /**
     * Called before every exit and in onDestroy, so neither the gif view nor the sound outlives
     * the attempt.
     */
    private void resetStatus() {
        mOpendoorSuccess.setVisibility(View.GONE);
        SoundPlayer.stop();
    }

    /**
     * Set only by the result callback. The timeout runnables read it to decide whether to show
     * failure.
     */
    private boolean openFinished = false;

    /**
     * Only handleOpenDoorResult runs on the caller's thread. The view and drawable swap is posted to
     * handler, so this can be called from the BLE callback. The previous drawable is stopped
     * before it is replaced.
     */
    private void showStatusGif(final String unusedAssetName, final int gifResourceId, final int iterations) {
        handleOpenDoorResult(gifResourceId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mOpendoorSuccess.setVisibility(View.VISIBLE);
                    if (loadingGif != null) {
                        loadingGif.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    loadingGif = new GifDrawable(getResources(), gifResourceId);
                    mOpendoorSuccess.setImageDrawable(loadingGif);
                    if (iterations == 0) {
                        // Any other iterations value keeps the gif file's own loop count.
                        loadingGif.setLoopCount(65535);
                    }
                    loadingGif.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Thread worker = null;

    /**
     * Every stored Device becomes an LEDevice with its id and password, and each starts with rssi
     * -100.
     */
    private void loadDevices() {
        RealmResults<Device> all = realm.where(Device.class).findAll();
        devices = new ArrayList<>();
        for (Device device : all) {
            LEDevice lockDevice = new LEDevice();
            lockDevice.setDeviceId(device.getDeviceId());
            lockDevice.setDevicePwd(device.getDevicePwd());
            lockDevice.setRssi(-100);
            devices.add(lockDevice);
        }
    }


    /**
     * On -5 the system enable-Bluetooth dialog is started and openDoor goes on. Any other nonzero
     * code finishes the screen, which the isFinishing check in openDoor then catches. A scan is
     * started only when code 0 comes with at least one device.
     */
    private void ensureBluetoothReady() {
        int bleInitResult = bleController.bleInit(OpenDoorActivity.this);
        if (-5 == bleInitResult) {// 如果是没有打开蓝牙的错误
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else if (bleInitResult != 0) {
            exitActivity();
        } else if (devices.size() > 0) {
            bleController.scanDevices(1, devices, false);
        }
    }

    /**
     * Returns to the main frame before finishing, so every exit path lands on the same screen.
     */
    private void exitActivity() {
        CommonUtil.getInstance().reopenMainFrame(OpenDoorActivity.this);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, results arriving while paused are not delivered to this screen. onResume
        // registers the callback again.
        bleController.unregisterCallback(bleCallback);
        callbackRegistered = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!callbackRegistered) {
            bleController.registerCallback(bleCallback);
            callbackRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Scanning is stopped before the controller is released.
        bleController.scanDevices(4, null, true);
        bleController.release();
        super.onDestroy();
        // Drops every pending runnable, including the 10-second timeout and an open command that
        // has not started yet.
        handler.removeCallbacksAndMessages(null);
        resetStatus();
        unregisterReceiver(bluetoothStateReceiver);
    }

    /**
     * The BLE library calls these methods. Only the open result triggers any action.
     */
    class OpenDoorCallback extends BleCallback {

        @Override
        public void bleStateCallBack(int bleState) {
        }

        @Override
        public void scanDeviceCallBack(LEDevice device, int rssi, int type) {
            Log.d(logTag, device.toString());
        }

        @Override
        public void openCloseDeviceCallBack(int result, int action, final String... deviceIds) {
            Log.d(logTag, " =============openCloseDeviceCallBack result: " + result);
            if (deviceIds != null && deviceIds.length > 0) {
                Log.d(logTag, " ============device Id: " + deviceIds[0]);
                // One timestamp is shared by all logs from this result. For example, 1234567 ms
                // gives id "1_1234567_<deviceId>" and createTime "1234" in seconds.
                final long timePoint = System.currentTimeMillis();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (String deviceId : deviceIds) {
                            Device device = realm.where(Device.class).equalTo("deviceId", deviceId).findFirst();
                            // a device id with no stored device gets no log
                            if (device == null) {
                                continue;
                            }
                            DeviceLog deviceLog = new DeviceLog();
                            deviceLog.setId("1_" + timePoint + "_" + deviceId);
                            deviceLog.setMac(device.getMac());
                            deviceLog.setType("1");
                            deviceLog.setCreateTime(String.valueOf(timePoint / 1000));
                            deviceLog.setAppCreateTime(timePoint);
                            // Marked for upload. appCreateTime keeps the millisecond value.
                            deviceLog.setWaitUpload(true);
                            realm.copyToRealm(deviceLog);
                        }
                    }
                });
            }

            if (result == 0) {
                // Starts the 2000 ms cooldown that openDoor checks.
                BaseApplication.getInstance().lastOpenTimeMillis = System.currentTimeMillis();
                showStatusGif("opendoor_success.gif", R.drawable.opendoor_success, 1);
                // Sticky, so a subscriber that registers after this screen closes still receives
                // it.
                EventBus.getDefault().postSticky(new DoorOpenedEvent());
            } else {
                showStatusGif("opendoor_failed.gif", R.drawable.opendoor_failed, 1);
                if (-9 == result) {
                    Toast.makeText(OpenDoorActivity.this, "没有扫描到门禁设备！", Toast.LENGTH_LONG).show();
                } else if (-6 == result) {
                    Toast.makeText(OpenDoorActivity.this, "开门超时请验证密码是否正确", Toast.LENGTH_LONG).show();
                    // Only the -6 result posts OpenDoorTimeoutEvent. -9 and other codes only show
                    // a toast.
                    EventBus.getDefault().post(new OpenDoorTimeoutEvent());
                } else {
                    Toast.makeText(OpenDoorActivity.this, "开门失败，错误代码是: " + result, Toast.LENGTH_LONG).show();
                }
            }
            // Set after both success and failure, so the 10-second timer does not show failure
            // again.
            openFinished = true;
            // The 1000 ms wait lets the result gif play before leaving.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetStatus();
                    exitActivity();
                }
            }, 1000);
        }

    }

}
