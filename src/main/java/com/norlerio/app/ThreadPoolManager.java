/*
 * Runs background work on one shared pool of 100 fixed threads, reached through the instance that
 * getInstance returns, which is built when the class loads. addTask runs a Runnable with no
 * result, while addTaskCallback hands back a FutureTask whose get yields the Callable's Boolean.
 */
package com.norlerio.app;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ThreadPoolManager {
    private static final String LOG_TAG = "ThreadPoolManager";
    private final static ThreadPoolManager instance = new ThreadPoolManager();

    private ExecutorService threadPool = Executors.newFixedThreadPool(100);

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    /**
     * A null task is ignored, and an exception thrown by execute is logged instead of passed on.
     */
    public void addTask(Runnable run) {
        if (run != null) try {
            threadPool.execute(run); // 将任务添加到线程池中，由线程池自动调用
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Returns null for a null callable; unlike addTask, an exception from submit reaches the
     * caller.
     */
    public FutureTask addTaskCallback(Callable<Boolean> callable)
    {
        if (callable == null)
            return null;

        FutureTask task = new FutureTask<>(callable);
        threadPool.submit(task);
        return task;
    }
}
