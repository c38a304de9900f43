/*
 * Stores a WeChat SDK BaseResp passed to setResp, replacing any earlier one.
 */
package com.hc.wanlian.client.common.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WxResponseHolder {

    private BaseResp resp;

    public void setResp(BaseResp resp) {

        this.resp = resp;
    }
}
