/*
 * Carries one message record as a mutable bean that Jackson binds from snake_case JSON keys given
 * by each field's @JsonProperty. Each record holds sender and receiver ids and names, a title, a
 * body, times and status strings. Every instance field is a String reached through a getter and
 * setter that pass values through unchanged, so ids, times and flags are neither parsed nor
 * checked here. A fixed serialVersionUID keeps Java serialization stable across compatible field
 * changes.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Msg implements Serializable {

    /**
     * Java serialization refuses streams written with a different UID, so keep this value unless
     * old serialized messages must be rejected.
     */
    private static final long serialVersionUID = 2838826314724711820L;
    @JsonProperty("message_id")
    private String messageId;
    @JsonProperty("message_parent_id")
    private String messageParentId;
    /**
     * Sender and receiver ids and names are four independent fields; setting an id never fills in
     * or checks the matching name.
     */
    @JsonProperty("from_member_id")
    private String fromMemberId;
    @JsonProperty("from_member_name")
    private String fromMemberName;
    @JsonProperty("to_member_id")
    private String toMemberId;
    @JsonProperty("to_member_name")
    private String toMemberName;
    @JsonProperty("message_title")
    private String messageTitle;
    /**
     * messageBody and mobileBody are separate properties bound from message_body and mobile_body;
     * setting one never updates the other.
     */
    @JsonProperty("message_body")
    private String messageBody;
    @JsonProperty("message_time")
    private String messageTime;
    @JsonProperty("message_update_time")
    private String messageUpdateTime;
    /**
     * The open, state and type values are kept as raw strings, so comparisons must be string
     * comparisons and any numeric meaning is left to callers.
     */
    @JsonProperty("message_open")
    private String messageOpen;
    @JsonProperty("message_state")
    private String messageState;
    @JsonProperty("message_type")
    private String messageType;
    /**
     * Read and delete member ids are each held as one String; this class does no splitting and no
     * matching against the to or from member ids.
     */
    @JsonProperty("read_member_id")
    private String readMemberId;
    @JsonProperty("del_member_id")
    private String delMemberId;
    @JsonProperty("message_ismore")
    private String messageIsmore;
    @JsonProperty("mobile_body")
    private String mobileBody;

    /**
     * Setters accept null and overwrite silently. Msg does not override equals or hashCode, so two
     * instances with the same message_id are still unequal in collections.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageParentId(String messageParentId) {
        this.messageParentId = messageParentId;
    }

    public String getMessageParentId() {
        return this.messageParentId;
    }

    public void setFromMemberId(String fromMemberId) {
        this.fromMemberId = fromMemberId;
    }

    public String getFromMemberId() {
        return this.fromMemberId;
    }

    public void setToMemberId(String toMemberId) {
        this.toMemberId = toMemberId;
    }

    public String getToMemberId() {
        return this.toMemberId;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageTitle() {
        return this.messageTitle;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getMessageBody() {
        return this.messageBody;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageTime() {
        return this.messageTime;
    }

    public void setMessageUpdateTime(String messageUpdateTime) {
        this.messageUpdateTime = messageUpdateTime;
    }

    public String getMessageUpdateTime() {
        return this.messageUpdateTime;
    }

    public void setMessageOpen(String messageOpen) {
        this.messageOpen = messageOpen;
    }

    public String getMessageOpen() {
        return this.messageOpen;
    }

    public void setMessageState(String messageState) {
        this.messageState = messageState;
    }

    public String getMessageState() {
        return this.messageState;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public void setReadMemberId(String readMemberId) {
        this.readMemberId = readMemberId;
    }

    public String getReadMemberId() {
        return this.readMemberId;
    }

    public void setDelMemberId(String delMemberId) {
        this.delMemberId = delMemberId;
    }

    public String getDelMemberId() {
        return this.delMemberId;
    }

    public void setMessageIsmore(String messageIsmore) {
        this.messageIsmore = messageIsmore;
    }

    public String getMessageIsmore() {
        return this.messageIsmore;
    }

    public void setFromMemberName(String fromMemberName) {
        this.fromMemberName = fromMemberName;
    }

    public String getFromMemberName() {
        return this.fromMemberName;
    }

    public void setToMemberName(String toMemberName) {
        this.toMemberName = toMemberName;
    }

    public String getToMemberName() {
        return this.toMemberName;
    }

    public String getMobileBody() {
        return mobileBody;
    }

    public void setMobileBody(String mobileBody) {
        this.mobileBody = mobileBody;
    }
}
