/*
 * Formats an error message and logs it under tag "L" through LogUtils.es. The message goes through
 * String.format only when args are given; otherwise the throwable's stack trace is appended.
 */
package com.zalrilio.testbank.third.universalimageloader.utils;

import android.util.Log;

import com.zalrilio.testbank.utils.LogUtils;

/**
 * 错误日志，交给 LogUtils.es
 */
public final class L {

    private static final String TAG = "L";

    public static void e(String message, Object... args) {
        // With no args the message is logged as it is, so a lone '%' in it cannot make
        // String.format throw.
        LogUtils.es(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void e(String message, Throwable ex) {
        LogUtils.es(TAG, message + "\n" + Log.getStackTraceString(ex));
    }
}
