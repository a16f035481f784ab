/*
 * Reads facts from the system: the ANDROID_ID secure setting and this package's versionCode.
 */
package com.zalrilio.testbank.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class ConstUtils {

    /** 设备标识（ANDROID_ID），推送 token 还没有时代替它 */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Looks up the app's own package; callers must still catch NameNotFoundException.
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
