/*
 * Holds one process-wide WXBizMsgCrypt in a static field: initWxBizCrypt must run first to build
 * it, and the lazily created singleton then hands it out through getWXBizCrypt.
 */
package com.zalrilio.testbank.utils.aes;

import android.text.TextUtils;

public class AESCryptManager {
    private static final String ERROR_INIT_PARAMETER_WITH_NULL = "parameter configuration can not be initialized with null";
    private static AESCryptManager mInstance;
    private static WXBizMsgCrypt mWxBizeMsgCrypt;

    private AESCryptManager() {

    }

    /**
     * Null or empty arguments throw NullPointerException; each "_" in the token becomes "=", so
     * "ab_c" is passed as "ab=c". On AesException the stack trace is printed and the field keeps
     * its prior value, which is null if never set.
     */
    public static void initWxBizCrypt(String token, String encodingAesKey, String deviceId){
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(encodingAesKey) || TextUtils.isEmpty(deviceId)) {
            throw new NullPointerException(ERROR_INIT_PARAMETER_WITH_NULL);
        }
        try {
            mWxBizeMsgCrypt = new WXBizMsgCrypt(token.replaceAll("_", "="), encodingAesKey, deviceId);
        } catch (AesException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单例模式
     * @return 该加解密管理者的实例
     */
    public static AESCryptManager getInstance(){
        if (null == mInstance) {
            synchronized (AESCryptManager.class) {
                if (null == mInstance){
                    mInstance = new AESCryptManager();
                }
            }
        }
        return mInstance;
    }

    public WXBizMsgCrypt getWXBizCrypt(){
        return mWxBizeMsgCrypt;
    }
}
