/*
 * Provides thread pools and Looper threads keyed by name. Tasks sent through execute run on one
 * static pool that is created when the class loads, sized from the CPU count. Looper threads live
 * in a name-keyed cache. The first request for a name creates and starts its HandlerThread, later
 * requests reuse it, and quitHandlerThread stops it and frees the name.
 */
package com.elverix.base.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程管理工具类
 * <p>
 * 将 android 的线程分为两大类：有 Looper 的 Handler Thread, 通过 HandlerThread 类和 android 的线程池。
 * <p>
 * - Handler Thread : 对于创建出来的 Handler Thread，使用步骤一般是 startHandlerThread ->
 * getLooper -> ...use ThreadHandler.. -> quitHandlerThread()。HandlerThread 一直占用资源，
 * 不再需要时调用 quitHandlerThread() 将其销毁。
 * <p>
 */

public class ThreadUtils {

    /**
     * CPU 核数，用于计算线程池容量
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * 默认线程池Executor
     */
    private static ExecutorService defaultExecutor = newDefaultExecutor("Default-VMExecutor");

    /**
     * Holds every named HandlerThread, so each newHandler, startHandlerThread and
     * quitHandlerThread call with the same name acts on the same thread.
     */
    private static HandlerThreadCache handlerThreads = new HandlerThreadCache();

    /**
     * 创建一个单线程的 ThreadPoolExecutor
     */
    public static ThreadPoolExecutor newSingleThreadExecutor(String name) {
        // Core and maximum size are both 1 and the queue is unbounded, so tasks run one at a time
        // in the order they were submitted.
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new
                NamedThreadFactory(name));
    }

    /**
     * 按 CPU 核数创建一个 ThreadPoolExecutor
     */
    public static ThreadPoolExecutor newDefaultExecutor(String name) {
        return newThreadPool(name, cpuCount, cpuCount * 2);
    }

    /**
     * 获取全局默认后台的 MessageHandler
     */
    public static Handler newBackgroundHandler() {
        // Every call uses the same fixed name, so all background handlers share one thread and run
        // their messages one after another.
        return newHandler("Default-bgMsgHandler", Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * 获取一个使用后台优先级的 MessageHandler，如果已经存在，直接取出，否则 create 一个新的再返回
     */
    public static Handler newHandler(String name) {
        return newHandler(name, Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * 获取一个指定优先级的 MessageHandler，如果已经存在，直接取出，否则 create 一个新的再返回
     */
    public static Handler newHandler(String name, int priority) {
        // If the name is already cached, the existing thread is returned and the given priority is
        // ignored.
        HandlerThread ht = handlerThreads.obtain(name, priority);
        // Each call builds a new Handler, but handlers made for the same name share one Looper.
        // HandlerThread.getLooper waits until the started thread has prepared its Looper.
        return new Handler(ht.getLooper());
    }

    /**
     * 使用 name 启动一个 HandlerThread，优先级使用后台优先级
     */
    public static HandlerThread startHandlerThread(String name) {
        return startHandlerThreadWithPriority(name, Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * 设置优先级，启动一个 HandlerThread 并返回
     */
    public static HandlerThread startHandlerThreadWithPriority(String name, int priority) {
        return handlerThreads.obtain(name, priority);
    }

    /**
     * 销毁一个由 startHandlerThread 创建出来的 HandlerThread
     */
    public static void quitHandlerThread(String name) {
        handlerThreads.quit(name);
    }

    /**
     * 设置最大最小容量，创建一个 ThreadPoolExecutor
     */
    private static ThreadPoolExecutor newThreadPool(String name, int minSize, int maxSize) {
        // Threads above minSize are ended after 10 idle seconds, while the core threads stay
        // alive.
        return new ThreadPoolExecutor(minSize, maxSize, 10, TimeUnit.SECONDS, new
                LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
    }

    /**
     * 运行一个 Runnable 在 ThreadPool 中
     */
    public static void execute(Runnable r, String taskName) {
        // Uses the two-argument constructor, which leaves the threshold at 0, so the task logs
        // begin and end messages instead of being timed.
        TimedRunnable tr = new TimedRunnable(r, taskName);
        defaultExecutor.execute(tr);
    }

    /**
     * 直接运行一个放在 ThreadPool 中
     */
    public static void execute(TimedRunnable tr) {
        // Runs the caller's TimedRunnable unchanged, so whatever threshold it was built with
        // decides whether it logs or is timed.
        defaultExecutor.execute(tr);
    }

    static class HandlerThreadCache {

        /**
         * Static, so every cache instance shares this map and its lock.
         */
        private static final Map<String, HandlerThread> threads = new ConcurrentHashMap<>();

        /**
         * 取一个 HandlerThread，如果没有创建一个新的
         */
        public HandlerThread obtain(String name, int priority) {
            HandlerThread ht = threads.get(name);
            //for sync
            synchronized (threads) {
                // Reads the map again while holding the lock, so two threads asking for a new name
                // at the same time cannot both create a thread.
                ht = threads.get(name);
                if (ht == null) {
                    ht = new HandlerThread(name, priority);
                    threads.put(name, ht);
                    // Starting the thread inside the lock means that any caller who finds it in
                    // the map gets a thread that has already been started.
                    ht.start();
                }
            }
            return ht;
        }

        /**
         * 销毁一个由 startHandlerThread 创建出来的 HandlerThread
         */
        public void quit(String name) {
            HandlerThread ht = threads.get(name);
            synchronized (threads) {
                ht = threads.get(name);
                if (ht != null) {
                    try {
                        // HandlerThread.quit stops the Looper, and messages that are still pending
                        // are not run. Handlers created earlier for this name keep pointing at the
                        // stopped Looper.
                        ht.quit();
                    } catch (Exception e) {
                        // 忽略退出时的异常
                    }
                    // Removing the entry lets a later obtain with the same name start a new
                    // thread.
                    threads.remove(name);
                }
            }
        }
    }
}
