package com.hc.wanlian.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.hc.wanlian.client.common.wxapi.WxResponseHolder;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat SDK callback screen (it must be <package>.wxapi.WXEntryActivity). A WeChat sign-in
 * response is handed to LoginActivity as the local broadcast
 * "hc.intent.action.weixin.login.on.resp": extra "code" holds the authorisation code when the
 * sign-in succeeded and its state matches authState; otherwise the broadcast has no code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** State of the pending SendAuth request, set by LoginActivity. */
    public static String authState;

    private IWXAPI wxApi;
    private final WxResponseHolder responseHolder = new WxResponseHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, null);
        // Started without a WeChat response there is nothing to hand on.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        responseHolder.setResp(resp);
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            Intent intent = new Intent("hc.intent.action.weixin.login.on.resp");
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && TextUtils.equals(authResp.state, authState)) {
                intent.putExtra("code", authResp.code);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
