/*
 * Passes tag and message unchanged to LogUtils.es.
 */
package com.zalrilio.testbank.utils;

/**
 * LogUtils.es 的旧名字
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        LogUtils.es(tag, msg);
    }
}
