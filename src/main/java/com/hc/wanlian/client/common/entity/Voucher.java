/*
 * Holds one discount voucher as returned by the server, with Jackson mapping each snake_case key
 * such as voucher_end_date or store_domain to its field through @JsonProperty. All values,
 * including price, minimum spend and dates, are kept as raw strings and passed through unchanged
 * by the accessors. Any parsing or comparison therefore happens in callers. The state arrives both
 * as a code and as display text, in separate fields.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 优惠卡券 model
 */
public class Voucher {
    @JsonProperty("voucher_id")
    private String voucherId;//卡券ID
    @JsonProperty("voucher_code")
    private String voucherCode;//卡券号码
    @JsonProperty("voucher_title")
    private String voucherTitle;//卡券名称
    @JsonProperty("voucher_desc")
    private String voucherDesc;//卡券描述
    /**
     * Start and end dates are stored in whatever text format the server sends. Nothing here checks
     * that start comes before end.
     */
    @JsonProperty("voucher_start_date")
    private String voucherStartDate;//开始时间
    @JsonProperty("voucher_end_date")
    private String voucherEndDate;//结束时间
    /**
     * Face value and minimum spend are strings, so comparing them as numbers needs parsing first.
     * As strings, "100" sorts before "20".
     */
    @JsonProperty("voucher_price")
    private String voucherPrice;//卡券面值
    @JsonProperty("voucher_limit")
    private String voucherLimit;//最低消费
    @JsonProperty("voucher_state")
    private String voucherState;//卡券状态
    @JsonProperty("voucher_order_id")
    private String voucherOrderId;//订单ID
    /**
     * voucher_store_id and store_id are separate keys bound to separate fields. The two can
     * differ, and neither is filled from the other.
     */
    @JsonProperty("voucher_store_id")
    private String voucherStoreId;//店铺ID
    @JsonProperty("store_name")
    private String storeName;//店铺名称
    @JsonProperty("store_id")
    private String storeId;//店铺ID
    @JsonProperty("store_domain")
    private String storeDomain;//店铺域名
    @JsonProperty("voucher_t_customimg")
    private String voucherTCustomimg;//卡券图片
    /**
     * Display text paired with the voucherState code. Setting one never updates the other.
     */
    @JsonProperty("voucher_state_text")
    private String voucherStateText;//卡券状态名称

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherId() {
        return this.voucherId;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getVoucherCode() {
        return this.voucherCode;
    }

    public void setVoucherTitle(String voucherTitle) {
        this.voucherTitle = voucherTitle;
    }

    public String getVoucherTitle() {
        return this.voucherTitle;
    }

    public void setVoucherDesc(String voucherDesc) {
        this.voucherDesc = voucherDesc;
    }

    public String getVoucherDesc() {
        return this.voucherDesc;
    }

    public void setVoucherStartDate(String voucherStartDate) {
        this.voucherStartDate = voucherStartDate;
    }

    public String getVoucherStartDate() {
        return this.voucherStartDate;
    }

    public void setVoucherEndDate(String voucherEndDate) {
        this.voucherEndDate = voucherEndDate;
    }

    public String getVoucherEndDate() {
        return this.voucherEndDate;
    }

    public void setVoucherPrice(String voucherPrice) {
        this.voucherPrice = voucherPrice;
    }

    public String getVoucherPrice() {
        return this.voucherPrice;
    }

    public void setVoucherLimit(String voucherLimit) {
        this.voucherLimit = voucherLimit;
    }

    public String getVoucherLimit() {
        return this.voucherLimit;
    }

    public void setVoucherState(String voucherState) {
        this.voucherState = voucherState;
    }

    public String getVoucherState() {
        return this.voucherState;
    }

    public void setVoucherOrderId(String voucherOrderId) {
        this.voucherOrderId = voucherOrderId;
    }

    public String getVoucherOrderId() {
        return this.voucherOrderId;
    }

    public void setVoucherStoreId(String voucherStoreId) {
        this.voucherStoreId = voucherStoreId;
    }

    public String getVoucherStoreId() {
        return this.voucherStoreId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreId() {
        return this.storeId;
    }

    public void setStoreDomain(String storeDomain) {
        this.storeDomain = storeDomain;
    }

    public String getStoreDomain() {
        return this.storeDomain;
    }

    public void setVoucherTCustomimg(String voucherTCustomimg) {
        this.voucherTCustomimg = voucherTCustomimg;
    }

    /**
     * Returns the image value exactly as received. No URL is built here from storeDomain or any
     * other field.
     */
    public String getVoucherTCustomimg() {
        return this.voucherTCustomimg;
    }

    public void setVoucherStateText(String voucherStateText) {
        this.voucherStateText = voucherStateText;
    }

    /**
     * Like every getter here, it returns the stored string, which is null when the key was absent
     * from the JSON.
     */
    public String getVoucherStateText() {
        return this.voucherStateText;
    }
}
