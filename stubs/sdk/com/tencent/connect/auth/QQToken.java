/*
 * Stand-in for the QQ open SDK's QQToken (com.tencent.connect.auth), which cannot be had here. A
 * small replacement written for this project, not the vendor's code: the app id, open id and
 * access token of a QQ session.
 */
package com.tencent.connect.auth;

public class QQToken {
    private String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private long mExpireTimeInMillis = -1;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /**
     * @param expiresIn seconds from now
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpireTimeInMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && System.currentTimeMillis() < mExpireTimeInMillis;
    }
}
