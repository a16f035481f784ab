/*
 * Receives payment results from the WeChat SDK. onCreate and onNewIntent both hand the intent to
 * the shared API from WeChatModel, with this activity as the handler. onResp forwards the error
 * code of a pay response to WeChatPay and then closes the activity. onCreate finishes at once if
 * the SDK does not handle the intent.
 */
package com.zalrilio.testbank.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrilio.testbank.third.model.WeChatModel;
import com.zalrilio.testbank.third.pay.WeChatPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调：微信把支付结果交给 .wxapi.WXPayEntryActivity，这里转给 WeChatPay.onResp。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeChatModel.getInstance(this).getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return this result rather than the
        // one the activity was created with.
        setIntent(intent);
        WeChatModel.getInstance(this).getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WeChatPay.getInstance(this).onResp(baseResp.errCode);
        }
        finish();
    }
}
