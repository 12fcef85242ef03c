/*
 * Static screen helpers: read the default display size with a reflective call and a fallback,
 * convert dp to pixels, flip immersive system-UI flags on an activity, and detect Flyme and MIUI
 * builds. The two detection methods cache their answer in static flags. The first call probes the
 * system, and later calls return the stored value.
 */
package com.uc.vmlite.mediaplayer.net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.uc.vmlite.utils.Logger;

import java.lang.reflect.Method;

public class DisplayUtil {

    private static boolean flymeSdk17;
    private static boolean flymeSdk16;
    /**
     * Answer returned by isMeizuFlyme; meaningful only once flymeChecked is true.
     */
    private static boolean hasSmartBar;
    private static boolean flymeChecked;
    /**
     * Guards the cached miuiV5 answer so the reflective property read happens only on the first
     * call.
     */
    private static boolean miuiChecked;
    private static boolean miuiV5;

    /**
     * Returns 0 for a null context. Otherwise it returns the default display width in pixels, read
     * by calling Display.getSize reflectively and falling back to the older getWidth if that call
     * throws.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        Point outSize;
        try {
            Method mGetRawW = Display.class.getMethod("getSize",
                    new Class[]{Point.class});
            outSize = new Point();
            mGetRawW.invoke(display, outSize);
            width = outSize.x;
        } catch (Exception e) {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * Same approach as getScreenWidth, but reads the y size and uses getHeight as the fallback.
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Point outSize;
        Display display = wm.getDefaultDisplay();
        int height;
        try {
            Method mGetRawW = Display.class.getMethod("getSize",
                    new Class[]{Point.class});
            outSize = new Point();
            mGetRawW.invoke(display, outSize);
            height = outSize.y;
        } catch (Exception e) {
            height = display.getHeight();
        }

        return height;
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel: 5 dp at density 1.5
     * gives 7.5 + 0.5 = 8. The context must be non-null.
     */
    public static int dpToPx(Context ctx, final float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Detects and toggles immersive mode (also known as "hidey bar" mode).
     * 沉浸式显示,会隐藏底部标题栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void toggleHideyBar(Activity activity, int mode) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;

        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        Logger.info("toggleHideyBar", "uiOptions = " + uiOptions);
        int newUiOptions = uiOptions;
        // The mask counts as set only if OR-ing it in changes nothing, that is, when every bit of
        // it is already in uiOptions. When it is set, the flags are toggled off whatever mode is.
        // When it is clear, mode 0 leaves the window unchanged and any other mode turns them on.
        boolean isImmersiveModeEnabled =
                ((uiOptions | 0x00001000) == uiOptions);
        if (isImmersiveModeEnabled) {
            Logger.info("toggleHideyBar", "Turning immersive mode mode off. ");
        } else {
            Logger.info("toggleHideyBar", "Turning immersive mode mode on.");
            // Immersive mode is only turned on when a mode is requested
            if (mode == 0)
                return;
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each flag is flipped with XOR rather than set, so one code path both enables and
            // disables. This relies on the flags being all on or all off together.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // immersive sticky mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // Set the new UI flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }


    /**
     * The first call decides and caches the result. It is true when Build.DISPLAY contains Flyme,
     * because checkFlyme then sets hasSmartBar. The reflective Build.hasSmartBar probe runs only
     * if hasSmartBar is still false.
     */
    public static boolean isMeizuFlyme() {
        if (flymeChecked) {
            return hasSmartBar;
        }
        if (Build.DISPLAY.contains("Flyme")) {
            checkFlyme();
            if (!hasSmartBar) {
                try {
                    Method getActionButtons = Build.class.getMethod("hasSmartBar");
                    Object o = getActionButtons.invoke(null);
                    hasSmartBar = (Boolean) o;
                } catch (Exception e) {
                    Logger.error("SystemUtil", "isMeizuMXSeries error", e);
                }
            }
        }
        flymeChecked = true;
        return hasSmartBar;
    }

    /**
     * When the display string names Flyme, marks hasSmartBar and records whether the SDK level is
     * exactly Jelly Bean (16) or Jelly Bean MR1 (17).
     */
    private static void checkFlyme() {
        if (Build.DISPLAY.contains("Flyme")) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                flymeSdk16 = true;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                flymeSdk17 = true;
            }
            hasSmartBar = true;
        }
    }

    /**
     * Reads the system property through the hidden SystemProperties.get via reflection and treats
     * any non-empty value as true. A reflection failure leaves the version empty, which gives
     * false. The answer is cached after the first call.
     */
    public static boolean isMiuiV5() {
        if (miuiChecked) {
            return miuiV5;
        }
        String version = "";
        try {
            final Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertiesClass.getDeclaredMethod("get", String.class);
            version = (String) get.invoke(systemPropertiesClass, "ro.miui.ui.version.name");
        } catch (Exception e) {
            Logger.error("SystemUtil", "isMIUISystemV5OrAbove error", e);
        }
        miuiV5 = !TextUtils.isEmpty(version);
        miuiChecked = true;
        return miuiV5;
    }
}
