/*
 * Pairs four login outcomes with the integer codes 102, 104, 105 and 106. The getter is private,
 * so only this enum can read those codes.
 */
package com.zalrilio.testbank.login.entity;

public enum LoginResultEnum{
    LOGIN_RESULT_NO_PASSWORD(102), LOGIN_RESULT_INVALID_USER(104), LOGIN_RESULT_INVALID_PASSWORD(105), LOGIN_RESULT_NORMAL(106);

    private final int loginType;

    LoginResultEnum(int loginType){
        this.loginType = loginType;
    }

    private int getLoginType(){
        return this.loginType;
    }
}
