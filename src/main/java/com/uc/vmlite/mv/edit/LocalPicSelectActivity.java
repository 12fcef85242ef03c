/*
 * Runs a two-step picture replacement with no screen of its own. It opens the system gallery with
 * request 1001, hands the chosen image URI to PictureCropLauncher with request 6, and returns the
 * crop screen's result code and data to whoever started it with request 1000. The TemplatePicture
 * extra supplies the crop size and format. A null result at any step finishes the activity.
 */
package com.uc.vmlite.mv.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.uc.base.net.model.TemplatePicture;
import com.uc.vmlite.common.BaseActivity;

public class LocalPicSelectActivity extends BaseActivity {

    private TemplatePicture templatePicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation opens the gallery, so a restored instance does not open a second
        // one. On restore only the picture is read back from the intent.
        if (savedInstanceState == null) {
            pickFromGallery(getIntent());
        } else {
            templatePicture = getIntent().getParcelableExtra("template_picture");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1001) {
                // launchCrop returns false when the picture or the URI is null; with nothing to
                // crop, the activity closes.
                if (!PictureCropLauncher.launchCrop(this, templatePicture, data.getData())) {
                    finish();
                }
            } else if (requestCode == 6) {
                setResult(resultCode, data);
                finish();
            }
        } else {
            finish();
        }
    }

    public static void start(Activity activity, TemplatePicture templatePicture) {
        Intent intent = new Intent(activity, LocalPicSelectActivity.class);
        intent.putExtra("template_picture", templatePicture);
        activity.startActivityForResult(intent, 1000);
    }

    private void pickFromGallery(Intent intent) {
        templatePicture = intent.getParcelableExtra("template_picture");
        Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentPick, 1001);
    }
}
