/*
 * Writes one value per call with commit, which writes to disk synchronously and blocks the calling
 * thread until done.
 */
package com.zalrilio.testbank.utils;

import android.content.SharedPreferences;

/**
 * SharedPreferences 写入
 */
public class SpUtils {

    public static void putStringValue(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public static void putBooeanValue(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
