/*
 * Carries a payment target (type, member id and an optional amount) and converts it to and from a
 * text code in the format noted above getUrl. getUrl joins HEADER, type, memberId and num with
 * SEPARATOR. setUrl splits a code back into the same fields and reports whether it matched.
 */
package com.hc.wanlian.client.common.entity;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.hc.wanlian.client.common.utils.BaseUtil;

import java.io.Serializable;

/**
 * 处理支付 model
 */
public class TradeInfo implements Serializable{
    private final static String HEADER = "jwzl";
    private final static String SEPARATOR = "##";
    private static final long serialVersionUID = -8500947903363376522L;
    @JsonProperty("member_id")
    private String memberId;
    @JsonProperty("member_name")
    private String memberName;
    private String type;
    /**
     * isHasNum and getUrl unbox num, so it must stay non-null. 0.0 means no amount.
     */
    private Double num = 0.0;
    @JsonProperty("has_num")
    private boolean hasNum;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public Double getNum() {
        return num;
    }

    public void setNum(Double num) {
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isHasNum() {
        return num > 0;
    }

    // 格式: jwzl##type##memberId##num（num大于0时才拼接）
    public String getUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(HEADER).append(SEPARATOR);
        stringBuilder.append(type).append(SEPARATOR);
        stringBuilder.append(memberId).append(SEPARATOR);
        // With num 0 the code still ends in a separator: type "a" and memberId "7" give
        // "jwzl##a##7##". TextUtils.split keeps that as four parts with an empty last one, so
        // setUrl still accepts it.
        if (num > 0) {
            stringBuilder.append(num+"");
        }
        return stringBuilder.toString();
    }

    public boolean setUrl(String url) {
        String[] strings = TextUtils.split(url, SEPARATOR);
        // Fields change only on a match. A code whose fourth part is empty keeps the current num.
        if (strings.length == 4 && TextUtils.equals(HEADER, strings[0])) {
            type = strings[1];
            memberId = strings[2];
            if (!TextUtils.isEmpty(strings[3])) {
                num = BaseUtil.parseDoubleSafe(strings[3]);
            }
        } else {
            return false;
        }
        return true;
    }
}
