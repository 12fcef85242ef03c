/*
 * Locates the download directory under the "gPathUgc" config path and names files in it by a
 * string's hash code.
 */
package com.uc.vmlite.download;

import java.io.File;

import com.uc.vmlite.common.AppConfig;

public class DownloadPaths {

    public static File getDownloadDir() {
        return new File(AppConfig.getConfig("gPathUgc") + "downloadvideo");
    }

    public static String getDownloadPath(String name) {
        return getDownloadDir().getAbsolutePath() + File.separator + String.valueOf(name.hashCode());
    }
}
