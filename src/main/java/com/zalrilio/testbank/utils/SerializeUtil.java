/*
 * Turns objects into bytes and back with Java serialization in memory. Every object in the graph
 * must be Serializable, or writeObject throws NotSerializableException.
 */
package com.zalrilio.testbank.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与字节数组互转（Java 序列化），用于数据库缓存的 BLOB 列
 */
public class SerializeUtil {

    public static byte[] serializeObject(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        // Closing flushes the stream's buffer into bos; calling toByteArray before this could miss
        // bytes.
        oos.close();
        return bos.toByteArray();
    }

    public static Object deserializeObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
