package com.zalrilio.testbank.utils.aes;

import java.util.HashMap;

import org.json.JSONObject;

public class JsonParse {
    /**
     * 生成 Json 字符串
     * @param msgEncrypt 加密消息
     * @param msgSignature 消息签名码
     * @param timeStamp 时间戳
     * @param nonce 随机字符串
     * @return 生成的 Json 字符串
     */
    public static String generate(String msgEncrypt, String msgSignature, String timeStamp, String nonce) {
        // A HashMap keeps no key order, so the order of the JSON fields is not fixed.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("encrypt", msgEncrypt);
        map.put("msgSignature", msgSignature);
        map.put("nonce", nonce);
        map.put("timeStamp", timeStamp);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }
}
