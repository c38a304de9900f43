/*
 * Represents one notice as a Realm model that Jackson also binds from snake_case keys such as
 * notice_id. The public getters and setters go through the realmGet$ and realmSet$ methods of
 * NoticeRealmProxyInterface rather than the fields. On a plain instance those methods read and
 * write the fields; a Realm proxy subclass that overrides them reads and writes the stored object
 * instead. New accessors must be routed the same way, or a managed instance would expose its unset
 * Java field.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.NoticeRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

/**
 * Unlike MemberInfo and Msg, no serialVersionUID is declared, so Java serialization uses a value
 * computed from the class structure. That value changes whenever fields or methods change.
 */
public class Notice extends RealmObject implements NoticeRealmProxyInterface, Serializable {
    @JsonProperty("notice_id")
    private String noticeId;
    @JsonProperty("notice_project_id")
    private String noticeProjectId;
    @JsonProperty("notice_title")
    private String noticeTitle;
    @JsonProperty("notice_image")
    private String noticeImage;
    @JsonProperty("notice_content")
    private String noticeContent;
    @JsonProperty("notice_publish_time")
    private String noticePublishTime;
    @JsonProperty("notice_image_url")
    private String noticeImageUrl;

    /**
     * Injects the object context only when the runtime object is also a RealmObjectProxy. Notice
     * itself does not implement it, so a plain new Notice() skips the call.
     */
    public Notice() {
        if (this instanceof RealmObjectProxy) ((RealmObjectProxy) this).realm$injectObjectContext();
    }

    /**
     * Each public accessor delegates to its realm counterpart, so a managed proxy's override takes
     * effect. Calling the field directly would bypass that override.
     */
    public void setNoticeId(String noticeId) {
        realmSet$noticeId(noticeId);
    }

    public String getNoticeId() {
        return realmGet$noticeId();
    }

    public String getNoticeProjectId() {
        return realmGet$noticeProjectId();
    }

    public void setNoticeProjectId(String noticeProjectId) {
        realmSet$noticeProjectId(noticeProjectId);
    }

    public void setNoticeTitle(String noticeTitle) {
        realmSet$noticeTitle(noticeTitle);
    }

    public String getNoticeTitle() {
        return realmGet$noticeTitle();
    }

    public void setNoticeImage(String noticeImage) {
        realmSet$noticeImage(noticeImage);
    }

    public String getNoticeImage() {
        return realmGet$noticeImage();
    }

    public void setNoticeContent(String noticeContent) {
        realmSet$noticeContent(noticeContent);
    }

    public String getNoticeContent() {
        return realmGet$noticeContent();
    }

    public void setNoticePublishTime(String noticePublishTime) {
        realmSet$noticePublishTime(noticePublishTime);
    }

    public String getNoticePublishTime() {
        return realmGet$noticePublishTime();
    }

    public void setNoticeImageUrl(String noticeImageUrl) {
        realmSet$noticeImageUrl(noticeImageUrl);
    }

    public String getNoticeImageUrl() {
        return realmGet$noticeImageUrl();
    }

    /**
     * Plain implementations for an unmanaged instance: each returns its field with no checks, and
     * a proxy subclass replaces them.
     */
    @Override
    public String realmGet$noticeContent() {
        return noticeContent;
    }

    @Override
    public String realmGet$noticeId() {
        return noticeId;
    }

    @Override
    public String realmGet$noticeImage() {
        return noticeImage;
    }

    @Override
    public String realmGet$noticeImageUrl() {
        return noticeImageUrl;
    }
    @Override
    public String realmGet$noticeProjectId() {
        return noticeProjectId;
    }

    @Override
    public String realmGet$noticePublishTime() {
        return noticePublishTime;
    }

    @Override
    public String realmGet$noticeTitle() {
        return noticeTitle;
    }

    /**
     * Each setter assigns its field directly and accepts null. Only the matching property changes,
     * so calls can come in any order.
     */
    @Override
    public void realmSet$noticeContent(String noticeContent) {
        this.noticeContent=noticeContent;
    }

    @Override
    public void realmSet$noticeId(String noticeId) {
        this.noticeId=noticeId;
    }

    @Override
    public void realmSet$noticeImage(String noticeImage) {
        this.noticeImage=noticeImage;
    }

    @Override
    public void realmSet$noticeImageUrl(String noticeImageUrl) {
        this.noticeImageUrl=noticeImageUrl;
    }

    @Override
    public void realmSet$noticeProjectId(String noticeProjectId) {
        this.noticeProjectId=noticeProjectId;
    }

    @Override
    public void realmSet$noticePublishTime(String noticePublishTime) {
        this.noticePublishTime=noticePublishTime;
    }

    @Override
    public void realmSet$noticeTitle(String noticeTitle) {
        this.noticeTitle=noticeTitle;
    }
}
