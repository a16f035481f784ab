/*
 * Converts between dp and px with the context's display density, rounding to nearest with +0.5f.
 * Also reads the screen width in pixels and hides the soft keyboard.
 */
package com.zalrilio.testbank.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 尺寸换算、屏幕宽度、收起软键盘
 */
public class SystemUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Example at density 3: 100 px gives 33.3 + 0.5, which the cast cuts to 33.
     */
    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreentWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 收起当前焦点控件的软键盘 */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
