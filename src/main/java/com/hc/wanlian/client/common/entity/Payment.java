/*
 * Holds one payment method as received from the server, with Jackson binding each snake_case JSON
 * key such as payment_id or payment_config to its field through @JsonProperty. The accessors store
 * and return values with no checks or conversion. Code and state arrive as text, alongside display
 * names in paymentName and paymentStateText. isChecked is left out of JSON binding, so it carries
 * only local selection state and starts false on every parsed instance.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * 支付方式model
 */

public class Payment {
    @JsonProperty("payment_id")
    private String paymentId;//	支付方式ID
    @JsonProperty("payment_code")
    private String paymentCode;//	支付方式代码
    @JsonProperty("payment_name")
    private String paymentName;//	支付方式名称
    /**
     * Config values are all bound as strings. The getter returns the same map instance, so edits
     * made through it change this object.
     */
    @JsonProperty("payment_config")
    private HashMap<String, String > paymentConfig;//	支付方式配置信息
    @JsonProperty("payment_state")
    private String paymentState;//	支付方式状态
    @JsonProperty("payment_state_text")
    private String paymentStateText;//	支付方式状态名称
    @JsonIgnore
    private boolean isChecked;//选中状态

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentId() {
        return this.paymentId;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getPaymentCode() {
        return this.paymentCode;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentName() {
        return this.paymentName;
    }

    public void setPaymentConfig(HashMap<String, String> paymentConfig) {
        this.paymentConfig = paymentConfig;
    }

    public HashMap<String, String> getPaymentConfig() {
        return this.paymentConfig;
    }

    public void setPaymentState(String paymentState) {
        this.paymentState = paymentState;
    }

    public String getPaymentState() {
        return this.paymentState;
    }

    public void setPaymentStateText(String paymentStateText) {
        this.paymentStateText = paymentStateText;
    }

    public String getPaymentStateText() {
        return this.paymentStateText;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
