/*
 * Builds the login choices into a caller's LinearLayout: a guest button is always added, and a
 * Facebook button is placed ahead of it only when the Facebook app package is installed on the
 * device. Each button's click starts the matching login through LoginHelper with the caller's
 * source tag, extra parameters and listener. It then closes the optional dialog and logs a
 * "user_popup" event carrying the source and the button type.
 */
package com.uc.vmlite.manager.user;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.utils.DeviceUtils;

import java.util.Map;

public class LoginButtonsHelper {
    /**
     * 添加游客登录按钮，已安装Facebook时在其前面添加Facebook登录按钮
     *
     * @param layoutInflater 视图填充器
     * @param parent         目标parent
     * @param from           流程来源，用于打点
     * @param callback       登录回调
     */
    public static void addLoginButtons(final Activity activity, LayoutInflater layoutInflater, LinearLayout parent, final String from, final Map<String, Object> extraParams, final LoginListener callback, final Dialog dialog) {
        // Clearing first keeps repeated calls from stacking duplicate buttons in the same parent.
        parent.removeAllViews();
        final int buttonHeight = parent.getResources().getDimensionPixelSize(R.dimen.general_size_40dp);
        // Both buttons share these params: full width, a height from the 40dp dimension, and a
        // 16dp top margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
        layoutParams.topMargin = DeviceUtils.dpToPx(16.0F, parent.getContext());
        // Inflated with a null root, so the params given to addView set its size.
        View guestLoginButton = layoutInflater.inflate(R.layout.user_login_guest_btn_layout, null);
        if (!DeviceUtils.isPackageInstalled(parent.getContext(), "com.facebook.katana")) {
            // Without the Facebook app, the guest button is the only child, at index 0.
            parent.addView(guestLoginButton, 0, layoutParams);
        } else {
            View fbLoginButton = layoutInflater.inflate(R.layout.user_login_fb_btn_layout, null);
            parent.addView(fbLoginButton, 0, layoutParams);
            // Index 1 puts the guest button right after the Facebook button.
            parent.addView(guestLoginButton, 1, layoutParams);
            fbLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginHelper.startAuthorize(activity, "facebook", from, extraParams, callback);
                    // A null dialog means there is nothing to close; the login still starts.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Analytics.getInstance().logEvent("user_popup", "from", from, "type", "facebook");
                }
            });
        }
        // Set after the branch so the guest button gets its listener in both cases.
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginHelper.requestLogin(activity, "guest", from, extraParams, callback, true);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Analytics.getInstance().logEvent("user_popup", "from", from, "type", "guest");
            }
        });
    }
}
