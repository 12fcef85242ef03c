/*
 * Gathers the steps for setting a profile avatar: picking from the gallery, shooting with the
 * camera, cropping, and decoding the result. The camera and crop steps write to one file,
 * avatar.jpg in the directory named by the "gPathHome" config value, and decodeAvatar reads that
 * same file back. The three launch methods use request codes 1 (gallery), 2 (camera) and 3 (crop),
 * which the calling Activity has to match when results come back.
 */
package com.uc.vmlite.ui.me.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.share.ShareUriHelper;
import com.uc.vmlite.ui.me.profile.crop.CropActivity;
import com.uc.vmlite.utils.ToastUtils;

import java.io.File;

public class AvatarHelper {

    /**
     * Creates the directory when it is missing so later writes have a parent; the result of mkdirs
     * is not checked.
     */
    private static String getAvatarDir() {
        String path = AppConfig.getConfig("gPathHome");
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static File getAvatarFile() {
        String path = getAvatarDir();
        return new File(path, "avatar.jpg");
    }

    private static Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    public static void openGallery(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Starting the picker can fail, for example when no app handles ACTION_PICK, so the
            // exception is caught and shown as a short toast instead of crashing.
            activity.startActivityForResult(createPickIntent(), 1);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortRes(R.string.ugc_me_profile_call_gallery_failure);
        }
    }

    private static Intent createCaptureIntent(File file) {
        if (file == null) {
            return null;
        }
        Uri uri = Uri.fromFile(file);
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = ShareUriHelper.toShareUri(uri);
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public static void openCamera(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivityForResult(createCaptureIntent(getAvatarFile()), 2);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortRes(R.string.ugc_me_profile_call_camera_failure);
        }
    }

    public static void cropImage(Activity activity, Uri data, String fromCallback) {
        if (activity == null || data == null) {
            return;
        }
        Intent intent = new Intent(activity, CropActivity.class);
        intent.setDataAndType(data, "image/*");
        // The crop screen is told to overwrite the same avatar file, and key_from passes the
        // caller's tag through unchanged.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getAvatarFile()));
        intent.putExtra("key_from", fromCallback);
        activity.startActivityForResult(intent, 3);
    }

    public static Bitmap decodeAvatar() {
        try {
            File file = getAvatarFile();
            // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded,
            // so callers get null in that case as well as after a caught exception.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
