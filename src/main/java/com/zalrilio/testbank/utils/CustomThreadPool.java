/*
 * A lazily created singleton wraps a cached thread pool, which adds threads on demand. startTask
 * and closeTask lock the same instance, so the Future list is never changed by both at once.
 */
package com.zalrilio.testbank.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 全局线程池。closeTask 中断已提交、尚未结束的任务，线程池本身可继续使用。
 */
public class CustomThreadPool {

    private static CustomThreadPool instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Future<?>> tasks = new ArrayList<>();

    private CustomThreadPool() {
    }

    public static synchronized CustomThreadPool getInstance() {
        if (instance == null) {
            instance = new CustomThreadPool();
        }
        return instance;
    }

    public synchronized void startTask(Runnable task) {
        tasks.add(executor.submit(task));
    }

    public synchronized void closeTask() {
        for (Future<?> task : tasks) {
            // cancel(true) interrupts a running task, but a task that ignores interrupts keeps
            // running; finished Futures are not affected.
            task.cancel(true);
        }
        // After clearing, the next closeTask can reach only tasks started later.
        tasks.clear();
    }
}
