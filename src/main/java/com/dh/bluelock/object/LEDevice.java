package com.dh.bluelock.object;

import java.io.Serializable;

/**
 * A lock found by a BLE scan: advertised name, address (MAC), lock id, password and signal strength.
 * The obfuscated names (a, b, c, d, g) are the same members under the names part of the app uses.
 */
public class LEDevice implements Serializable {

    private String name;
    private String address;
    private String deviceId;
    private String devicePwd;
    private int rssi;

    public LEDevice() {
    }

    public LEDevice(String name, String address) {
        this.name = name;
        this.address = address;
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

    /** device name */
    public String a() {
        return name;
    }

    /** setDeviceId */
    public void a(String deviceId) {
        setDeviceId(deviceId);
    }

    /** setDevicePwd */
    public void b(String devicePwd) {
        setDevicePwd(devicePwd);
    }

    /** setRssi */
    public void a(int rssi) {
        setRssi(rssi);
    }

    /** getDeviceId */
    public String c() {
        return getDeviceId();
    }

    /** address (MAC) */
    public String d() {
        return getAddress();
    }

    /** getRssi */
    public int g() {
        return getRssi();
    }

    @Override
    public String toString() {
        return "LEDevice{name=" + name + ", address=" + address + ", deviceId=" + deviceId + ", rssi=" + rssi + "}";
    }
}
