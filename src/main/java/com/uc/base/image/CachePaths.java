/*
 * Builds the app's directory paths from two bases. rootDir is a VMLite folder under the root
 * chosen by getStorageRoot, and it holds ugc (with material, icon, mv, json, data, cache and
 * selfie below it), crash and other_cache. cacheRoot is the external cache directory, or the
 * internal one, and it holds image_cache. init fills both bases, but every getter rebuilds a base
 * that is still empty, so calling init first is not required. FileUtils2.makeDirs runs on each
 * path handed out, except the selfie one.
 */
package com.uc.base.image;

import android.os.Environment;

import com.elverix.base.app.AppContext;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;

/**
 * Every getter returns a path ending in a separator, except getDataDir, getUgcCacheDir and
 * getSelfieDir.
 */
public class CachePaths {
    private static String rootDir;
    private static String cacheRoot;
    /**
     * Starts as an empty string, not null, so the check below tests for empty; once built, later
     * calls reuse it and only re-run makeDirs on it.
     */
    private static volatile String imageCacheDir = "";

    public static void init() {
        initRootDir();
        initCacheRoot();
    }


    /**
     * Prefers the parent of the app's external cache directory. It falls back to the internal
     * files directory when storage is not mounted, when the external cache is unavailable or when
     * any exception is thrown. The result has no trailing separator.
     */
    public static String getStorageRoot() {
        String root = null;

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File external = AppContext.getContext().getExternalCacheDir();
                if (external != null) {
                    root = external.getParentFile().getAbsolutePath();
                } else {
                    root = AppContext.getContext().getFilesDir().getAbsolutePath();
                }
            } else {
                root = AppContext.getContext().getFilesDir().getAbsolutePath();
            }
        } catch (Exception e) {
            root = AppContext.getContext().getFilesDir().getAbsolutePath();
        }

        return root;
    }

    /**
     * An exception leaves cacheRoot unset; ensureCacheRoot then tries again on the next image
     * cache lookup that finds imageCacheDir empty.
     */
    private static void initCacheRoot() {
        try {
            if (AppContext.getContext().getExternalCacheDir() != null) {
                cacheRoot = AppContext.getContext().getExternalCacheDir() + File.separator;
            } else {
                cacheRoot = AppContext.getContext().getCacheDir() + File.separator;
            }
        } catch (Exception e) {
        }
    }

    private static void initRootDir() {
        // getStorageRoot returns no trailing separator, hence the one added before VMLite.
        rootDir = getStorageRoot() + File.separator + "VMLite" + File.separator;
        FileUtils2.makeDirs(rootDir);
    }

    private static void ensureCacheRoot() {
        if (CommonUtils.isEmpty(cacheRoot)) {
            initCacheRoot();
        }

    }

    private static void ensureRootDir() {
        if (CommonUtils.isEmpty(rootDir)) {
            initRootDir();
        }

    }

    public static String getIconDir() {
        String dir = getMaterialDir() + "icon" + File.separator;
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static String getImageCacheDir() {
        if (CommonUtils.isEmpty(imageCacheDir)) {
            ensureCacheRoot();
            imageCacheDir = cacheRoot + "image_cache" + File.separator;
        }

        FileUtils2.makeDirs(imageCacheDir);
        return imageCacheDir;
    }

    /**
     * Shared parent of the icon and mv directories, placed under ugc.
     */
    private static String getMaterialDir() {
        String dir = getUgcDir() + "material" + File.separator;
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static String getUgcDir() {
        ensureRootDir();
        String dir = rootDir + "ugc" + File.separator;
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static String getCrashDir() {
        ensureRootDir();
        String dir = rootDir + "crash" + File.separator;
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static String getMvDir() {
        String dir = getMaterialDir() + "mv" + File.separator;
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static String getJsonDir() {
        String dir = getUgcDir() + "json" + File.separator;
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static String getOtherCacheDir() {
        ensureRootDir();
        String dir = rootDir + "other_cache" + File.separator;
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static String getDataDir() {
        String dir = getUgcDir() + "data";
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static String getUgcCacheDir() {
        String dir = getUgcDir() + "cache";
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static String getSelfieDir() {
        String dir = getUgcDir() + "selfie";
        FileUtils2.deleteDir(dir);
        return dir;
    }
}
