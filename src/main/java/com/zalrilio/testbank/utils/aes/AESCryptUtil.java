/*
 * Encrypts outgoing text through the shared WXBizMsgCrypt from AESCryptManager, using a fresh
 * seconds timestamp and a random digit nonce, and decrypts incoming text through the same object.
 */
package com.zalrilio.testbank.utils.aes;

import android.text.TextUtils;
import android.widget.Toast;

import com.zalrilio.testbank.StartApp;

public class AESCryptUtil {
    private static Toast mToast;
    private static String mTimestamp;

    public static void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(StartApp.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    /**
     * 加密消息
     * @param decryptMsg 待加密的消息
     * @return 加密后的消息
     * @throws AesException
     */
    public static String encryptMsg(String decryptMsg) throws AesException {
        String encryptMsg = "";
        String nonce = AESCryptUtil.getNonceStr();
        // Unix time in whole seconds, kept in a static field that each call overwrites.
        mTimestamp = "" + System.currentTimeMillis() / 1000;
        // Empty or null input returns "" without using the crypt object; a missing crypt object
        // shows a toast, closes all activities and also returns "".
        if (!TextUtils.isEmpty(decryptMsg)) {
            if (null != AESCryptManager.getInstance().getWXBizCrypt()) {
                encryptMsg = AESCryptManager.getInstance().getWXBizCrypt().encryptMsg(decryptMsg, mTimestamp, nonce);
            } else {
                showToast("本次错误已记录，请重新打开本应用");
                StartApp.getInstance().finishAllActivies();
            }
        }
        return encryptMsg;
    }

    /**
     * 解密消息
     * @param msgSignature 消息签名码
     * @param encryptMsg 待解密的消息
     * @param timestamp 时间戳
     * @param nonce 随机字符串
     * @return 解密后的消息
     * @throws AesException
     */
    public static String decryptMsg(String msgSignature, String encryptMsg, String timestamp, String nonce) throws AesException{
        // Arguments are reordered to signature, timestamp, nonce, encrypted text; a null crypt
        // object here throws NullPointerException.
        return AESCryptManager.getInstance().getWXBizCrypt().decryptMsg(msgSignature, timestamp, nonce, encryptMsg);
    }

    /**
     * 生成随机字符串
     * @return 随机字符串
     */
    private static String getNonceStr(){
        String nonceStr = "";
        for (int i = 0; i < 10; i++) {
            // Math.random()*10 cast to int yields a digit 0 to 9, so ten rounds give a string like
            // "0473918256", leading zeros kept.
            nonceStr += String.valueOf((int) (Math.random() * 10));
        }
        return nonceStr;
    }
}
