/*
 * Converts dp values to pixels and reports the screen, the display and the window sizes. A null
 * context, like every variant without one, reads the metrics of the context that
 * AppContextProvider gives, and if that is null too, the system resources. The many dp overloads
 * all pass through dpToPx(Context, float), so they all round the same way. Sizes come from two
 * sources: the resources' DisplayMetrics, and the WindowManager's default display for the real
 * display and window sizes.
 */
package com.uc.vmlite.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.uc.vmlite.common.AppContextProvider;

/**
 * dp to pixel conversion and screen sizes. The variants without a context use the application's
 * resources. Pixel values are rounded to the nearest whole pixel.
 */
public class DensityUtils {

    /**
     * Resources.getSystem() is used when no application context is available yet; it still gives
     * device display metrics, but none of the app's own resources.
     */
    public static Resources getResources() {
        Context context = AppContextProvider.getContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /**
     * Passing an activity reads that activity's resources instead, which can differ from the
     * application's under a per-activity configuration.
     */
    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : getResources().getDisplayMetrics();
    }

    /**
     * Math.round rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 px and becomes 28; a
     * half below zero rounds up, so -0.5 px becomes 0.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * metrics(context).density);
    }

    public static int dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    /**
     * dp2px, dip2px, dipToPx, dp and toPx all call dpToPx and give identical results, so changing
     * dpToPx(Context, float) changes every one of them.
     */
    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(float dp) {
        return dpToPx(null, dp);
    }

    /** Uses the density bucket (densityDpi / 160) rather than the exact scale factor. */
    public static int dpToPxByDensity(float dp) {
        // dp * densityDpi is a float before the division: at densityDpi 480, 10 dp gives 4800 /
        // 160 = 30 px; this can differ from dpToPx where density is not exactly densityDpi / 160.
        return Math.round(dp * metrics(null).densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int getScreenWidth(Context context) {
        // Unlike getDisplayWidth, this reads the resources' metrics, not the display's real size.
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(null);
    }

    public static int screenWidth() {
        return getScreenWidth(null);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(null);
    }

    /** The size of the whole display, system bars included. */
    private static Point displaySize() {
        Point size = new Point();
        Context context = AppContextProvider.getContext();
        // Without an application context there is no WindowManager, so the metrics-based size is
        // used and the system bars are not counted.
        WindowManager wm = context != null ? (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) : null;
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            size.set(getScreenWidth(), getScreenHeight());
        }
        return size;
    }

    public static int getDisplayWidth() {
        return displaySize().x;
    }

    public static int getDisplayHeight() {
        return displaySize().y;
    }

    /** The height of the app window (the display less the system bars that it does not cover). */
    public static int getWindowHeight(Context context) {
        // The context must not be null here: unlike the other methods it is dereferenced directly.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager or display, this falls back to the resources' metrics for the
        // same context.
        if (wm == null || wm.getDefaultDisplay() == null) {
            return getScreenHeight(context);
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    /** The screen resolution as "widthxheight", e.g. "1080x1920"; empty without a context. */
    public static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = metrics(context);
        // Width always comes first, so the same device reports 1080x1920 upright and 1920x1080
        // when rotated.
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
