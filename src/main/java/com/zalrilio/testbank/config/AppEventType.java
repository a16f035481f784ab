/*
 * Holds six distinct int event codes, 1 through 6, as compile-time constants.
 */
package com.zalrilio.testbank.config;

public class AppEventType {
	/**
	 * desc：下载应用错误
	 */
	public static final int DOWNLOAD_ERROR = 1;
	/**
	 * desc：安装成功
	 */
	public static final int INSTALL_SUCCESS = 2;
	/**
	 * desc：取消安装
	 */
	public static final int INSTALL_CANCEL = 3;
	/**
	 * desc：安装应用
	 */
	public static final int INSTALL_APP = 4;
	/**
	 * desc：下载应用
	 */
	public static final int DOWNLOAD_APP = 5;
	/**
	 * desc：取消下载
	 */
	public static final int DOWNLOAD_CANCEL = 6;

	/**
	 * Private constructor: the class cannot be instantiated from outside, only its static fields
	 * read.
	 */
	private AppEventType() {
	}
}
