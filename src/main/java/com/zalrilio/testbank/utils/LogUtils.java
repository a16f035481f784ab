/*
 * Wrappers over android.util.Log that print only while the static flag is true, using a tag that
 * is either passed in or derived from an object's class.
 */
package com.zalrilio.testbank.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    /**
     * Off by default, so nothing is logged until a caller sets it to true.
     */
    public static boolean flag = false;

    public static void io(Object cls, String context) {
        if (flag) {
            String tag;
            tag = getTag(cls);
            Log.i(tag, context);
        }
    }

    public static void es(String tag, String context) {
        if (flag) {
            Log.e(tag, context);
        }
    }

    public static void eo(Object cls, String context) {
        if (flag) {
            String tag;
            tag = getTag(cls);
            Log.e(tag, context);
        }
    }

    /**
     * Uses the simple name of the argument's runtime class, or "DEBUG" for null, so passing a
     * Class object gives "Class". An anonymous class has an empty simple name, so it uses the full
     * name after the last dot, e.g. "Foo$1".
     */
    private static String getTag(Object cls) {
        String tag;
        if (cls == null) {
            tag = "DEBUG";
        } else {
            tag = cls.getClass().getSimpleName();
            if (tag == null || TextUtils.isEmpty(tag)) {
                tag = cls.getClass().getName();
                int start = tag.lastIndexOf('.');
                if (start > 0)
                    tag = tag.substring(start + 1);
            }
        }
        return tag;
    }
}
