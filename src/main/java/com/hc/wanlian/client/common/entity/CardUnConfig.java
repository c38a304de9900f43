/*
 * Carries the same persisted, JSON-mapped card fields as Card and adds two local-only fields,
 * updateMac and waitUpdate. Jackson skips both, but Realm still stores them because they lack
 * Realm's own ignore marker. configMac and updateMac each hold comma-joined entries, which
 * getConfigMacList and getUpdateMacList expand into independent lists. getValidTime supplies a
 * far-future date when none is stored.
 */
package com.hc.wanlian.client.common.entity;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CardUnConfig extends RealmObject implements Serializable {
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

    @JsonIgnore
    private String updateMac;

    /**
     * Jackson never fills this field, so new and deserialized instances start at false, and only
     * setWaitUpdate changes it.
     */
    @JsonIgnore
    private boolean waitUpdate;

    public CardUnConfig() {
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
     * Builds a new list on each call, and a null or empty configMac gives an empty list instead of
     * one holding an empty string.
     */
    public ArrayList<String> getConfigMacList() {
        if (TextUtils.isEmpty(this.configMac)) {
            return new ArrayList<>();
        }
        // TextUtils.split keeps empty items, so "A,,B" yields three entries with an empty middle
        // one.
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

    public Date getValidTime() {
        Date date;
        // A null here triggers a fallback that is recomputed per call and never stored, so two
        // calls on the same unset card return slightly different instants.
        if (validTime == null) {
            // no validity set: treat the card as valid for 40 years from now
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            // Only the year moves, by 40, while the month, day and current time of day are kept,
            // so a call in year Y gives that moment in year Y+40.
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

    public String getUpdateMac() {
        return updateMac;
    }

    /**
     * Applies the same splitting to updateMac as getConfigMacList applies to configMac: a null or
     * empty value gives an empty list, empty items between commas are kept, and the returned copy
     * can be changed freely.
     */
    public ArrayList<String> getUpdateMacList() {
        if (TextUtils.isEmpty(this.updateMac)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(TextUtils.split(this.updateMac, ",")));
    }

    public void setMemberDevice(String memberDevice) {
        this.memberDevice = memberDevice;
    }

    public String getMemberDevice() {
        return this.memberDevice;
    }

    public void setUpdateMac(String updateMac) {
        this.updateMac = updateMac;
    }

    public boolean isWaitUpdate() {
        return waitUpdate;
    }

    public void setWaitUpdate(boolean waitUpdate) {
        this.waitUpdate = waitUpdate;
    }
}
