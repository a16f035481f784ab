/*
 * Encrypts and signs outgoing messages, and verifies and decrypts incoming ones, with a key, token
 * and appId fixed at construction. encryptMsg frames the plaintext, encrypts it through cipher,
 * Base64-encodes it, signs it with getSignature and passes the four values to JsonParse.generate.
 * decryptMsg runs these steps in reverse, checking the signature before decrypting and the
 * trailing appId after. Each call creates a fresh Cipher, so an instance holds no per-message
 * state.
 */
package com.zalrilio.testbank.utils.aes;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器之间的消息加解密。
 * <p>
 * encodingAesKey 为 32 字节 AES 密钥的 Base64；AES-256-CBC，IV 取密钥前 16 字节，PKCS#7 填充。
 * 明文组成：16 字节随机数 + 4 字节网络字节序的消息长度 + 消息（UTF-8）+ appId。
 * 签名：token、timeStamp、nonce、encrypt 四个字符串排序后拼接，取 SHA-1 的小写十六进制。
 * 只用 java.* 与 javax.crypto，服务器端（普通 JVM）也用这个类。
 */
public class WXBizMsgCrypt {
    private static final Charset CHARSET = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    private String token;
    private byte[] aesKey;
    private String appId;

    /**
     * @param token          签名用的令牌
     * @param encodingAesKey 32 字节密钥的 Base64
     * @param appId          拼在明文末尾、解密时校验的标识
     * @throws AesException 密钥不是 32 字节的 Base64
     */
    public WXBizMsgCrypt(String token, String encodingAesKey, String appId) throws AesException {
        try {
            aesKey = Base64.getDecoder().decode(encodingAesKey);
        } catch (IllegalArgumentException e) {
            aesKey = null;
        }
        // Base64 that is malformed or does not decode to exactly 32 bytes is rejected here, so
        // cipher can rely on a 256-bit key and a 16-byte IV slice.
        if (aesKey == null || aesKey.length != 32) {
            throw new AesException(AesException.ILLEGAL_AES_KEY, "illegal aes key");
        }
        this.token = token;
        this.appId = appId;
    }

    /**
     * 加密消息并签名
     * @return JsonParse.generate 生成的 Json 字符串（即 POST 的消息体）
     */
    public String encryptMsg(String msg, String timeStamp, String nonce) throws AesException {
        byte[] random = new byte[16];
        RANDOM.nextBytes(random);
        byte[] msgBytes = msg.getBytes(CHARSET);
        byte[] appIdBytes = appId.getBytes(CHARSET);
        // The size is exact: for msg "hi" and a 5-byte appId it is 16 + 4 + 2 + 5 = 27 bytes,
        // which padding raises to 32 before encryption.
        ByteBuffer plain = ByteBuffer.allocate(16 + 4 + msgBytes.length + appIdBytes.length);
        // putInt writes the length big-endian; decryptMsg reads it back to find where the message
        // ends and the appId begins.
        plain.put(random).putInt(msgBytes.length).put(msgBytes).put(appIdBytes);
        String encrypt;
        try {
            encrypt = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.array()));
        } catch (Exception e) {
            throw new AesException(AesException.ENCRYPT_AES_ERROR, "encrypt error: " + e);
        }
        // The signature covers the Base64 ciphertext, so the receiver can check it before
        // decrypting anything.
        String signature = getSignature(token, timeStamp, nonce, encrypt);
        return JsonParse.generate(encrypt, signature, timeStamp, nonce);
    }

    /**
     * 校验签名并解密消息
     * @return 明文消息
     * @throws AesException 签名不符、无法解密或 appId 不符
     */
    public String decryptMsg(String msgSignature, String timeStamp, String nonce, String encrypt) throws AesException {
        if (!getSignature(token, timeStamp, nonce, encrypt).equals(msgSignature)) {
            throw new AesException(AesException.VALIDATE_SIGNATURE_ERROR, "signature mismatch");
        }
        byte[] plain;
        try {
            plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypt));
        } catch (Exception e) {
            throw new AesException(AesException.DECRYPT_AES_ERROR, "decrypt error: " + e);
        }
        // Fewer than 20 bytes cannot hold the random prefix plus the length field.
        if (plain.length < 20) {
            throw new AesException(AesException.ILLEGAL_BUFFER, "illegal buffer");
        }
        int len = ByteBuffer.wrap(plain, 16, 4).getInt();
        // The length must fit after the 20-byte header. For example, a 27-byte plaintext allows a
        // message of at most 7 bytes, and whatever remains is the appId.
        if (len < 0 || len > plain.length - 20) {
            throw new AesException(AesException.ILLEGAL_BUFFER, "illegal buffer");
        }
        String msg = new String(plain, 20, len, CHARSET);
        // Everything after the message counts as the appId, so an exact match also rejects extra
        // trailing bytes.
        String fromAppId = new String(plain, 20 + len, plain.length - 20 - len, CHARSET);
        if (!fromAppId.equals(appId)) {
            throw new AesException(AesException.VALIDATE_APPID_ERROR, "appId mismatch");
        }
        return msg;
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Both directions must derive the same IV, here the first 16 of the 32 key bytes. Java's
        // PKCS5Padding applies the 16-byte block padding described above.
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesKey, 0, 16));
        return cipher;
    }

    private static String getSignature(String token, String timeStamp, String nonce, String encrypt) throws AesException {
        String[] array = new String[]{token, timeStamp, nonce, encrypt};
        // Sorting makes the digest independent of argument order, so both sides get the same
        // signature from the same four strings.
        Arrays.sort(array);
        StringBuilder sb = new StringBuilder();
        for (String s : array) {
            sb.append(s);
        }
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(CHARSET)));
        } catch (Exception e) {
            throw new AesException(AesException.COMPUTE_SIGNATURE_ERROR, "signature error: " + e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps negative bytes to 0–255, and %02x pads to two digits: -1
            // becomes "ff" and 5 becomes "05".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
