package com.zalrilio.testbank.utils.net;

import android.content.Context;

/**
 * 登录 cookie 的值（"token=" 之后的部分），登录时存在 "config" 的 userInfo_cookie
 */
public class TokenManager {

    public static String getToken(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("userInfo_cookie", "");
    }
}
