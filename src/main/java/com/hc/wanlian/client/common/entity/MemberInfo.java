/*
 * Holds one member's profile, account and counter data as a mutable bean that Jackson binds to and
 * from JSON with snake_case keys, such as member_id, given by the @JsonProperty names on the
 * fields. Every instance field is private and is reached through a plain getter and setter pair.
 * That pair stores or returns the value unchanged, with no validation, conversion or link to any
 * other field. Most values, including counts, times, flags and balances, are kept as String, so
 * any numeric parsing happens in the code that reads them. The class is Serializable with a fixed
 * serialVersionUID, so instances can also travel through Java serialization.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MemberInfo implements Serializable {

    /**
     * Java serialization rejects a stream whose UID differs from the loaded class. Keeping this
     * constant lets compatible field additions or removals still read older streams; change it
     * only when old serialized instances must be refused.
     */
    private static final long serialVersionUID = 3494538199041316447L;

    /**
     * The annotation on a field renames the whole Jackson property, including the getter and
     * setter of the same logical name. The JSON key therefore follows the annotation, not the Java
     * name, so a Java rename that keeps the annotation does not change the wire format.
     */
    @JsonProperty("member_id")
    private String memberId;
    @JsonProperty("member_name")
    private String memberName;
    @JsonProperty("member_truename")
    private String memberTruename;
    @JsonProperty("member_avatar")
    private String memberAvatar;
    /**
     * Integer rather than int, so a missing or null member_sex stays null instead of becoming 0.
     * Callers must null-check before unboxing, or auto-unboxing throws NullPointerException.
     */
    @JsonProperty("member_sex")
    private Integer memberSex;
    @JsonProperty("member_birthday")
    private String memberBirthday;
    /**
     * Both password fields are included in Jackson output and in Java serialization, since nothing
     * here marks them as ignored or transient.
     */
    @JsonProperty("member_passwd")
    private String memberPasswd;
    @JsonProperty("member_paypwd")
    private String memberPaypwd;
    @JsonProperty("member_email")
    private String memberEmail;
    @JsonProperty("member_email_bind")
    private String memberEmailBind;
    @JsonProperty("member_mobile")
    private String memberMobile;
    @JsonProperty("member_mobile_bind")
    private String memberMobileBind;
    @JsonProperty("member_qq")
    private String memberQq;
    @JsonProperty("member_ww")
    private String memberWw;
    /**
     * Kept as a String although it names a count. Any arithmetic needs parsing by the caller, and
     * parsing fails on null or non-numeric text.
     */
    @JsonProperty("member_login_num")
    private String memberLoginNum;
    /**
     * These time fields hold raw strings exactly as received; this class enforces and parses no
     * format.
     */
    @JsonProperty("member_time")
    private String memberTime;
    @JsonProperty("member_login_time")
    private String memberLoginTime;
    @JsonProperty("member_old_login_time")
    private String memberOldLoginTime;
    @JsonProperty("member_login_ip")
    private String memberLoginIp;
    @JsonProperty("member_old_login_ip")
    private String memberOldLoginIp;
    @JsonProperty("member_qqopenid")
    private String memberQqopenid;
    @JsonProperty("member_qqinfo")
    private String memberQqinfo;
    @JsonProperty("member_sinaopenid")
    private String memberSinaopenid;
    @JsonProperty("member_sinainfo")
    private String memberSinainfo;
    /**
     * Long is the only boxed numeric type among the counters besides member_sex, so an absent
     * member_points stays null rather than 0. Readers must null-check before unboxing.
     */
    @JsonProperty("member_points")
    private Long memberPoints;
    /**
     * Balance amounts are Strings, so they keep whatever textual form the JSON had and no rounding
     * happens here. Any sum or comparison needs conversion by the reader first.
     */
    @JsonProperty("available_predeposit")
    private String availablePredeposit;
    @JsonProperty("freeze_predeposit")
    private String freezePredeposit;
    @JsonProperty("available_rc_balance")
    private String availableRcBalance;
    @JsonProperty("freeze_rc_balance")
    private String freezeRcBalance;
    @JsonProperty("available_sc_balance")
    private String availableScBalance;
    @JsonProperty("freeze_sc_balance")
    private String freezeScBalance;
    @JsonProperty("inform_allow")
    private String informAllow;
    /**
     * The accessors are getIsBuy and setIsBuy, whose derived property name isBuy matches this
     * field. That match is what lets the annotation apply, making the key is_buy; the same holds
     * for is_allowtalk below.
     */
    @JsonProperty("is_buy")
    private String isBuy;
    @JsonProperty("is_allowtalk")
    private String isAllowtalk;
    @JsonProperty("member_state")
    private String memberState;
    @JsonProperty("member_snsvisitnum")
    private String memberSnsvisitnum;
    @JsonProperty("member_areaid")
    private String memberAreaid;
    @JsonProperty("member_cityid")
    private String memberCityid;
    @JsonProperty("member_provinceid")
    private String memberProvinceid;
    @JsonProperty("member_areainfo")
    private String memberAreainfo;
    @JsonProperty("member_privacy")
    private String memberPrivacy;
    @JsonProperty("member_quicklink")
    private String memberQuicklink;
    @JsonProperty("member_exppoints")
    private String memberExppoints;
    /**
     * This field has no annotation, so Jackson uses the name derived from getAvator and setAvator,
     * which is avator. It is a separate property from member_avatar, and nothing here keeps the
     * two in step.
     */
    private String avator;
    @JsonProperty("voucher_count")
    private String voucherCount;
    /**
     * The field name sellerid matches the accessor names getSellerid and setSellerid. That shared
     * logical name is what attaches the seller_id key to this pair.
     */
    @JsonProperty("seller_id")
    private String sellerid;
    /**
     * A primitive int, so with Jackson's default handling an absent or null member_grade reads
     * back as 0, indistinguishable from a real 0. The same applies to every int field below.
     */
    @JsonProperty("member_grade")
    private int memberGrade;
    @JsonProperty("member_grade_name")
    private String memberGradeName;
    @JsonProperty("member_pref_count")
    private String memberPrefCount;
    @JsonProperty("deliver_store_id")
    private String deliverStoreId;

    /**
     * Like member_grade, this defaults to 0 when the key is absent, so a reader cannot tell "none
     * bound" from "not sent".
     */
    @JsonProperty("member_line_card_count")
    private int memberLineCardCount;// 绑定亲情账号数量

    /**
     * Stored as an int rather than a boolean; this class gives no meaning to particular values and
     * does not restrict them to 0 or 1.
     */
    @JsonProperty("member_vip")
    private int memberVip;// 是否为VIP账号
    /**
     * Independent of member_vip: nothing here keeps the flag and this end time consistent, and the
     * time is not parsed.
     */
    @JsonProperty("vip_end_time")
    private String vipEndTime;

    @JsonProperty("new_order_count")
    private int newOrderCount;//新订单数

    @JsonProperty("express_count")
    private int expressCount;//寄件订单数

    /**
     * Setters store the argument as given, including null, and getters return the stored
     * reference. No pair affects any other field, so calls may come in any order.
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberName() {
        return this.memberName;
    }

    public void setMemberTruename(String memberTruename) {
        this.memberTruename = memberTruename;
    }

    public String getMemberTruename() {
        return this.memberTruename;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

    public String getMemberAvatar() {
        return this.memberAvatar;
    }

    public void setMemberSex(Integer memberSex) {
        this.memberSex = memberSex;
    }

    public Integer getMemberSex() {
        return this.memberSex;
    }

    public void setMemberBirthday(String memberBirthday) {
        this.memberBirthday = memberBirthday;
    }

    public String getMemberBirthday() {
        return this.memberBirthday;
    }

    public void setMemberPasswd(String memberPasswd) {
        this.memberPasswd = memberPasswd;
    }

    public String getMemberPasswd() {
        return this.memberPasswd;
    }

    public void setMemberPaypwd(String memberPaypwd) {
        this.memberPaypwd = memberPaypwd;
    }

    public String getMemberPaypwd() {
        return this.memberPaypwd;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public String getMemberEmail() {
        return this.memberEmail;
    }

    public void setMemberEmailBind(String memberEmailBind) {
        this.memberEmailBind = memberEmailBind;
    }

    public String getMemberEmailBind() {
        return this.memberEmailBind;
    }

    public void setMemberMobile(String memberMobile) {
        this.memberMobile = memberMobile;
    }

    public String getMemberMobile() {
        return this.memberMobile;
    }

    public void setMemberMobileBind(String memberMobileBind) {
        this.memberMobileBind = memberMobileBind;
    }

    public String getMemberMobileBind() {
        return this.memberMobileBind;
    }

    public void setMemberQq(String memberQq) {
        this.memberQq = memberQq;
    }

    public String getMemberQq() {
        return this.memberQq;
    }

    public void setMemberWw(String memberWw) {
        this.memberWw = memberWw;
    }

    public String getMemberWw() {
        return this.memberWw;
    }

    public void setMemberLoginNum(String memberLoginNum) {
        this.memberLoginNum = memberLoginNum;
    }

    public String getMemberLoginNum() {
        return this.memberLoginNum;
    }

    public void setMemberTime(String memberTime) {
        this.memberTime = memberTime;
    }

    public String getMemberTime() {
        return this.memberTime;
    }

    public void setMemberLoginTime(String memberLoginTime) {
        this.memberLoginTime = memberLoginTime;
    }

    public String getMemberLoginTime() {
        return this.memberLoginTime;
    }

    public void setMemberOldLoginTime(String memberOldLoginTime) {
        this.memberOldLoginTime = memberOldLoginTime;
    }

    public String getMemberOldLoginTime() {
        return this.memberOldLoginTime;
    }

    public void setMemberLoginIp(String memberLoginIp) {
        this.memberLoginIp = memberLoginIp;
    }

    public String getMemberLoginIp() {
        return this.memberLoginIp;
    }

    public void setMemberOldLoginIp(String memberOldLoginIp) {
        this.memberOldLoginIp = memberOldLoginIp;
    }

    public String getMemberOldLoginIp() {
        return this.memberOldLoginIp;
    }

    public void setMemberQqopenid(String memberQqopenid) {
        this.memberQqopenid = memberQqopenid;
    }

    public String getMemberQqopenid() {
        return this.memberQqopenid;
    }

    public void setMemberQqinfo(String memberQqinfo) {
        this.memberQqinfo = memberQqinfo;
    }

    public String getMemberQqinfo() {
        return this.memberQqinfo;
    }

    public void setMemberSinaopenid(String memberSinaopenid) {
        this.memberSinaopenid = memberSinaopenid;
    }

    public String getMemberSinaopenid() {
        return this.memberSinaopenid;
    }

    public void setMemberSinainfo(String memberSinainfo) {
        this.memberSinainfo = memberSinainfo;
    }

    public String getMemberSinainfo() {
        return this.memberSinainfo;
    }

    public void setMemberPoints(Long memberPoints) {
        this.memberPoints = memberPoints;
    }

    public Long getMemberPoints() {
        return this.memberPoints;
    }

    public void setAvailablePredeposit(String availablePredeposit) {
        this.availablePredeposit = availablePredeposit;
    }

    public String getAvailablePredeposit() {
        return this.availablePredeposit;
    }

    public void setFreezePredeposit(String freezePredeposit) {
        this.freezePredeposit = freezePredeposit;
    }

    public String getFreezePredeposit() {
        return this.freezePredeposit;
    }

    public void setAvailableRcBalance(String availableRcBalance) {
        this.availableRcBalance = availableRcBalance;
    }

    public String getAvailableRcBalance() {
        return this.availableRcBalance;
    }

    public void setFreezeRcBalance(String freezeRcBalance) {
        this.freezeRcBalance = freezeRcBalance;
    }

    public String getFreezeRcBalance() {
        return this.freezeRcBalance;
    }

    /**
     * From here some pairs list the getter before the setter; source order has no effect on
     * Jackson binding or on serialization.
     */
    public String getAvailableScBalance() {
        return availableScBalance;
    }

    public void setAvailableScBalance(String availableScBalance) {
        this.availableScBalance = availableScBalance;
    }

    public String getFreezeScBalance() {
        return freezeScBalance;
    }

    public void setFreezeScBalance(String freezeScBalance) {
        this.freezeScBalance = freezeScBalance;
    }

    public void setInformAllow(String informAllow) {
        this.informAllow = informAllow;
    }

    public String getInformAllow() {
        return this.informAllow;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getIsBuy() {
        return this.isBuy;
    }

    public void setIsAllowtalk(String isAllowtalk) {
        this.isAllowtalk = isAllowtalk;
    }

    public String getIsAllowtalk() {
        return this.isAllowtalk;
    }

    public void setMemberState(String memberState) {
        this.memberState = memberState;
    }

    public String getMemberState() {
        return this.memberState;
    }

    public void setMemberSnsvisitnum(String memberSnsvisitnum) {
        this.memberSnsvisitnum = memberSnsvisitnum;
    }

    public String getMemberSnsvisitnum() {
        return this.memberSnsvisitnum;
    }

    public void setMemberAreaid(String memberAreaid) {
        this.memberAreaid = memberAreaid;
    }

    public String getMemberAreaid() {
        return this.memberAreaid;
    }

    public void setMemberCityid(String memberCityid) {
        this.memberCityid = memberCityid;
    }

    public String getMemberCityid() {
        return this.memberCityid;
    }

    public void setMemberProvinceid(String memberProvinceid) {
        this.memberProvinceid = memberProvinceid;
    }

    public String getMemberProvinceid() {
        return this.memberProvinceid;
    }

    public void setMemberAreainfo(String memberAreainfo) {
        this.memberAreainfo = memberAreainfo;
    }

    public String getMemberAreainfo() {
        return this.memberAreainfo;
    }

    public void setMemberPrivacy(String memberPrivacy) {
        this.memberPrivacy = memberPrivacy;
    }

    public String getMemberPrivacy() {
        return this.memberPrivacy;
    }

    public void setMemberQuicklink(String memberQuicklink) {
        this.memberQuicklink = memberQuicklink;
    }

    public String getMemberQuicklink() {
        return this.memberQuicklink;
    }

    public void setMemberExppoints(String memberExppoints) {
        this.memberExppoints = memberExppoints;
    }

    public String getMemberExppoints() {
        return this.memberExppoints;
    }

    /**
     * Writes only avator; member_avatar keeps whatever value it had.
     */
    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getAvator() {
        return this.avator;
    }

    public String getVoucherCount() {
        return voucherCount;
    }

    public void setVoucherCount(String voucherCount) {
        this.voucherCount = voucherCount;
    }

    public String getSellerid() {
        return sellerid;
    }

    public void setSellerid(String sellerid) {
        this.sellerid = sellerid;
    }

    /**
     * Returns 0 both for an explicit grade of 0 and for a response that had no member_grade key.
     */
    public int getMemberGrade() {
        return memberGrade;
    }

    public void setMemberGrade(int memberGrade) {
        this.memberGrade = memberGrade;
    }

    public String getMemberGradeName() {
        return memberGradeName;
    }

    public void setMemberGradeName(String memberGradeName) {
        this.memberGradeName = memberGradeName;
    }

    public String getMemberPrefCount() {
        return memberPrefCount;
    }

    public void setMemberPrefCount(String memberPrefCount) {
        this.memberPrefCount = memberPrefCount;
    }

    public String getDeliverStoreId() {
        return deliverStoreId;
    }

    public void setDeliverStoreId(String deliverStoreId) {
        this.deliverStoreId = deliverStoreId;
    }

    public int getMemberLineCardCount() {
        return memberLineCardCount;
    }

    public void setMemberLineCardCount(int memberLineCardCount) {
        this.memberLineCardCount = memberLineCardCount;
    }

    public int getMemberVip() {
        return memberVip;
    }

    public void setMemberVip(int memberVip) {
        this.memberVip = memberVip;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public int getNewOrderCount() {
        return newOrderCount;
    }

    public void setNewOrderCount(int newOrderCount) {
        this.newOrderCount = newOrderCount;
    }

    /**
     * Like the other int counts, this returns 0 when express_count was omitted or null in the
     * bound JSON.
     */
    public int getExpressCount() {
        return expressCount;
    }

    public void setExpressCount(int expressCount) {
        this.expressCount = expressCount;
    }
}
