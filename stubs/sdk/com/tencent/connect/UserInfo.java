/*
 * Stand-in for the QQ open SDK's UserInfo (com.tencent.connect), which cannot be had here. A small
 * replacement written for this project, not the vendor's code: QQ's profile service is not
 * reachable, so getUserInfo reports an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-6, "QQ is not available", null));
    }
}
