/*
 * Factory helpers that build PopupWindows with outside touches disabled, plus helpers that restore
 * the activity window when a popup closes and that close a popup without null checks at the call
 * site. The single-View create fills the screen and takes focus; the Context version creates an
 * empty focusable window whose content view the caller must set.
 */
package com.zalrilio.testbank.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow 统一封装
 * 
 */
public class PopupWindowUtils {

    public static PopupWindow create(Context context) {
        PopupWindow p = new PopupWindow(context);
        p.setFocusable(true);
        p.setOutsideTouchable(false);
        return p;
    }

    public static PopupWindow create(View contentView, int width, int height, boolean focusable) {
        PopupWindow p = new PopupWindow(contentView, width, height, focusable);
        p.setFocusable(focusable);
        p.setOutsideTouchable(false);
        return p;
    }

    public static PopupWindow create(View contentView) {
        // MATCH_PARENT in both directions and focusable, so the popup covers the screen and
        // receives key events such as back.
        return create(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
    }

    /**
     * Undoes the activity's dimming (window alpha and FLAG_DIM_BEHIND) whenever the popup is
     * dismissed, by its own buttons, the back key or an outside tap.
     */
    public static void restoreWindowOnDismiss(final Activity activity, PopupWindow window) {
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                // 恢复背景亮度
                params.alpha = 1f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(params);
            }
        });
    }

    public static void closePopupWindow(PopupWindow window) {
        // Does nothing for a null or already hidden popup, so it can be called repeatedly.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

}
