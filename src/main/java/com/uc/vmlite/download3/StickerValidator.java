/*
 * Checks that an extracted sticker folder has the expected contents; DownloadQueue calls it after
 * unzipping a "sticker" task and treats false as failure. The path must pass
 * FileUtils2.isNonEmptyFile, be a directory and list at least one entry. Direct files and one
 * level of subdirectories are then inspected for a marker file and frame images.
 */
package com.uc.vmlite.download3;

import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;

public class StickerValidator {

    public static boolean isValidSticker(String stickerPath) {
        if (CommonUtils.isEmpty(stickerPath)) {
            return false;
        }

        if (!FileUtils2.isNonEmptyFile(stickerPath)) {
            return false;
        }

        File zipDirectory = new File(stickerPath);
        if (!zipDirectory.isDirectory()) {
            return false;
        }

        if (CommonUtils.isEmpty(zipDirectory.list())) {
            return false;
        }

        File[] files = zipDirectory.listFiles();
        boolean isFalcon = false;
        // Starts true, so subdirectories without an .apng file can never fail the check.
        boolean isFrameExisted = true;
        for (File tmpFile : files) {
            if (tmpFile.isFile()) {
                // The marker file counts only at the top level of the folder.
                if ("falcon.json".equals(tmpFile.getName())) {
                    isFalcon = true;
                }
            } else if (tmpFile.isDirectory()) {
                if (!CommonUtils.isEmpty(tmpFile.list())) {
                    File[] prvFiles = tmpFile.listFiles();
                    boolean isApng = false;
                    boolean isImage = false;
                    for (File prvFile : prvFiles) {
                        if (prvFile.isFile()) {
                            if (prvFile.getName().endsWith(".apng")) {
                                isApng = true;
                            }

                            if (prvFile.getName().endsWith(".png")
                                    || prvFile.getName().endsWith(".PNG")
                                    || prvFile.getName().endsWith(".jpg")
                                    || prvFile.getName().endsWith(".JPG")
                                    || prvFile.getName().endsWith(".jpeg")
                                    || prvFile.getName().endsWith(".JPEG")) {
                                isImage = true;
                            }
                        }
                    }
                    // Each subdirectory holding an .apng overwrites the flag with whether it also
                    // holds a png or jpeg, so the last such subdirectory visited decides. With A
                    // (apng and png) then B (apng only), the result is false.
                    if (isApng) {
                        isFrameExisted = isImage;
                    }
                }
            }
        }

        // Both a top-level falcon.json and the frame condition are required.
        if (isFalcon && isFrameExisted) {
            return true;
        }

        return false;
    }
}
