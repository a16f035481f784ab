package com.zalrilio.testbank;

/**
 * 渠道与文件目录配置
 */
public class CommonConfig {
    // 渠道/产品名，版本检查与购买页都会带上
    public static final String SP_CHANNEL = "testbank";
    // 外部存储下的应用目录
    public static final String ROOT_FILE = "testbank";
}
