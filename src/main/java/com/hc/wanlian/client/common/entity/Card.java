/*
 * Holds one card record as a Realm-persisted object that Jackson also maps from snake_case JSON
 * keys through @JsonProperty. Most accessors pass values through unchanged. Two getters derive
 * values: getConfigMacList expands the comma-joined configMac string into a list, and getValidTime
 * substitutes a computed far-future date when no validity is stored.
 */
package com.hc.wanlian.client.common.entity;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Card extends RealmObject implements Serializable {
    private String id;

    @JsonProperty("member_id")
    private String memberId;

    private String code;

    @JsonProperty("card_type")
    private String cardType;

    @JsonProperty("config_mac")
    private String configMac;

    @JsonProperty("unconfig_mac")
    private String unconfigMac;

    private String remark;

    @JsonProperty("valid_time")
    private Date validTime;

    @JsonProperty("create_time")
    private String createTime;

    @JsonProperty("update_time")
    private String updateTime;

    @JsonProperty("member_device")
    private String memberDevice;


    public Card() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setConfigMac(String configMac) {
        this.configMac = configMac;
    }

    public String getConfigMac() {
        return this.configMac;
    }

    public String getUnconfigMac() {
        return unconfigMac;
    }

    public void setUnconfigMac(String unconfigMac) {
        this.unconfigMac = unconfigMac;
    }

    /**
     * Returns a fresh ArrayList on every call, so callers may change it without touching
     * configMac. A null or empty configMac yields an empty list rather than a list holding one
     * empty string.
     */
    public ArrayList<String> getConfigMacList() {
        if (TextUtils.isEmpty(this.configMac)) {
            return new ArrayList<>();
        }
        // TextUtils.split treats "," as a regex and keeps empty items, so "A,,B" gives three
        // entries with an empty middle one.
        return new ArrayList<>(Arrays.asList(TextUtils.split(this.configMac, ",")));
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setValidTime(Date validTime) {
        this.validTime = validTime;
    }

    /**
     * The fallback is rebuilt on each call and never written back, so the field stays null and
     * repeated calls return instants that differ by the elapsed time.
     */
    public Date getValidTime() {
        Date date;
        if (validTime == null) {
            // no validity set: treat the card as valid for 40 years from now
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            // Rolling YEAR raises only the year by 40 and keeps the month, day and time of day, so
            // a call made in year Y returns the same moment in year Y+40.
            calendar.roll(Calendar.YEAR, 40);
            date = calendar.getTime();
        } else {
            date = validTime;
        }
        return date;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setMemberDevice(String memberDevice) {
        this.memberDevice = memberDevice;
    }

    public String getMemberDevice() {
        return this.memberDevice;
    }
}
