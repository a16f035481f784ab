/*
 * Names server reply codes 0, 1, 4011 and 4012, and keeps each one in the package-visible mCode
 * field.
 */
package com.zalrilio.testbank.utils.net;

public enum HttpCodeStatusenum {
    CODE_STATUSENUM_REQUEST_SUCCESS(0),
    CODE_STATUSENUM_REQUEST_FAILURE(1),
    CODE_STATUSENUM_REQUEST_SSO(4012),
    CODE_STATUSENUM_REQUEST_TOKEN_INVALID(4011);

    int mCode = 0;

    HttpCodeStatusenum(int code) {
        mCode = code;
    }
}
