/*
 * Free space is measured for the whole volume that holds the app's external files folder, not only
 * for that folder.
 */
package com.zalrilio.testbank.utils;

import android.content.Context;
import android.os.StatFs;

public class PathUtils {

    /** 应用外部存储目录（资源下载的位置）所在分区的可用字节数 */
    public static long getSDAvailaleSize(Context context) {
        StatFs stat = new StatFs(context.getExternalFilesDir(null).getPath());
        return stat.getAvailableBytes();
    }
}
