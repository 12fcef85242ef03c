/*
 * Wraps a Runnable and, when it runs, either logs its start and end or measures how long it took.
 * A threshold of zero or less selects the logging mode. A positive threshold logs a warning only
 * when the run took at least that many milliseconds.
 */
package com.elverix.base.thread;

import android.util.Log;

/**
 * 封装的 Runnable，运行这个task的时候，会有 task 执行超时统计
 */
public class TimedRunnable implements Runnable {

    private final String TAG = "VMRunnable";

    /**
     * 目标 Runnable
     */
    private Runnable target;

    /**
     * task 名字
     */
    private String name;

    /**
     * 超时时间
     */
    private long thresholdMillis;

    /**
     * The threshold is left at 0 here, so run uses the begin and end logging mode.
     */
    public TimedRunnable(Runnable r, String taskName) {
        this.target = r;
        this.name = taskName;
    }

    public TimedRunnable(Runnable r, String taskName, long thresholdMillis){
        this.target = r;
        this.name = taskName;
        this.thresholdMillis = thresholdMillis;
    }

    /**
     * @param name 设定这个 Runnable 的统计 name
     * @param r    运行这个 Runnable
     * @return 带有超时统计的 Runnable
     */
    public static TimedRunnable create(String name, Runnable r) {
        // A 200 ms threshold puts the task in the timed mode.
        return new TimedRunnable(r, name, 200);
    }

    @Override
    public void run() {
        // A null target still logs both lines. If the target throws, the exception passes through
        // and the end line or the timing check is skipped.
        if (thresholdMillis <= 0) {
            Log.i(TAG, name + " :runnable_begin");
            if (target != null) {
                target.run();
            }
            Log.i(TAG, name + " :runnable_end");
        } else {
            long timeBegin = System.currentTimeMillis();
            if (target != null) {
                target.run();
            }
            long tookTime = System.currentTimeMillis() - timeBegin;
            // Example: a threshold of 200 and a task taking 250 ms gives the warning "name
            // :runnable_exceed_except_time_out:250 ms". A task taking 150 ms logs nothing.
            if (tookTime >= thresholdMillis) {
                Log.w(TAG, name + " :runnable_exceed_except_time_out:" + tookTime + " ms");
            }
        }
    }
}
