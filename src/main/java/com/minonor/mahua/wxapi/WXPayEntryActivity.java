/*
 * Takes WeChat's intents in onCreate and onNewIntent and lets the SDK parse them into onReq or
 * onResp. onResp forwards a payment verdict to the static listener on PayHelper, then closes the
 * activity.
 */
package com.minonor.mahua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minonor.mahua.pay.PayHelper;
import com.minonor.mahua.pay.PayStatusListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment here; the answer goes to the listener PayHelper kept.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PayHelper.WECHAT_PAY_APPKEY);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        PayStatusListener listener = PayHelper.mWxPayStatusListener;
        // Answers of other types, or arriving with no listener set, reach nobody but still close
        // the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && listener != null) {
            // Any other code, the user's cancel included, counts as a failure.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onPaySuccess();
            } else {
                listener.onPayFail();
            }
        }
        // Runs for every response, so this activity doesn't stay open after an answer.
        finish();
    }
}
