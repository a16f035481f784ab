/*
 * Static entry points for third-party login. The WeChat path builds an authorization request with
 * a user-info scope and a fixed state string, then sends it through the API held by the shared
 * WeChatModel. The QQ path hands the activity to QqLogin.
 */
package com.zalrilio.testbank.third.login;

import android.content.Context;

import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.third.model.WeChatModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class LoginCenter {
    private static final String sScope = "snsapi_userinfo";
    private static final String sState = "taihaoli_login_test";

    public static void weChatLogin(Context context) {
        //授权
        SendAuth.Req req = new SendAuth.Req();
        req.scope = sScope;
        req.state = sState;
        WeChatModel.getInstance(context).getWxApi().sendReq(req);
    }

    public static void QQLogin(BaseActivity context) {
        QqLogin.login(context);
    }

}
