package com.garbeto.media.nier;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 该类主要用作Nier相关的基本配置.
 * 使用Nier的上游模块均需要调用此类的{@link NierConfig#setContext(Context)}方法
 */

public class NierConfig {
    /**
     * Process-wide static state shared by every Nier user; setContext must run before EglHelper
     * can detect GLES3 support.
     */
    private static boolean debugEnabled;
    private static Context context;
    private static FileCreator fileCreator;

    /**
     * 文件创建器
     */
    public interface FileCreator {
        /**
         * 根据文件类型创建文件
         *
         * @param fileType 文件类型
         * @return 返回创建的文件路径
         */
        String create(String fileType);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * 是否使用Debug模式
     *
     * @param isDebug true:使用Debug模式 ;false:不使用Debug模式
     *                默认false
     */
    public static void setDebug(boolean isDebug) {
        NierConfig.debugEnabled = isDebug;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 设置Context，使用Nier的上游模块均需要调用此方法
     */
    public static void setContext(Context context) {
        NierConfig.context = context;
    }


    /**
     * 获取文件路径
     *
     * @param type 文件类型
     * @return 文件路径，创建失败时返回null
     */
    public static String createFile(String type) {
        // Without a creator nothing can be made, and callers get null just as on any other
        // failure.
        if (fileCreator == null) {
            FormattedLogger.logError("NierAPI is not set!!!");
            return null;
        }
        String path = fileCreator.create(type);
        // A path counts only if the creator really made the file: an empty path or one not yet on
        // disk both give null.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            FormattedLogger.logDebug("Create file(%s) for type(%s)", new Object[]{path, type});
            return path;
        }
        FormattedLogger.logError("Failed to create %s file!!!", new Object[]{type});
        return null;
    }

    public static void setFileCreator(FileCreator fileCreator) {
        NierConfig.fileCreator = fileCreator;
    }
}
