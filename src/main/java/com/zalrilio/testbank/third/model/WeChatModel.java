/*
 * Holds one shared WeChat API object, created and registered with the app id on first use, so
 * payment code can send requests through an API that is already registered.
 */
package com.zalrilio.testbank.third.model;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatModel {

    private static WeChatModel sInstance;
    private IWXAPI mIWXAPI;

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private WeChatModel() {
    }

    private WeChatModel(Context context) {
        mIWXAPI = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
        mIWXAPI.registerApp(WECHAT_APP_ID);
    }

    /**
     * Only the first call's context is used; later calls return that same instance and ignore
     * their argument.
     */
    public static WeChatModel getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WeChatModel.class) {
                if (sInstance == null) {
                    sInstance = new WeChatModel(context);
                }
            }
        }
        return sInstance;
    }

    public IWXAPI getWxApi() {
        return mIWXAPI;
    }
}
