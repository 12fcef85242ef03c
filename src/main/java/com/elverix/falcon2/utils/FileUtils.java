package com.elverix.falcon2.utils;

import android.content.Context;

import com.elverix.falcon2.Falcon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * Returns 1 when path is a file, 2 when it is an asset of the context given to Falcon.initSDK,
     * and 0 when it is neither.
     */
    public static int exist(String path) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        if (new File(path).isFile()) {
            return 1;
        }
        Context context = Falcon.getContext();
        if (context == null) {
            return 0;
        }
        try (InputStream in = context.getAssets().open(path)) {
            return 2;
        } catch (IOException e) {
            return 0;
        }
    }
}
