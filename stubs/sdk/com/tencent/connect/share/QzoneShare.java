/*
 * Stand-in for the QQ open SDK's QzoneShare (com.tencent.connect.share): only the Bundle keys the
 * app uses. A small replacement written for this project, not the vendor's code.
 */
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
