/*
 * Static facade over one Resources and one SharedPreferences captured by initInstance; every other
 * method dereferences that instance, so initInstance must run before any lookup or a
 * NullPointerException follows. Integers are stored as strings and parsed back on read.
 */
package com.zalrilio.testbank.utils.data;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.zalrilio.testbank.utils.NumericUtils;

public class ContextUtils {

    private static ContextUtils instance;

    private Resources resources;
    private SharedPreferences sharedPreferences;

    private ContextUtils() {

    }

    /**
     * Only the first call stores its arguments; later calls are ignored even when they pass
     * different objects.
     */
    public static void initInstance(Resources resources, SharedPreferences sharedPreferences) {
        if (instance == null) {
            synchronized (ContextUtils.class) {
                if (instance == null) {
                    instance = new ContextUtils();
                    instance.resources = resources;
                    instance.sharedPreferences = sharedPreferences;
                }
            }
        }
    }

    public static CharSequence getText(int resId) {
        return instance.resources.getText(resId);
    }

    public static String getString(int resId) {
        return instance.resources.getString(resId);
    }

    public static void putValue(String key, String value) {
        instance.sharedPreferences.edit().putString(key, value).apply();
    }

    public static void putValue(String key, boolean value) {
        instance.sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Writes the decimal text, so 3 is stored as "3" and getInt is the matching reader, not
     * SharedPreferences.getInt.
     */
    public static void putValue(String key, int value) {
        putValue(key, "" + value);
    }

    /**
     * A missing key yields "", and that text plus defValue are handed to NumericUtils.parseInt.
     */
    public static int getInt(String key, int defValue) {
        String valueString = getString(key, "");
        return NumericUtils.parseInt(valueString, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return instance.sharedPreferences.getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return instance.sharedPreferences.getString(key, defValue);
    }

    /**
     * Reads bookGrade and bookVolume, both defaulting to 0; grade 4 and volume 2 give VOLUME42 and
     * the code "42", while an unset pair (0, 0) matches nothing and gives "".
     */
    public static String getGradeValume() {
        int grade = getInt("bookGrade", 0);
        int volume = getInt("bookVolume", 0);
        TextbookEnum te = TextbookEnum.enumOf(grade, volume);
        if (te != null) {
            return te.getCode();
        } else {
            return "";
        }
    }
}
