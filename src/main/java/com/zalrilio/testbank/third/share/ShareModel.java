/*
 * Serializable data holder carrying the content for one share, which ShareAction reads for WeChat,
 * QQ and Qzone.
 */
package com.zalrilio.testbank.third.share;

import java.io.Serializable;

public class ShareModel implements Serializable {

    public String type;
    //标题
    public String title;
    //网络图片地址
    public String imageUri;
    //点击后跳转页面的地址
    public String targetUrl;
    //应用名
    public String appName;
    public String summary;//摘要

    public String filePath;
}
