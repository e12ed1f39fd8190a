package com.jalridor.pos.print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池单例: addTask runs tasks side by side; addSerialTask runs them one after another in the
 * order they were added (opening printer ports must not overlap).
 */
public class ThreadPool {

    private static ThreadPool threadPool;
    private final ExecutorService taskExecutor;
    private final ExecutorService serialExecutor;

    private ThreadPool() {
        taskExecutor = Executors.newCachedThreadPool(new ThreadFactoryBuilder("ThreadPool_task"));
        serialExecutor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder("ThreadPool_serial"));
    }

    public static synchronized ThreadPool getInstantiation() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    public void addTask(Runnable runnable) {
        taskExecutor.execute(runnable);
    }

    public void addSerialTask(Runnable runnable) {
        serialExecutor.execute(runnable);
    }
}
