package com.elverix.base.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志记录类，对Android日志系统进行封装
 */
public final class Logger {
    private static boolean enabled = false;
    private static LogSink sink;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * 输出异常堆栈
     */
    public static void logThrowable(Throwable throwable) {
        // Always uses the default tag "ElveRix" and error level, so it prints even when logging is
        // disabled.
        log(Log.ERROR, "ElveRix", Log.getStackTraceString(throwable));
    }

    /**
     * 输出错误信息
     */
    public static void logError(Object tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    public static void logErrorWithThrowable(Object tag, String msg, Throwable e) {
        // The stack trace is appended with no separator and no args are passed, so msg is never
        // run through String.format.
        log(Log.ERROR, tag, msg + Log.getStackTraceString(e));
    }

    /**
     * 输出调试信息
     */
    public static void logDebug(Object tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    /**
     * 输出普通信息
     */
    public static void logInfo(Object tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    /**
     * 输出日志信息
     *
     * @param level     日志级别
     * @param tagSource 用于生成日志输入tag，如果是String类型则直接使用，
     *                  如果是其他对象则使用对象类名，如果为{@code null}则使用默认tag
     * @param msgFormat 格式化字符串
     * @param args      格式化字符串参数
     */
    private static void log(int level, Object tagSource, String msgFormat, Object... args) {
        // 是否输出日志
        if (level != Log.ERROR && !enabled) {
            // Errors always pass this gate; other levels need setEnabled(true), and the sink is
            // skipped too when this returns.
            return;
        }
        // 根据tagSource生成TAG
        String tag = tagOf(tagSource);
        // 根据格式化字符串和其他参数生成日志内容
        String msg = formatMessage(msgFormat, args);
        // 选择合适的API输出日志
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            // Unknown levels reach no logcat call but are still handed to the sink below.
            default:
                break;
        }
        // 将已经格式化的日志内容输出到接管类
        if (sink != null) {
            // The sink receives the same resolved tag and formatted text that went to logcat.
            sink.onLog(level, tag, msg);
        }
    }

    /**
     * 根据传入的任意对象生成Tag
     *
     * @param tagSrc 生成Tag的依据，如果是String类型则直接使用，
     *               如果是其他对象则使用对象类名，如果为{@code null}则使用默认tag
     * @return 生成的TAG
     */
    private static String tagOf(Object tagSrc) {
        // 为空时使用默认TAG "ElveRix"
        String baseTag = "";
        if (tagSrc instanceof String) {
            baseTag = (String) tagSrc;
        } else if (tagSrc != null) {
            // Anonymous classes have an empty simple name, so they fall back to "ElveRix" below.
            baseTag = tagSrc.getClass().getSimpleName();
        }
        return TextUtils.isEmpty(baseTag) ? "ElveRix" : baseTag;
    }

    /**
     * 生成日志格式化字符串
     *
     * @param messageFormat 格式化字符串
     * @param args          格式化参数
     * @return 格式化后的字符串
     */
    private static String formatMessage(String messageFormat, Object... args) {
        // A null or empty format gives an empty message, even when args are passed.
        if (TextUtils.isEmpty(messageFormat)) {
            return "";
        }
        // 根据是否有参数决定是否格式化
        return args == null || args.length == 0 ? messageFormat :
                String.format(messageFormat, args);
    }

    /**
     * 日志输出接管类
     */
    public interface LogSink {
        /**
         * 接管日志输出
         *
         * @param level   日志等级
         * @param tag     日志TAG
         * @param message 日志内容
         */
        void onLog(int level, String tag, String message);
    }
}
