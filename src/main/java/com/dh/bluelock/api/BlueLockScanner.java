package com.dh.bluelock.api;

import android.content.Context;

import com.dh.bluelock.object.LEDevice;

import java.util.List;

/**
 * Bluetooth set-up and scanning of the lock SDK.
 */
public interface BlueLockScanner {

    /** 0 ready, -5 Bluetooth is off, -1 no Bluetooth on this device */
    int bleInit(Context context);

    /** mode 1 scans for the given devices, 2 for all devices, 4 stops the scan */
    void scanDevices(int mode, List<LEDevice> devices, boolean flag);

    /** stops the scan and drops the connection */
    void release();

    /** scans all devices for the given milliseconds */
    void startScan(int scanMillis);

    void registerCallback(BleCallback callback);

    void unregisterCallback(BleCallback callback);
}
