/*
 * Holds only the Activity it is given; constructing it changes nothing on the window.
 */
package com.zalrilio.testbank.utils;

import android.app.Activity;

/**
 * 旧系统上给状态栏着色的帮手。现在的调用方只构造它，随后自己设置全屏沉浸，所以这里只保存 Activity。
 */
public class SystemBarTintManager {

    private final Activity activity;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }
}
