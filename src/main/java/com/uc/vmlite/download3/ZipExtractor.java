/*
 * Unpacks a downloaded archive beside itself and returns 1 for success or -1 for failure, the
 * codes DownloadQueue checks. The target folder is the path minus ".zip", e.g. "/m/a.zip" into
 * "/m/a".
 */
package com.uc.vmlite.download3;

import com.elverix.base.log.Logger;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;

class ZipExtractor {

    static int extractZip(String zipPath) {
        // A non-empty path without a ".zip" suffix is reported as success without touching any
        // file.
        if (!CommonUtils.isEmpty(zipPath) && !zipPath.endsWith(".zip")) {
            return 1;
        }

        if (!FileUtils2.isNonEmptyFile(zipPath)) {
            Logger.logDebug("download", "is File not Exist");
            return -1;
        }

        int result = -1;
        String unzipPath = zipPath.substring(0, (zipPath.length() - 4));
        try {
            FileUtils2.unzip(zipPath, unzipPath);

            File unzipFile = new File(unzipPath);

            // The archive is deleted after unzipping, which DownloadQueue.isUnzipped relies on to
            // tell finished content from pending work.
            FileUtils2.deletePath(zipPath);
            if (unzipFile.exists()) {
                result = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure both the archive and any partial folder are removed, so isUnzipped
            // reports false afterwards.
            FileUtils2.deletePath(zipPath);
            FileUtils2.deletePath(unzipPath);

            Logger.logDebug("download", "Exception:" + e.getMessage());
        }

        return result;
    }
}
