package com.dh.bluelock.api;

import com.dh.bluelock.object.LEDevice;

/**
 * Results of the lock SDK, delivered on the main looper. A callback overrides the results it wants.
 */
public abstract class BleCallback {

    /** a device was found by a scan */
    public void scanDeviceCallBack(LEDevice device, int rssi, int type) {
    }

    /** the scan ended; 0 when its time ran out, otherwise an error code */
    public void onScanFinished(int code) {
    }

    /** result of an open: 0 opened, -5 Bluetooth off, -6 timeout or refused, -9 no device; the lock's id on success */
    public void openCloseDeviceCallBack(int result, int action, String... deviceIds) {
    }

    /** connecting to a lock */
    public void onConnecting(int state) {
        bleStateCallBack(state);
    }

    /** connected to a lock */
    public void onConnectDevice(int status, int newState) {
        bleStateCallBack(newState);
    }

    /** disconnected from a lock */
    public void onDisconnectDevice(int status, int newState) {
        bleStateCallBack(newState);
    }

    /** connection state (BluetoothProfile.STATE_*) */
    public void bleStateCallBack(int state) {
    }

    /** result of writing cards, with the same codes as an open */
    public void onCardConfigResult(int result) {
    }
}
