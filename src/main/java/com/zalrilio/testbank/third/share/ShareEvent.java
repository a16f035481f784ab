/*
 * Event object posted on EventBus after a share; eventType holds one of the three result codes.
 */
package com.zalrilio.testbank.third.share;

public class ShareEvent {
    /** 分享成功 */
    public static final int SHARE_SUCCESS = 120;
    /** 分享失败 */
    public static final int SHARE_FAILED = 121;
    /** 分享取消 */
    public static final int SHARE_CLOSE = 122;
    public int eventType;
    public void ShareEvent(){

    }
}
