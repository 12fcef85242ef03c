package com.garbeto.media.nier;

import android.os.Build;
import android.util.Log;

import java.util.Locale;

/**
 * 格式化输出
 */

public class FormattedLogger {

    private static final String TAG = "Nier";
    //保存各线程的开始时间
    private static ThreadLocal<Long> startTime = new ThreadLocal<>();

    /**
     * 输出Error
     *
     * @param title log的title，用于区分，格式为[title]
     * @param msg   log内容
     * @param args  log的参数
     */
    public static void logError(String title, String msg, Object... args) {
        // msg always goes through String.format, so a literal percent sign must be written as %%
        // even when args is empty.
        msg = decorateMessage("[" + title + "]" + "-> " + String.format(msg, args));
        Log.e(TAG, msg == null ? "null" : msg);
    }

    /**
     * 输出Error
     *
     * @param msg  log内容
     * @param args log的参数
     */
    public static void logError(String msg, Object... args) {
        // A single String after msg selects the (title, msg) overload instead of this one; pass
        // args as an Object[] as NierConfig does.
        msg = decorateMessage(String.format(msg, args));
        Log.e(TAG, msg == null ? "null" : msg);
    }

    /**
     * 输出Error，不支持占位符
     *
     * @param title log的title，用于区分，格式为[title]
     * @param msg   log内容
     */
    public static void logError(String title, String msg) {
        msg = decorateMessage("[" + title + "]" + "-> " + msg);
        Log.e(TAG, msg == null ? "null" : msg);
    }

    /**
     * 输出Error，不支持占位符
     *
     * @param msg log内容
     */
    public static void logError(String msg) {
        msg = decorateMessage(msg);
        Log.e(TAG, msg == null ? "null" : msg);
    }

    /**
     * 输出Debug
     *
     * @param title log的title，用于区分，格式为[title]
     * @param msg   log内容
     * @param args  log的参数
     */
    public static void logDebug(String title, String msg, Object... args) {
        msg = decorateMessage("[" + title + "]" + "-> " + String.format(msg, args));
        msg = msg == null ? "null" : msg;
        if (isHonorDevice()) {
            Log.i(TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
    }

    /**
     * 输出Debug
     *
     * @param msg  log内容
     * @param args log的参数
     */
    public static void logDebug(String msg, Object... args) {
        msg = decorateMessage(String.format(msg, args));
        msg = msg == null ? "null" : msg;
        if (isHonorDevice()) {
            Log.i(TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
    }

    /**
     * 输出Debug，不支持占位符
     *
     * @param title log的title，用于区分，格式为[title]
     * @param msg   log内容
     */
    public static void logDebug(String title, String msg) {
        msg = decorateMessage("[" + title + "]" + "-> " + msg);
        msg = msg == null ? "null" : msg;
        if (isHonorDevice()) {
            Log.i(TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
    }

    /**
     * 输出Debug，不支持占位符
     *
     * @param msg log内容
     */
    public static void logDebug(String msg) {
        msg = decorateMessage(msg);
        msg = msg == null ? "null" : msg;
        if (isHonorDevice()) {
            Log.i(TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
    }

    /**
     * 保存线程方法调用时间
     */
    public static void markStartTime() {
        startTime.set(System.currentTimeMillis());
    }

    /**
     * 输出线程方法的执行时间
     */
    public static void logElapsed(String procedure) {
        // Uses wall-clock millis, so a clock change between mark and log skews the elapsed time.
        Log.i(TAG, decorateMessage(String.format(Locale.getDefault(),
                "Procedure(%s) cast time %d ms", procedure,
                System.currentTimeMillis() - startTime.get())));
    }

    private static String decorateMessage(String msg) {
        if (NierConfig.isDebug()) {
            // Index 2 skips decorateMessage and the log method itself, pointing at their caller;
            // the stack is only captured when NierConfig debug is on.
            StackTraceElement stackTraceElement = new Exception().getStackTrace()[2];
            return stackTraceElement.getMethodName()
                    + " (" + stackTraceElement.getFileName() + ":"
                    + stackTraceElement.getLineNumber() + ")" + " | " + msg;
        } else {
            return msg;
        }
    }

    /**
     * HONOR品牌手机输出i级log，其他输出d级log
     */
    private static boolean isHonorDevice() {
        // Upper-cased with the default locale, so any brand containing HONOR matches.
        return Build.BRAND.toUpperCase().contains("HONOR");
    }
}
