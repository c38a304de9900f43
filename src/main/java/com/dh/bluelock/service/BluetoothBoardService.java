package com.dh.bluelock.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dh.bluelock.codec.LockCodec;

import java.util.UUID;

/**
 * The GATT connection to one lock. It connects (BoardGattCallback reconnects up to two times), finds
 * the write and notify characteristics, turns on notifications, writes the frame the host hands over,
 * and passes the lock's replies to the host's handler: what 1 connection state, 2 services ready
 * (obj: the state as text), 5 a reply as hex text. Must be created on a looper thread (its
 * BoardHandler uses that looper).
 */
public class BluetoothBoardService {

    private static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private static final UUID GENERIC_ATTRIBUTE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // time for the notification descriptor write before the frame goes out
    private static final int WRITE_DELAY_MILLIS = 300;

    private final Context context;
    private final BoardGattCallback gattCallback;
    final Handler stateHandler;
    final Handler serviceHandler;

    BluetoothGatt bluetoothGatt;
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    String deviceAddress;
    int connectionState;
    long connectedTime;
    boolean disconnectRequested;
    int retryCount;
    private boolean servicesReady;
    private String pendingFrame;

    public BluetoothBoardService(Context context, Handler stateHandler) {
        this.context = context;
        this.stateHandler = stateHandler;
        this.serviceHandler = new BoardHandler(this);
        this.gattCallback = new BoardGattCallback(this);
    }

    /** Connects to the lock at the address; the same lock is reconnected on its existing GATT client. */
    public boolean connect(String address) {
        disconnectRequested = false;
        if (bluetoothGatt != null && address.equals(deviceAddress)) {
            return bluetoothGatt.connect();
        }
        close();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        writeCharacteristic = null;
        notifyCharacteristic = null;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        servicesReady = false;
        deviceAddress = address;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = device.connectGatt(context, false, gattCallback);
        }
        return bluetoothGatt != null;
    }

    /** Writes the frame (hex text) once the services are ready. */
    public void write(String frame) {
        pendingFrame = frame;
        if (servicesReady) {
            serviceHandler.sendEmptyMessage(13);
        }
    }

    /** Ends the connection: a connected lock through a requested disconnect, otherwise at once. */
    public void disconnect() {
        if (bluetoothGatt == null) {
            return;
        }
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            disconnectRequested = true;
            bluetoothGatt.disconnect();
        } else {
            onGattDisconnected();
            resetState();
            close();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    void onGattConnected() {
        // service discovery through the handler (message 12)
        serviceHandler.sendEmptyMessage(12);
    }

    void discoverServices() {
        bluetoothGatt.discoverServices();
    }

    /** Takes the first writable and the first notifying characteristic outside the generic services. */
    void initCharacteristics() {
        if (bluetoothGatt == null) {
            return;
        }
        for (BluetoothGattService service : bluetoothGatt.getServices()) {
            if (GENERIC_ACCESS.equals(service.getUuid()) || GENERIC_ATTRIBUTE.equals(service.getUuid())) {
                continue;
            }
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    writeCharacteristic = characteristic;
                }
                if (notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notifyCharacteristic = characteristic;
                }
            }
        }
    }

    /** Turns on the lock's notifications, then writes the waiting frame (message 13). */
    void onServicesReady() {
        if (notifyCharacteristic != null) {
            bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }
        servicesReady = true;
        serviceHandler.sendEmptyMessageDelayed(13, WRITE_DELAY_MILLIS);
    }

    void handleDelayedTask() {
        if (pendingFrame == null || writeCharacteristic == null || bluetoothGatt == null) {
            return;
        }
        writeCharacteristic.setValue(hexToBytes(pendingFrame));
        pendingFrame = null;
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /** A value from the lock goes to the handler as hex text (message 5). */
    void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (value == null) {
            return;
        }
        Message message = serviceHandler.obtainMessage(5, LockCodec.toHex(value));
        serviceHandler.sendMessage(message);
    }

    void sendMessageToHost(String text) {
        stateHandler.sendMessage(stateHandler.obtainMessage(5, text));
    }

    /** BluetoothGatt.refresh(), hidden in the SDK, clears the cached services. */
    boolean refreshDeviceCache() {
        try {
            return (Boolean) BluetoothGatt.class.getMethod("refresh").invoke(bluetoothGatt);
        } catch (Exception e) {
            LockCodec.logDebug("refresh failed: " + e);
            return false;
        }
    }

    void onGattDisconnected() {
        pendingFrame = null;
        serviceHandler.removeMessages(12);
        serviceHandler.removeMessages(13);
    }

    void resetState() {
        writeCharacteristic = null;
        notifyCharacteristic = null;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        retryCount = 0;
        disconnectRequested = false;
        servicesReady = false;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
