/*
 * Holds one scan result as a plain data object. Name and address are set at construction, and
 * BleScanner fills in the id, password and RSSI afterwards.
 */
package com.dh.bluelock.object;

import java.io.Serializable;

/**
 * A lock found by a BLE scan: advertised name, address (MAC), lock id, password and signal strength.
 */
public class LEDevice implements Serializable {

    private String name;
    private String address;
    private String deviceId;
    /**
     * Copied from the wanted-list entry when a scan is filtered; used by an open that passes a
     * null password.
     */
    private String devicePwd;
    private int rssi;

    public LEDevice() {
    }

    public LEDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        // The password is left out of this text.
        return "LEDevice{name=" + name + ", address=" + address + ", deviceId=" + deviceId + ", rssi=" + rssi + "}";
    }
}
