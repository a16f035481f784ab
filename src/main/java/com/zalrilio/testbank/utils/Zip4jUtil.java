/*
 * Extracts a zip archive into the directory that contains it, after zip4j confirms the file is a
 * valid archive. It then builds the list of extracted regular files from the archive's own entry
 * headers, so callers never need to walk the directory.
 */
package com.zalrilio.testbank.utils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源包解压
 */
public class Zip4jUtil {

    /**
     * 把 zip 解压到它所在的目录，返回解出的文件（不含目录）。
     * source 为调用方的"单元一资源"标记，只影响调用方随后怎样删除 zip，解压本身相同。
     *
     * @throws ZipException 不是合法的 zip（例如服务器返回的是错误页）或解压失败
     */
    public static File[] unzip(String zip, boolean source) throws ZipException {
        File zipFile = new File(zip);
        ZipFile zFile = new ZipFile(zipFile);
        if (!zFile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File destDir = zipFile.getParentFile();
        zFile.extractAll(destDir.getAbsolutePath());

        List<File> extracted = new ArrayList<>();
        for (Object header : zFile.getFileHeaders()) {
            FileHeader fileHeader = (FileHeader) header;
            // Directory entries are skipped. Each file path is the destination directory plus the
            // entry name, and that name may include subfolders.
            if (!fileHeader.isDirectory()) {
                extracted.add(new File(destDir, fileHeader.getFileName()));
            }
        }
        return extracted.toArray(new File[extracted.size()]);
    }
}
