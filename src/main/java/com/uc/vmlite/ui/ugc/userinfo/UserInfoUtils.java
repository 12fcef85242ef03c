/*
 * Helpers for user pages: a check that an id belongs to the logged-in account, and avatar loading
 * with a default placeholder.
 */
package com.uc.vmlite.ui.ugc.userinfo;

import android.text.TextUtils;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.utils.ImageLoaderManager;

public class UserInfoUtils {

    public static boolean isCurrentUser(String userId) {
        // A null or empty id is rejected up front, and when nobody is logged in the comparison
        // fails, so both cases return false.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        String uid = "";
        if (LoginHelper.isLoggedIn()) {
            uid = LoginHelper.getUid();
        }
        return userId.equals(uid);
    }

    public static void loadAvatar(String url, ImageView imageView) {
        // default_avatar is shown as the placeholder through the fade options while the image
        // loads.
        ImageLoaderManager.getInstance().displayLargeThumbImage(url, imageView, ImageLoaderManager.createCustomFadeOptions(
                R.drawable.default_avatar));
    }
}
