/*
 * Delegates to the xUtils image manager, so loading and caching follow xUtils defaults.
 */
package com.zalrilio.testbank.utils;

import android.widget.ImageView;

import org.xutils.x;

public class ImageUtils {

    /** 异步加载图片到 ImageView（xUtils 图片缓存） */
    public static void displayLocaleImage(String url, ImageView imageView) {
        x.image().bind(imageView, url);
    }
}
