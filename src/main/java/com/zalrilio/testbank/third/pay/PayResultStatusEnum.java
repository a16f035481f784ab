package com.zalrilio.testbank.third.pay;

/**
 * PayCenter switches on these constants, so a new one needs a matching case there.
 */
public enum PayResultStatusEnum {

    ERROR_PAY, // 支付错误
    ALI_ERROR_RESULT, // 支付结果解析错误
    ALI_ERROR_NETWORK, // 网络连接错误
    WECHAT_ERROR_VERSION, // 未安装微信或微信版本过低
    WECHAT_ERROR_PARAM; // 参数错误
}
