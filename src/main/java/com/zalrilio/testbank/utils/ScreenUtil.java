/*
 * Uses the system Resources, so the density is the device's own; adding 0.5f rounds to the nearest
 * pixel.
 */
package com.zalrilio.testbank.utils;

import android.content.res.Resources;

/**
 * 不需要 Context 的 dp 换算（系统显示密度）
 */
public class ScreenUtil {

    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
