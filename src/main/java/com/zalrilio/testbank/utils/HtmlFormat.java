/*
 * Builds the page by string concatenation; the fragment goes in as it is, unescaped, so it must
 * already be valid HTML.
 */
package com.zalrilio.testbank.utils;

/**
 * 把一段 HTML 包成适合 WebView 的完整页面：宽度随屏幕，图片不超过屏宽
 */
public class HtmlFormat {

    public static String getNewContent(String html) {
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style>"
                + "</head><body>" + html + "</body></html>";
    }
}
