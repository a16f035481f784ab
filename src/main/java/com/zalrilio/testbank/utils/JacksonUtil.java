/*
 * Parses JSON into the given class with one shared ObjectMapper. Jackson's checked IOException
 * becomes an unchecked IllegalArgumentException.
 */
package com.zalrilio.testbank.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON 转对象，服务器多给的字段忽略
 */
public class JacksonUtil {

    /**
     * Configured once when the class loads; no call changes its settings afterwards.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * 解析失败抛出 IllegalArgumentException（Dao 的解析把它当作 STOP_PROGRESS 报给调用方）。
     */
    public static <T> T readValue(String json, Class<T> valueType) {
        try {
            return MAPPER.readValue(json, valueType);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
