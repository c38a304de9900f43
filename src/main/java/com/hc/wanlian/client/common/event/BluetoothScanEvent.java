package com.hc.wanlian.client.common.event;

/**
 * Asks BluetoothBackgroundService to start a lock scan.
 */
public class BluetoothScanEvent {
}
