/* Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): WeChat's answer to a
 * request, carried to the app's WXEntryActivity in the Intent's extras. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** The command type, shared with the request it answers. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_errstr", errStr);
        bundle.putString("_wxapi_baseresp_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }
}
