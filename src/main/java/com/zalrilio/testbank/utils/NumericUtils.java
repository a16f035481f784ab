package com.zalrilio.testbank.utils;

import android.text.TextUtils;

/**
 * Numeric functions
 * 处理空指针和转型失败避免Crash
 * Support null check and convert fail, avoid app crash
 */
public class NumericUtils {

    /**
     * 将字符串转换为整型
     * Parse the values to integer
     *
     * @param value        要转换的值
     * @param defaultValue 转换失败的默认值
     * @return 转换后的值
     */
    public static int parseInt(String value, int defaultValue) {
        int result = defaultValue;
        // isDigitsOnly rejects signs, so "-5" returns the default; "007" parses to 7.
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // out of int range
                result = defaultValue;
            }
        }
        return result;
    }

    /**
     * 将字符串转换为整型，转换失败默认为0
     * like parseInt(value, 0)
     *
     * @see NumericUtils#parseInt(String, int)
     */
    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

}
