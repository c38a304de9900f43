/*
 * Runs lock commands over BLE, one at a time. startLeScan fills foundDevices from adverts.
 * startOperation picks a target (the given device, or the strongest one found), builds a frame
 * through LockCodec and hands it to BluetoothBoardService before connecting. The board's messages
 * come back through handler to onConnectionState and onReply. A command stays current until
 * finishOperation, which runs on a reply, a dropped connection or the timeout; commands that
 * arrive meanwhile wait in queued and run in order. The public scan and command methods pass their
 * work to the main looper through runOnMain, and results reach the callbacks through handler
 * posts.
 */
package com.dh.bluelock.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dh.bluelock.api.BleCallback;
import com.dh.bluelock.api.BleCommander;
import com.dh.bluelock.api.BlueLockScanner;
import com.dh.bluelock.codec.LockCodec;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.service.BluetoothBoardService;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lock manager: Bluetooth set-up, BLE scans, and the open and card commands, sent over a GATT
 * connection (BluetoothBoardService) as frames built by LockCodec. Results go to the registered
 * callbacks on the main looper. One shared instance.
 */
public class BleScanner implements BlueLockScanner, BleCommander {

    /**
     * Result codes shared by scan ends, opens and card writes. A nonzero status from the lock is
     * passed on as it is, so results are not limited to these values.
     */
    private static final int RESULT_OK = 0;
    private static final int ERROR_NO_BLUETOOTH = -1;
    private static final int ERROR_FRAME = -2; // the frame could not be built
    private static final int ERROR_BLUETOOTH_OFF = -5;
    private static final int ERROR_TIMEOUT = -6;
    private static final int ERROR_NO_DEVICE = -9;

    private static final int SCAN_DEVICES_MILLIS = 10000; // length of a scanDevices scan
    private static final int COMMAND_TIMEOUT_MILLIS = 5000; // from connecting to the lock's reply

    /**
     * Any mode other than 1 and 4 scans for all devices.
     */
    private static final int MODE_GIVEN_DEVICES = 1;
    private static final int MODE_STOP = 4;

    /**
     * operation holds one of these; OP_NONE means no command is running and a new one can start at
     * once.
     */
    private static final int OP_NONE = 0;
    private static final int OP_OPEN = 1;
    private static final int OP_CARDS = 2;

    private static final int APPLE_COMPANY_ID = 0x004C; // iBeacon adverts are Apple manufacturer data 02 15 ...

    /**
     * Created lazily under the class lock by getInstance and dropped by releaseInstance.
     */
    private static BleScanner instance;

    private final Context context;
    private final List<BleCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Main-looper handler that receives the board service's messages, since it is passed to
     * BluetoothBoardService. It also carries this class's timers and posts, so scan end, timeout
     * and deliveries run in order on one thread. Message 2 (services ready) falls to default and
     * is ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // connection state from the board service
                    // The board sends the state as text, so "2" becomes
                    // BluetoothProfile.STATE_CONNECTED.
                    onConnectionState(Integer.parseInt((String) msg.obj));
                    break;
                case 5: // the lock's reply as hex text
                    onReply((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private BluetoothAdapter adapter;

    // scan state
    private ScanCallback leScanCallback;
    /**
     * null accepts any device; a list keeps only devices whose advertised name equals a listed
     * deviceId.
     */
    private List<LEDevice> wantedDevices;
    private boolean includeIBeacon;
    /**
     * Keyed by address, so repeated adverts from one lock replace its entry with the latest RSSI;
     * cleared at each scan start and read by strongestFound.
     */
    private final Map<String, LEDevice> foundDevices = new HashMap<>();
    /**
     * Posted with the scan length. stopLeScan removes it, so a scan that is stopped or restarted
     * early reports no end of its own.
     */
    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            stopLeScan();
            for (BleCallback callback : callbacks) {
                callback.onScanFinished(RESULT_OK);
            }
        }
    };

