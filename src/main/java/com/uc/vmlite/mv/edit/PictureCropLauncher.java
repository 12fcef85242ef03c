/*
 * Starts PictureCropActivity for one template slot and asks for a crop at that slot's width and
 * height. The crop is written to a new timestamped file in the icon cache directory, using the
 * extension of the slot's name. The result comes back to the calling activity under request code
 * 6.
 */
package com.uc.vmlite.mv.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.uc.base.image.CachePaths;
import com.uc.base.net.model.TemplatePicture;
import com.uc.vmlite.mv.edit.crop.PictureCropActivity;
import com.elverix.base.util.CommonUtils;

import java.io.File;

public class PictureCropLauncher {

    /**
     * Returns false without starting anything when any argument is null, and callers finish in
     * that case.
     */
    static boolean launchCrop(Activity activity, TemplatePicture template, Uri uri) {
        if (activity != null && template != null && uri != null) {
            String suffix = getExtension(template.name);
            String target = CachePaths.getIconDir() + System.currentTimeMillis() + "." + suffix;
            Intent intent = new Intent(activity, PictureCropActivity.class);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("output", Uri.fromFile(new File(target)));
            intent.putExtra("key_crop_width", template.width);
            intent.putExtra("key_crop_height", template.height);
            intent.putExtra("key_crop_format", suffix);
            activity.startActivityForResult(intent, 6);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the text after the last dot, so 'a.b.png' gives 'png'. A null, empty or dotless name
     * gives 'jpg', and '.' splits to an empty array, so it also gives 'jpg'.
     */
    private static String getExtension(String name) {
        String suffix = "jpg";
        if (!CommonUtils.isEmpty(name) && name.contains(".")) {
            String[] temp = name.split("\\.");
            if (temp.length > 0) {
                suffix = temp[temp.length - 1];
            }

        }
        return suffix;
    }
}
