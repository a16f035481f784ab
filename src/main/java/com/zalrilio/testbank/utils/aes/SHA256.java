/*
 * Streams a file through a SHA-256 digest in 8 KB chunks, so the whole file is never held in
 * memory. The 32-byte result becomes 64 lowercase hex characters through WXBizMsgCrypt.toHex.
 */
package com.zalrilio.testbank.utils.aes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256 {

    /**
     * 计算文件的 SHA-256 摘要
     * @param file 文件
     * @return 小写十六进制字符串（64 位）
     */
    public static String getFileSHA256(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            // Closing in finally releases the file handle even when a read throws.
            in.close();
        }
        return WXBizMsgCrypt.toHex(digest.digest());
    }
}
