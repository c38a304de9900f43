/*
 * Carries shipping details read from JSON by Jackson: a carrier name, a shipping code and a list
 * of delivery info strings, with nothing but accessors around them.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Logistics {
    @JsonProperty("express_name")
    private String expressName;

    @JsonProperty("shipping_code")
    private String shippingCode;

    /**
     * Stays null when deliver_info is absent. Otherwise the getter returns this same list object,
     * so changes made by a caller show up in this instance.
     */
    @JsonProperty("deliver_info")
    private List<String> deliverInfo;

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public String getExpressName() {
        return expressName;
    }

    public void setShippingCode(String shippingCode) {
        this.shippingCode = shippingCode;
    }

    public String getShippingCode() {
        return shippingCode;
    }

    public void setDeliverInfo(List<String> deliverInfo) {
        this.deliverInfo = deliverInfo;
    }

    public List<String> getDeliverInfo() {
        return deliverInfo;
    }
}
