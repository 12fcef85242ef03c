/*
 * Makes the status bar show dark icons and text, choosing a route by device. MIUI V5 uses a
 * reflected window flag, Flyme uses a reflected layout-params field, and other devices use the
 * standard light-status-bar flag on API 23 and above. Exceptions on the vendor routes are
 * swallowed, so devices without those hooks keep their current look. The class also reports the
 * status bar height for layout code.
 */
package com.uc.vmlite.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.uc.vmlite.mediaplayer.net.DisplayUtil;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.utils.display.statusbar.StatusBarHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * Delegates entirely to StatusBarHelper with true.
     */
    public static void setStatusBarLightMode(Activity activity) {
        StatusBarHelper.setLightStatusBar(activity, true);
    }

    /**
     * 设置状态栏字体图标为深色，需要6.0（level 23）以上版本有效
     */
    public static void applyStatusBarStyle(Activity activity) {
        if (activity == null) {
            return;
        }
        // MIUI is tested first, so a device matching both vendor checks takes the MIUI route. On
        // Flyme only the vendor flag is set, and setAndroidStatusBar is not called. On other
        // devices below API 23 nothing changes.
        if (shouldUseCustomStatusBar()) {
            setMiuiDarkStatusBar(activity);
        } else if (DisplayUtil.isMeizuFlyme()) {
            setMeizuDarkStatusBar(activity);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            setAndroidStatusBar(activity);
        }
    }

    /**
     * Clears translucency and lets the window draw its own bar background, so setStatusBarColor
     * takes effect. setSystemUiVisibility replaces earlier flags with exactly these three:
     * LAYOUT_STABLE and LAYOUT_FULLSCREEN let content lay out beneath the bar, and
     * LIGHT_STATUS_BAR turns the icons dark. MainActivity gets a white bar; every other activity
     * gets a transparent one.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void setAndroidStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flag);

        if (activity instanceof MainActivity) {
            window.setStatusBarColor(Color.WHITE);
        } else {
            window.setStatusBarColor(Color.TRANSPARENT);
        }

    }

    /**
     * 设置 MIUI 深色状态栏
     */
    private static void setMiuiDarkStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag;
            // Reads the dark-mode bit from MIUI's hidden LayoutParams class and passes it to
            // setExtraFlags as both value and mask, which sets only that bit. A missing class,
            // field or method lands in the empty catch, and the standard route below is then
            // skipped as well.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                setAndroidStatusBar(activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 修改魅族状态栏字体颜色
     */
    private static void setMeizuDarkStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag field is static, hence getInt(null). The bit is ORed into the existing
            // meizuFlags so other vendor bits are kept, and setAttributes applies the changed
            // params.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, bit | value);
            window.setAttributes(lp);
        } catch (Exception e) {
        }
    }

    /**
     * 是否使用 MIUI 的状态栏设置
     */
    private static boolean shouldUseCustomStatusBar() {

        return DisplayUtil.isMiuiV5();
    }


    /**
     * 获取系统状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }
        int defaultHeight = DensityUtils.dpToPx(context, 20.0F);
        if (result < defaultHeight) {
            result = defaultHeight;
        }
        return result;
    }
}
