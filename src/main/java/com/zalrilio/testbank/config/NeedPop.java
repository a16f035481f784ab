/*
 * Keeps the two popup codes as int constants compared by value.
 */
package com.zalrilio.testbank.config;

/**
 * 弹框类型(广告、活动)，1广告，2活动。
 */
public interface NeedPop {
	public static final int GUANGGAO_POPWIN = 1;
	public static final int HUODONG_POPWIN = 2;
}
