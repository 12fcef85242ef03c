/*
 * Static helpers that check whether bytes or a file decode as an image, and whether a Context
 * still belongs to a live Activity.
 */
package com.uc.base.image;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.uc.vmlite.common.activity.ActivityState;
import com.uc.vmlite.common.activity.SuperBaseActivity;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

public class ImageUtils {
    public static boolean isValidImageBytes(byte[] data) {
        if (CommonUtils.isEmpty(data)) {
            return false;
        }
        // inJustDecodeBounds reads only the header, so no pixels are allocated. A failed decode
        // leaves outWidth and outHeight at -1, which is what the return checks.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return !options.mCancel && options.outWidth != -1 && options.outHeight != -1;
    }

    public static boolean isValidImageFile(String file) {
        if (!FileUtils2.fileExists(file)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        return  !options.mCancel && options.outWidth != -1 && options.outHeight != -1;
    }

    /**
     * An Application counts as alive. Any other context that does not unwrap to an Activity counts
     * as dead, as does a finishing or destroyed Activity; isDestroyed needs API 17, hence the
     * version check.
     */
    public static boolean isContextDead(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Application) {
            return false;
        }
        Activity activity = unwrapActivity(context);
        return activity == null
                || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
                || (activity instanceof SuperBaseActivity && ((SuperBaseActivity)activity).getLifecycleState() == ActivityState.DESTROY);
    }

    /**
     * Follows getBaseContext through ContextWrapper layers and returns null at the first
     * non-wrapper.
     */
    public static Activity unwrapActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity)context;
        }
        if (context instanceof ContextWrapper) {
            return unwrapActivity(((ContextWrapper)context).getBaseContext());
        }
        return null;
    }
}
