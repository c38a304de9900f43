package com.dh.bluelock.api;

import com.dh.bluelock.object.LEDevice;

/**
 * Results of the lock SDK, delivered on the main looper. The SDK calls the short names (a, b, n); each
 * of them hands on to the readable name, so a callback may override either.
 */
public abstract class BleCallback {

    /** a device was found by a scan */
    public void a(LEDevice device, int rssi, int type) {
        scanDeviceCallBack(device, rssi, type);
    }

    public void scanDeviceCallBack(LEDevice device, int rssi, int type) {
        onDeviceScanned(device, rssi, type);
    }

    public void onDeviceScanned(LEDevice device, int rssi, int type) {
    }

    /** the scan ended; 0 when its time ran out, otherwise an error code */
    public void a(int code) {
        onScanFinished(code);
    }

    public void onScanFinished(int code) {
    }

    /** result of an open: 0 opened, -5 Bluetooth off, -6 timeout or refused, -9 no device; the lock's id on success */
    public void a(int result, int action, String... deviceIds) {
        openCloseDeviceCallBack(result, action, deviceIds);
    }

    public void openCloseDeviceCallBack(int result, int action, String... deviceIds) {
    }

    /** connecting to a lock */
    public void b(int state) {
        bleStateCallBack(state);
    }

    /** connected to a lock */
    public void a(int status, int newState) {
        bleStateCallBack(newState);
    }

    /** disconnected from a lock */
    public void b(int status, int newState) {
        bleStateCallBack(newState);
    }

    /** connection state (BluetoothProfile.STATE_*) */
    public void bleStateCallBack(int state) {
    }

    /** result of writing cards, with the same codes as an open */
    public void n(int result) {
        onCardConfigResult(result);
    }

    public void onCardConfigResult(int result) {
    }
}
