/*
 * Two distinct int codes, 1 and 2, so returned results can be told apart.
 */
package com.zalrilio.testbank.config;

public interface PermissionRequestCode {
	public static final int REQUEST_CODE_RECOND = 1;
	public static final int REQUEST_CODE_LOCATION = 2;
}
