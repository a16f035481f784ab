/*
 * Sends a WeChat payment request and later relays WeChat's response code to the caller's callback.
 * doPay stores the callback, checks that WeChat can pay and that the order data is complete, then
 * sends a PayReq through WeChatModel's shared API without waiting for the result. The result
 * arrives only when onResp is called with the response code, which fires the stored callback once
 * and then clears it.
 */
package com.zalrilio.testbank.third.pay;

import android.content.Context;
import android.text.TextUtils;

import com.zalrilio.testbank.third.model.WeChatModel;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;

public class WeChatPay {

    /**
     * Holds only the callback of the latest doPay call; a new payment replaces it, so an earlier
     * payment still waiting for onResp loses its callback.
     */
    private WXPayResultCallBack mCallback;
    private static WeChatPay mWXPay;

    private Context mContext;

    public WeChatPay(Context context) {
        mContext = context;
    }

    public static WeChatPay getInstance(Context context) {
        if (mWXPay == null) {
            synchronized (WeChatPay.class) {
                if (mWXPay == null) {
                    mWXPay = new WeChatPay(context);
                }
            }
        }
        return mWXPay;
    }

    public void doPay(HashMap<String, String> params, WXPayResultCallBack mCallBack) {
        this.mCallback = mCallBack;
        if (!check()) {
            if (mCallback != null) {
                mCallback.onError(PayResultStatusEnum.WECHAT_ERROR_VERSION);
            }
            return;
        }
        // All seven fields must be present and non-empty; a null params map would throw
        // NullPointerException here instead of reporting an error.
        if (TextUtils.isEmpty(params.get("appid")) || TextUtils.isEmpty(params.get("partnerid")) || TextUtils.isEmpty(params.get("prepayid"))
                || TextUtils.isEmpty(params.get("package")) || TextUtils.isEmpty(params.get("noncestr")) || TextUtils.isEmpty(params.get("timestamp"))
                || TextUtils.isEmpty(params.get("sign"))) {
            if (mCallback != null) {
                mCallback.onError(PayResultStatusEnum.WECHAT_ERROR_PARAM);
            }
            return;
        }
        PayReq request = new PayReq();
        request.appId = params.get("appid");
        request.partnerId = params.get("partnerid");
        request.prepayId = params.get("prepayid");
        request.packageValue = params.get("package");
        request.nonceStr = params.get("noncestr");
        request.timeStamp = params.get("timestamp");
        request.sign = params.get("sign");
        WeChatModel.getInstance(mContext).getWxApi().sendReq(request);
    }

    public void onResp(int errCode) {
        if (mCallback != null) {
            // 0 means success, -1 error and -2 cancel; any other code fires nothing but still
            // clears the callback.
            if (errCode == 0) {
                mCallback.onSuccess();
            } else if (errCode == -1) {
                mCallback.onError(PayResultStatusEnum.ERROR_PAY);
            } else if (errCode == -2) {
                mCallback.onCancel();
            }
            // Clearing the callback turns a repeated onResp for the same payment into a no-op.
            mCallback = null;
        }
    }

    // WeChat must be installed and its API level high enough to support payment
    private boolean check() {
        return WeChatModel.getInstance(mContext).getWxApi().isWXAppInstalled() && WeChatModel.getInstance(mContext).getWxApi().getWXAppSupportAPI() >= 570425345;
    }

    public interface WXPayResultCallBack {

        void onSuccess();

        void onError(PayResultStatusEnum errorCode);

        void onCancel();
    }
}
