/*
 * Reports whether a fixed cache folder under external storage exists and holds at least one entry.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.os.Environment;

import java.io.File;

public class WhatsAppCacheChecker {

    public static boolean hasWaVideoCache() {
        File localDir = new File(Environment.getExternalStorageDirectory(), "/ElveRix/ugc/.wavideocache");
        if (localDir.exists()) {
            File[] localCacheFiles = localDir.listFiles();
            // listFiles gives null when the path is not a readable directory, which counts as no
            // cache.
            return localCacheFiles != null && localCacheFiles.length > 0;
        }
        return false;
    }
}
