/*
 * Turns a file Uri into a FileProvider content Uri under this app's authority, and returns the
 * input Uri unchanged if the conversion throws.
 */
package com.uc.vmlite.share;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.uc.vmlite.common.BaseApplication;

import java.io.File;

public class ShareUriHelper {
    public static Uri toShareUri(Uri uri) {
        try {
            File file = new File(uri.getPath());
            uri = FileProvider.getUriForFile(BaseApplication.getAppContext(),
                    "com.uc.vmlite.fileprovider",
                    file);
        } catch (Exception e) {
            // do nothing
        }
        return uri;
    }
}