    // command state
    private BluetoothBoardService board;
    private int operation = OP_NONE;
    /**
     * The id the frame was built with; it is passed to the open callback only on success.
     */
    private String operationDeviceId;
    /**
     * Commands that came in while another was running, each a Runnable that calls startOperation
     * again; runNext posts the head after each finish.
     */
    private final LinkedList<Runnable> queued = new LinkedList<>();
    /**
     * Ends the current command as -6 when no reply came in time.
     */
    private final Runnable commandTimeout = new Runnable() {
        @Override
        public void run() {
            finishOperation(ERROR_TIMEOUT);
        }
    };

    protected BleScanner(Context context) {
        // The application context is kept, so the shared instance does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized BleScanner getInstance(Context context) {
        if (instance == null) {
            instance = new BleScanner(context);
        }
        return instance;
    }

    /** Releases the shared instance; the next getInstance makes a new one. */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            // release posts its work when called off the main thread, while the field is cleared
            // at once, so a following getInstance already gets a new object.
            instance.release();
            instance = null;
        }
    }

    @Override
    public int bleInit(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Stored in the field that startLeScan and stopLeScan use afterwards.
        adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return ERROR_NO_BLUETOOTH;
        }
        if (!adapter.isEnabled()) {
            return ERROR_BLUETOOTH_OFF;
        }
        return RESULT_OK;
    }

    @Override
    public void registerCallback(BleCallback callback) {
        // Duplicates are ignored; the copy-on-write list lets a callback unregister during a
        // dispatch loop.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(BleCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void scanDevices(final int mode, final List<LEDevice> devices, boolean flag) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mode == MODE_STOP) {
                    stopLeScan();
                } else {
                    // Mode 1 passes the list as the filter; any other mode scans all devices for
                    // SCAN_DEVICES_MILLIS.
                    startLeScan(mode == MODE_GIVEN_DEVICES ? devices : null, SCAN_DEVICES_MILLIS, false);
                }
            }
        });
    }

    /** Scans all devices for the given time, then reports the scan end. */
    @Override
    public void startScan(int scanMillis) {
        startScan(scanMillis, false);
    }

    /** Scans all devices for the given time; iBeacon adverts are reported only when asked for. */
    public void startScan(final int scanMillis, final boolean includeIBeacon) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                startLeScan(null, scanMillis, includeIBeacon);
            }
        });
    }

    @Override
    public void release() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                stopLeScan();
                handler.removeCallbacks(commandTimeout);
                queued.clear();
                operation = OP_NONE;
                if (board != null) {
                    board.disconnect();
                    board.close();
                }
            }
        });
    }

    @Override
    public void openCloseDevice(final LEDevice device, final String deviceId, final String pwd) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                startOperation(OP_OPEN, device, deviceId, pwd, 0, null, null);
            }
        });
    }

    @Override
    public void configCards(final LEDevice device, final String deviceId, final String pwd, final int type,
                            final List<String> codes, final List<Date> validUntil) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                startOperation(OP_CARDS, device, deviceId, pwd, type, codes, validUntil);
            }
        });
    }

    /** The visitor code for a lock, valid for the given minutes from now. */
    public String generateCode(String deviceId, String pwd, int minutes) {
        return LockCodec.generateCode(deviceId, pwd, minutes);
    }

    // ---------------------------------------------------------------- scanning

    private void startLeScan(List<LEDevice> wanted, int scanMillis, boolean withIBeacon) {
        // Stopping first drops any earlier scan and its end timer, so only one scan runs and a
        // restart resets the time.
        stopLeScan();
        // Bluetooth is checked again on each scan, so a disabled adapter ends the scan at once
        // through onScanFinished with -5 or -1.
        int state = bleInit(context);
        if (state != RESULT_OK) {
            dispatchScanEnd(state);
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // The adapter gives no LE scanner while Bluetooth is off.
        if (scanner == null) {
            dispatchScanEnd(ERROR_BLUETOOTH_OFF);
            return;
        }
        wantedDevices = wanted;
        includeIBeacon = withIBeacon;
        foundDevices.clear();
        leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results from a callback that was stopped or replaced by a later scan are dropped
                // by comparing it with the current leScanCallback.
                if (leScanCallback == this) {
                    onScanned(callbackType, result);
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    // Batched results go through the same identity check and filter as single
                    // ones.
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                if (leScanCallback == this) {
                    stopLeScan();
                    dispatchScanEnd(errorCode);
                }
            }
        };
        // When the timer fires, scanEnd stops the scan and reports 0.
        handler.postDelayed(scanEnd, scanMillis);
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // A null filter list scans everything; name filtering happens in onScanned.
        scanner.startScan(null, settings, leScanCallback);
    }

    /** Stops a running scan without reporting its end. */
    private void stopLeScan() {
        handler.removeCallbacks(scanEnd);
        if (leScanCallback == null) {
            return;
        }
        // The field is cleared before stopping, so results still arriving for this callback fail
        // the identity check.
        ScanCallback callback = leScanCallback;
        leScanCallback = null;
        // With Bluetooth off there is no scanner to stop, so only the field is cleared.
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(callback);
        }
    }

    private void onScanned(int callbackType, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        // Unless iBeacons were asked for, an advert whose Apple data starts 02 15 is skipped
        // before any device is made.
        if (!includeIBeacon && record != null) {
            byte[] apple = record.getManufacturerSpecificData(APPLE_COMPANY_ID);
            if (apple != null && apple.length >= 2 && apple[0] == 0x02 && apple[1] == 0x15) {
                return;
            }
        }
        BluetoothDevice bluetoothDevice = result.getDevice();
        // a lock advertises its id as its name
        String name = record == null ? null : record.getDeviceName();
        // Falls back to the name the system holds for the device when the advert carries none.
        if (name == null) {
            name = bluetoothDevice.getName();
        }
        LEDevice device = new LEDevice(name, bluetoothDevice.getAddress());
        device.setDeviceId(name);
        device.setRssi(result.getRssi());
        // With a wanted list, the device takes the matching entry's password, so a later open with
        // a null password can use it.
        if (wantedDevices != null) {
            LEDevice wanted = null;
            for (LEDevice candidate : wantedDevices) {
                if (name != null && name.equals(candidate.getDeviceId())) {
                    wanted = candidate;
                    break;
                }
            }
            if (wanted == null) {
                return;
            }
            device.setDevicePwd(wanted.getDevicePwd());
        }
        foundDevices.put(device.getAddress(), device);
        final LEDevice found = device;
        final int rssi = result.getRssi();
        final int type = callbackType;
        // Posted to the main looper, so scanDeviceCallBack runs there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleCallback callback : callbacks) {
                    callback.scanDeviceCallBack(found, rssi, type);
                }
            }
        });
    }

    private void dispatchScanEnd(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleCallback callback : callbacks) {
                    callback.onScanFinished(code);
                }
            }
        });
    }

    /**
     * The highest RSSI wins, so -50 beats -70; on equal values the first one in HashMap order
     * stays; null when nothing was found.
     */
    private LEDevice strongestFound() {
        LEDevice strongest = null;
        for (LEDevice device : foundDevices.values()) {
            if (strongest == null || device.getRssi() > strongest.getRssi()) {
                strongest = device;
            }
        }
        return strongest;
    }

    // ---------------------------------------------------------------- commands

    private void startOperation(final int kind, final LEDevice device, final String deviceId, final String pwd,
                                final int type, final List<String> codes, final List<Date> validUntil) {
        // A command that arrives while one is running is queued with all its arguments.
        if (operation != OP_NONE) {
            // one lock at a time: run it when the current command has finished
            queued.add(new Runnable() {
                @Override
                public void run() {
                    startOperation(kind, device, deviceId, pwd, type, codes, validUntil);
                }
            });
            return;
        }
        // Each failure before connecting reports once and calls runNext, so queued commands still
        // run.
        int state = bleInit(context);
        if (state != RESULT_OK) {
            deliver(kind, state, null);
            runNext();
            return;
        }
        // Null arguments fall back to the target: a null device uses the strongest scan result,
        // and a null id or password uses that device's own.
        LEDevice target = device != null ? device : strongestFound();
        if (target == null) {
            deliver(kind, ERROR_NO_DEVICE, null);
            runNext();
            return;
        }
        String id = deviceId != null ? deviceId : target.getDeviceId();
        String password = pwd != null ? pwd : target.getDevicePwd();
        String frame;
        try {
            if (kind == OP_OPEN) {
                frame = LockCodec.buildKeyedFrame(id, password);
            } else {
                frame = LockCodec.buildRecordFrame(id, password, type, codes, validUntil);
            }
        } catch (RuntimeException e) {
            LockCodec.logDebug("frame not built: " + e);
            deliver(kind, ERROR_FRAME, null);
            runNext();
            return;
        }
        // The scan is stopped before connecting, but found devices are kept for later fallbacks.
        stopLeScan();
        operation = kind;
        operationDeviceId = id;
        // One board is created lazily and reused for later commands.
        if (board == null) {
            board = new BluetoothBoardService(context, handler);
        }
        for (BleCallback callback : callbacks) {
            callback.onConnecting(BluetoothProfile.STATE_CONNECTING);
        }
        // The timeout is armed before writing and connecting, so it covers connection, service
        // discovery and the lock's reply.
        handler.postDelayed(commandTimeout, COMMAND_TIMEOUT_MILLIS);
        // The frame is handed over before connecting; the board holds it until its services are
        // ready and then writes it.
        board.write(frame);
        board.connect(target.getAddress());
    }

    private void onConnectionState(int state) {
        // A connection only notifies the callbacks; the command keeps waiting for the reply.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            for (BleCallback callback : callbacks) {
                callback.onConnectDevice(0, state);
            }
            return;
        }
        for (BleCallback callback : callbacks) {
            callback.onDisconnectDevice(0, state);
        }
        // After finishOperation has reset operation, the disconnect it causes still reaches the
        // callbacks but ends nothing.
        if (operation != OP_NONE) {
            // the lock dropped the connection before it replied
            finishOperation(ERROR_TIMEOUT);
        }
    }

    /** The reply's status byte (hex 4..6, LockCodec.parseStatusCode): 0 done, anything else is the error. */
    private void onReply(String reply) {
        // Replies that arrive with no command running are ignored.
        if (operation == OP_NONE) {
            return;
        }
        int status;
        try {
            status = LockCodec.parseStatusCode(reply);
        } catch (NumberFormatException e) {
            // The command keeps waiting for a later reply or the timeout.
            return; // not a reply
        }
        finishOperation(status);
    }

    private void finishOperation(int result) {
        // Only the first ending counts, so a reply followed by the disconnect it causes, or a
        // timeout after a reply, does nothing more.
        if (operation == OP_NONE) {
            return;
        }
        handler.removeCallbacks(commandTimeout);
        int kind = operation;
        // Cleared before delivering and disconnecting, so state messages caused by the disconnect
        // cannot finish the command a second time.
        operation = OP_NONE;
        // Only a result of 0 carries the lock id, so a successful open calls
        // openCloseDeviceCallBack(0, 0, id) and a failure gets no ids.
        deliver(kind, result, result == RESULT_OK ? operationDeviceId : null);
        board.disconnect();
        board.close();
        runNext();
    }

    private void runNext() {
        if (queued.isEmpty()) {
            return;
        }
        final Runnable next = queued.removeFirst();
        // Posted rather than run, so the next command starts in a later handler message, after
        // this board has been closed.
        handler.post(next);
    }

    private void deliver(final int kind, final int result, String deviceId) {
        // The varargs array is empty rather than null when there is no id.
        final String[] deviceIds = deviceId == null ? new String[0] : new String[]{deviceId};
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleCallback callback : callbacks) {
                    // The command kind picks the callback; a card write gets only the result code.
                    if (kind == OP_OPEN) {
                        callback.openCloseDeviceCallBack(result, 0, deviceIds);
                    } else {
                        callback.onCardConfigResult(result);
                    }
                }
            }
        });
    }

    private void runOnMain(Runnable task) {
        // Runs the task at once on the main thread and posts it from any other thread, so scan and
        // command state is changed on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
