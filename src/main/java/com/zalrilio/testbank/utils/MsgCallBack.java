/*
 * Callback through which a listener receives a single message string.
 */
package com.zalrilio.testbank.utils;

public interface MsgCallBack {
    void getMsgInfo(String message);
}
