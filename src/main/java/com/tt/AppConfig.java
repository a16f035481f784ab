package com.tt;

/**
 * 配置：秘钥信息不宜放在项目中
 */
public class AppConfig {
    //授权文件名
    public static final String provision = "skegn.provision";
    // 应用的 appkey 与 secretkey
    public static final String appkey = "YOUR_APP_KEY";
    /**
     * Compile-time constant gets inlined into callers; recompile them after changing it.
     */
    public static final String secretkey = "YOUR_SECRET_KEY";

    // demo 版本号
    public static final int DEMO_VERSION_CODE = 2;
}
