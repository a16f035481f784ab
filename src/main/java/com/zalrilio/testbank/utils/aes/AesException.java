/*
 * Checked exception for the message crypto code that carries a numeric error code along with the
 * message. The constants are the codes WXBizMsgCrypt raises, and callers read them back through
 * getCode.
 */
package com.zalrilio.testbank.utils.aes;

/**
 * 加解密、签名校验失败时抛出的异常
 */
public class AesException extends Exception {

    public final static int VALIDATE_SIGNATURE_ERROR = -40001;
    public final static int COMPUTE_SIGNATURE_ERROR = -40003;
    public final static int ILLEGAL_AES_KEY = -40004;
    public final static int VALIDATE_APPID_ERROR = -40005;
    public final static int ENCRYPT_AES_ERROR = -40006;
    public final static int DECRYPT_AES_ERROR = -40007;
    public final static int ILLEGAL_BUFFER = -40008;

    private int code;

    public AesException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
