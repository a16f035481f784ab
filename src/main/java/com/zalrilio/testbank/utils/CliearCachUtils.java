/*
 * Measures and empties cache paths on disk. getSize walks a tree and sums file lengths,
 * getFormatSize turns a byte count into text, and deleteFolderFile removes a tree depth-first.
 */
package com.zalrilio.testbank.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小统计与清理
 */
public class CliearCachUtils {

    /** 文件或目录（递归）的字节数；不存在为 0 */
    public static long getFolderSize(String path) {
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a directory it cannot read; such a directory then counts as
        // 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }

    /** 字节数转文本：不足 1KB 为 "100B"，其余两位小数的 KB、MB、GB，例如 1536 -> "1.50KB" */
    public static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches GB. For example,
        // 5242880 becomes 5.0 with unit MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // new BigDecimal(double) takes the exact binary value, and HALF_UP then rounds it to two
        // places, so 5.0 prints "5.00MB".
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }

    /**
     * 删除目录里的所有内容；deleteThisPath 为 true 时连这个目录（或文件）本身也删掉。
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are always removed with their own path as well, so a directory is
                    // empty before its own delete; File.delete removes only empty directories.
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
