/*
 * Passes closing and directory creation through to the shared base-library helpers.
 */
package com.uc.elverix.mack.util;

import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.Closeable;
import java.io.File;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        CommonUtils.closeQuietly(closeable);
    }

    public static void makeDirs(File file) {
        FileUtils2.makeDirs(file);
    }
}
