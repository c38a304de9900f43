/*
 * Describes a gate device as a Realm-persisted entity that Jackson maps from JSON. Alongside its
 * identifier, MAC address, direction and password, it carries store, project and location details.
 * Every accessor returns the stored value unchanged except getDevicePwd, which substitutes a fixed
 * default when no password is stored.
 */
package com.hc.wanlian.client.common.entity;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;

import java.io.Serializable;

public class Device extends RealmObject implements Serializable {
    private String id;

    @JsonProperty("gate_name")
    private String gateName;

    @JsonProperty("store_id")
    private String storeId;

    @JsonProperty("store_name")
    private String storeName;

    @JsonProperty("device_id")
    private String deviceId;

    /**
     * Stored exactly as received, so a null or empty value stays that way in the field; the
     * default appears only when it is read through getDevicePwd.
     */
    @JsonProperty("device_pwd")
    private String devicePwd;

    private String mac;

    private String direction;

    @JsonProperty("project_id")
    private String projectId;

    @JsonProperty("project_name")
    private String projectName;

    private String areainfo;

    private String level;

    /**
     * The key string must stay exactly as written for Jackson to fill this field, because it
     * differs from what the accessor names alone would give.
     */
    @JsonProperty("postion_snap")
    private String postionSnap;

    public Device() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setGateName(String gateName) {
        this.gateName = gateName;
    }

    public String getGateName() {
        return this.gateName;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreId() {
        return this.storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public String getDevicePwd() {
        // TextUtils.isEmpty covers both null and "", so either case returns the fixed default.
        // Because Jackson links this getter to device_pwd through the field's name, serializing a
        // device with no password also emits the default.
        return TextUtils.isEmpty(this.devicePwd) ? "12345678" : this.devicePwd;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return this.mac;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return this.direction;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public void setAreainfo(String areainfo) {
        this.areainfo = areainfo;
    }

    public String getAreainfo() {
        return this.areainfo;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return this.level;
    }

    public void setPostionSnap(String postionSnap) {
        this.postionSnap = postionSnap;
    }

    public String getPostionSnap() {
        return this.postionSnap;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return this.projectName;
    }
}
