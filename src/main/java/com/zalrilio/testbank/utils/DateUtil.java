/*
 * Formats a millisecond timestamp given as text; the text is trimmed, and a non-number makes
 * Long.parseLong throw NumberFormatException.
 */
package com.zalrilio.testbank.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** 毫秒时间戳文本按 format 格式化，例如 ("1546300800000", "yyyy-MM-dd") -> "2019-01-01" */
    public static String timeStamp2Date(String timeStamp, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(Long.parseLong(timeStamp.trim())));
    }
}
