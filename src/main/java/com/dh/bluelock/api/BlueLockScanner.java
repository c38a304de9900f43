package com.dh.bluelock.api;

import android.content.Context;

import com.dh.bluelock.object.LEDevice;

import java.util.List;

/**
 * Bluetooth set-up and scanning of the lock SDK (com.dh.bluelock.c.b is the same interface).
 */
public interface BlueLockScanner {

    /** 0 ready, -5 Bluetooth is off, -1 no Bluetooth on this device */
    int bleInit(Context context);

    /** mode 1 scans for the given devices, 2 for all devices, 4 stops the scan */
    void scanDevices(int mode, List<LEDevice> devices, boolean flag);

    /** stops the scan and drops the connection */
    void release();

    /** scanDevices */
    void a(int mode, List<LEDevice> devices, boolean flag);

    /** release */
    void a();

    /** scans all devices for the given milliseconds */
    void a(int scanMillis);

    /** registers a callback */
    void a(BleCallback callback);

    /** unregisters a callback */
    void b(BleCallback callback);
}
