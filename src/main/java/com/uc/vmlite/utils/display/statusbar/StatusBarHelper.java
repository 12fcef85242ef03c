package com.uc.vmlite.utils.display.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Dark or light status bar icons. A light status bar (dark icons) needs API 23; below that the
 * window is left as it is.
 */
public class StatusBarHelper {

    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
