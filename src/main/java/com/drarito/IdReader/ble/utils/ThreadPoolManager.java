/*
 * Shares one lazily created executor across the app; callers reach it through getInstance and
 * submit work with execute.
 */
package com.drarito.IdReader.ble.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池. 任务会阻塞等待门锁应答, 而应答所需的发送也在池中执行, 所以每个任务都要有自己的线程:
 * 使用按需创建线程的池, 空闲线程 60 秒后回收.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager mInstance;
    /**
     * Daemon threads do not keep the JVM alive. Every thread gets the same name, so log entries
     * cannot tell them apart by name.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ThreadPoolManager");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadPoolManager();
        }
        return mInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
