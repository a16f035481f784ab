/*
 * Lists the RequestAddress URLs whose 401 replies handlerStatusCode reports as state 4010 instead
 * of opening a login screen; a URL matches only on exact string equality.
 */
package com.zalrilio.testbank.utils.net;

import android.text.TextUtils;

import com.zalrilio.testbank.config.RequestAddress;

/**
 * 拦截url管理器
 */

public class UrlIgnoreManager {

    private static String[] urls = new String[]{
            RequestAddress.EXTEND,
            RequestAddress.UNFINISH_TASK,
            RequestAddress.READ_MESSAGE
    };

    // 判断拦截类型
    public static boolean judgementUrlStatus(String url) {
        boolean isTrue = false;
        for (String temp : urls) {
            if (TextUtils.equals(url, temp)) {
                isTrue = true;
                break;
            }
        }
        return isTrue;
    }
}
