/*
 * Records one event tied to a device as a Realm-persisted entity that Jackson maps to and from
 * JSON. The fields that go to JSON carry snake_case @JsonProperty keys. waitUpload and the linked
 * Device are marked @JsonIgnore, so they exist only in local storage and never appear in JSON.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;

import java.io.Serializable;

public class DeviceLog extends RealmObject implements Serializable {
    private String id;

    private String mac;

    private String type;

    @JsonProperty("visit_reason")
    private String visitReason;

    @JsonProperty("visit_code")
    private String visitCode;

    /**
     * Kept as a raw String, unlike Card's Date, so no date parsing happens and no far-future
     * fallback applies.
     */
    @JsonProperty("valid_time")
    private String validTime;

    @JsonProperty("create_time")
    private String createTime;

    /**
     * A primitive long, so a new instance or an absent key leaves it at 0 rather than null.
     */
    @JsonProperty("app_create_time")
    private long appCreateTime;

    /**
     * Starts false and changes only through setWaitUpload, since Jackson neither reads nor writes
     * it.
     */
    @JsonIgnore
    private boolean waitUpload;

    /**
     * A Realm link to a separately stored Device rather than a copy of its fields; because Jackson
     * skips it, serialized output omits the device entirely.
     */
    @JsonIgnore
    private Device device;

    public DeviceLog() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return this.mac;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setVisitReason(String visitReason) {
        this.visitReason = visitReason;
    }

    public String getVisitReason() {
        return this.visitReason;
    }

    public void setVisitCode(String visitCode) {
        this.visitCode = visitCode;
    }

    public String getVisitCode() {
        return this.visitCode;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getValidTime() {
        return this.validTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public long getAppCreateTime() {
        return appCreateTime;
    }

    public void setAppCreateTime(long appCreateTime) {
        this.appCreateTime = appCreateTime;
    }

    public boolean isWaitUpload() {
        return waitUpload;
    }

    public void setWaitUpload(boolean waitUpload) {
        this.waitUpload = waitUpload;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
