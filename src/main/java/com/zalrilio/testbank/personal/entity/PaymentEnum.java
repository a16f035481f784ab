/*
 * Maps the payment choices to string codes: "0" for WeChat, "1" for Ali and "-1" for unknown.
 */
package com.zalrilio.testbank.personal.entity;

public enum PaymentEnum {

    PAYMENT_ENUM_WECHAT("0"),
    PAYMENT_ENUM_ALI("1"),
    PAYMENT_ENUM_UNKNOW("-1");

    private final String paySign;

    PaymentEnum(String paySign){
        this.paySign = paySign;
    }

    public String getPaySign() {
        return paySign;
    }
}
