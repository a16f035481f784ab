/*
 * Stand-in for the QQ open SDK's Tencent (com.tencent.tauth), which cannot be had here. A small
 * replacement written for this project, not the vendor's code. QQ sign-in and share are not
 * rebuilt: login hands the listener only what a test's own call has set with setLoginResult or
 * setLoginError, otherwise an error; share always reports an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {

    private static Tencent sInstance;
    private static JSONObject sLoginResult;
    private static UiError sLoginError;

    private QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (sInstance == null) {
            sInstance = new Tencent(appId);
        }
        return sInstance;
    }

    /**
     * Test only: login answers this (openid, access_token, expires_in, pf, ...).
     */
    public static void setLoginResult(JSONObject result) {
        sLoginResult = result;
        sLoginError = null;
    }

    /**
     * Test only: login reports this error.
     */
    public static void setLoginError(UiError error) {
        sLoginError = error;
        sLoginResult = null;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject result = sLoginResult;
        final UiError error = sLoginError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    listener.onComplete(result);
                } else if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onError(new UiError(-6, "QQ is not available", null));
                }
            }
        });
        return 0;
    }

    /**
     * No QQ activity is ever started, so no result arrives here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-6, "QQ is not available", null));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-6, "QQ is not available", null));
    }
}
