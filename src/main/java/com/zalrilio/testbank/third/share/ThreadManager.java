/*
 * Lazily creates one shared Handler bound to the main Looper, so posted work runs on the UI
 * thread.
 */
package com.zalrilio.testbank.third.share;

import android.os.Handler;
import android.os.Looper;

public final class ThreadManager {
    private static Handler sHandler;
    private static Object sObject = new Object();

    /**
     * 获取一个Handler对象(全局唯一)
     * @return sHandler
     */
    public static Handler getMainHandler() {
        // The outer check skips the lock once the handler exists; the inner check stops two racing
        // threads from both creating one.
        if (sHandler == null) {
            synchronized (sObject) {
                if (sHandler == null) {
                    sHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sHandler;
    }
}
