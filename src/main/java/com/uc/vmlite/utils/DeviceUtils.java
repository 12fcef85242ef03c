/*
 * Static helpers for device and app queries: screen size, vendor and OS checks, network country
 * codes, installed packages, asset reading, lock state, a low-memory check, number parsing and
 * clipboard text. getScreenWidth and getScreenHeight share two static fields that are filled
 * lazily and never reset, so their values stay fixed after the first fill. Many lookups catch
 * their own exceptions and return a fixed fallback such as 0, "0:0", false, null or an empty
 * string. The two finalizer methods reach into the runtime's java.lang.Daemons by reflection and
 * only print an error when those internals are absent.
 */
package com.uc.vmlite.utils;

import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.uc.base.push.PushUtils;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.manager.ActivityLifecycleHub;
import com.elverix.base.app.AppContext;
import com.elverix.base.util.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 作用: 设备信息工具类
 */

public class DeviceUtils {
    /**
     * Cached size in pixels, where 0 means not yet read. getScreenWidth fills both fields at once,
     * so a later getScreenHeight returns that value instead of calling getRealScreenHeight.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static int getScreenWidth(Context context) {
        if (screenWidth <= 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        return screenWidth;
    }

    /**
     * Reads build.prop under the system root. If the file loads, the answer is true exactly when
     * one of the MIUI properties exists. Only when reading throws IOException does it fall back to
     * comparing the manufacturer name.
     */
    public static boolean isMiui() { // 判断小米
        FileInputStream fis = null;
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            fis = new FileInputStream(file);
            Properties prop = new Properties();
            prop.load(fis);
            return (prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(fis);
        }
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight <= 0) {
            screenHeight = getRealScreenHeight(context);
        }
        return screenHeight;
    }

    //Android 4.4及以下无法获取屏幕真实高度
    public static int getRealScreenHeight(Context context) {
        // Before Lollipop the resource metrics height is used directly. From Lollipop on,
        // getRealMetrics reports the full display, including areas held by system bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.heightPixels;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            display.getRealMetrics(dm);
            return dm.heightPixels;
        } else return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * Units are powers of 1024 and the two decimals are truncated, not rounded. Example: 1,572,864
     * bytes gives kbSize 1536 and mbSize 1, so bb = 1536*100/1024 = 150, shown as "1.50MB". 1,100
     * bytes gives "1KB".
     */
    public static String formatFileSize(final long fileSize) {
        long kb = 1024;

        if (fileSize < kb) {
            return String.valueOf(fileSize) + "B";
        }
        long kbSize = fileSize / kb;
        if (kbSize < kb) {
            return String.valueOf(kbSize) + "KB";
        }
        long mbSize = kbSize / kb;
        if (mbSize < kb) {
            long bb = kbSize * 100 / kb;
            // Pads one-digit hundredths with a zero, so bb 105 shows as "1.05" rather than "1.5".
            return String.valueOf(bb / 100) + "." + (bb % 100 < 10 ? "0" : "") + String.valueOf(bb
                    % 100) + "MB";
        } else {
            // GB uses mbSize the same way: 3,072 MB gives bb 300, shown as "3.00GB".
            long bb = mbSize * 100 / kb;
            return String.valueOf(bb / 100) + "." + (bb % 100 < 10 ? "0" : "") + String.valueOf(bb
                    % 100) + "GB";
        }
    }


    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getMccMnc() {
        try {
            Resources resources = AppContextProvider.getContext().getResources();
            Configuration conf = resources.getConfiguration();
            // Example: mcc 310 and mnc 260 give "310:260". Any failure yields "0:0".
            return conf.mcc + ":" + conf.mnc;
        } catch (Throwable e) {
        }
        return "0:0";
    }

    public static int getMcc() {
        try {
            Resources resources = AppContextProvider.getContext().getResources();
            Configuration conf = resources.getConfiguration();
            return conf.mcc;
        } catch (Throwable e) {
        }
        return 0;
    }

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        float px = dp * context.getResources().getDisplayMetrics().density + 0.5f;
        return (int)px;
    }

    public static boolean isGooglePlayInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if(packageName != null && !"".equals(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept. A
                // name that isn't found throws, which reads as false.
                pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static boolean isJsonStatusOk(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // optString turns a numeric status into text, so both "1" and 1 count. Invalid or null
            // JSON falls through to false.
            if (obj.optString("status").equals("1")) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int parseIntOrDefault(String input, int defaultValue) {
        int result;
        try {
            // Null, blank or padded text all throw and fall back to the default. For example, " 5"
            // gives the default, whereas valueOrDefault trims first.
            result = Integer.parseInt(input);
        } catch (Exception e) {
            result = defaultValue;
        }

        return result;
    }

    public static long parseLongOrDefault(String input, long defaultValue) {
        long result;
        try {
            result = Long.parseLong(input);
        } catch (Exception e) {
            result = defaultValue;
        }

        return result;
    }


    public static boolean isAppInstalled(Context context, String packageName) {
        if(packageName != null && !"".equals(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                // Same check as isPackageInstalled.
                pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static String readAssetText(Context context, String fileName) {
        String text = "";
        BufferedReader bufferedReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            bufferedReader = new BufferedReader(inputReader);

            String line;
            // Each line gets "\r\n" appended, including the last, whatever the asset's own line
            // endings. An unreadable asset returns null, while an empty one returns "".
            while((line = bufferedReader.readLine()) != null) {
                text = text + line;
                text = text + "\r\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CommonUtils.closeQuietly(bufferedReader);
        }
        return text;
    }

    public static String readAssetAppId(Context context, String fileName) {
        BufferedReader bufferedReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            bufferedReader = new BufferedReader(inputReader);

            String line;
            while((line = bufferedReader.readLine()) != null) {
                // Takes the first line containing "appid=" and returns the text after its first
                // '=' up to any next one, so "appid=123" gives "123". A line with nothing after
                // '=' has no second part; the index error is caught and "" is returned.
                if(!CommonUtils.isEmpty(line) && line.contains("appid=")) {
                    return line.split("=")[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(bufferedReader);
        }
        return "";
    }


    public static boolean isRooted() {
        // Checks every PATH entry for an su file. For example, "/sbin:/system/bin" probes /sbin/su
        // and /system/bin/su.
        String[] paths = System.getenv("PATH").split("\\:");

        for (int i = 0; i < paths.length; i++) {
            String lPath = paths[i] + File.separator + "su";
            File file = new File(lPath);
            if (file.exists()) {
                return true;
            }
        }

        return false;
    }



    public static String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }


    public static String getFormattedString(int resId, Object... formatArgs) {
        return AppContext.getContext().getString(resId, formatArgs);
    }


    public static boolean copyToClipboard(Context context, String content) {
        if (TextUtils.isEmpty(content)) return false;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) return false;
        // The text is trimmed before it is stored.
        cm.setText(content.trim());
        return true;
    }

    public static String getApkPath(Context context, String packageName) {
        String apkPath = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Stays null when the package is missing, and the lookup error is printed.
            if (packageInfo != null) apkPath = packageInfo.applicationInfo.sourceDir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkPath;
    }


    public static int countActivities(Context context, Intent intent) {
        // A count of 0 means no activity can handle the intent.
        final List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        if(infos != null) {
            return infos.size();
        }
        return 0;
    }

    public static int getVersionCode(Context context) {
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch(PackageManager.NameNotFoundException e) {
        } catch(RuntimeException e) {
        }

        // Stays 0 when this app's own package info can't be read.
        return code;
    }

    public static boolean isScreenLocked(Context c) {
        boolean locked = false;

        try {
            KeyguardManager km = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
            boolean inKeyguardRestrictedInputMode = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                inKeyguardRestrictedInputMode = km.isKeyguardLocked();
            } else {
                inKeyguardRestrictedInputMode = km.inKeyguardRestrictedInputMode();
            }

            // A showing keyguard counts as locked. Otherwise a screen that is off or not
            // interactive also counts. Any failure leaves the result false.
            if (inKeyguardRestrictedInputMode) {
                locked = true;
            } else {
                PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    if (!pm.isInteractive()) {
                        locked = true;
                    }
                } else {
                    if (!pm.isScreenOn()) {
                        locked = true;
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }

        return locked;
    }


    public static String getMccMncFromApp() {
        try {
            // Same "mcc:mnc" format as getMccMnc, read through BaseApplication's context instead.
            Resources resources = BaseApplication.getAppContext().getResources();
            Configuration conf = resources.getConfiguration();
            return conf.mcc + ":" + conf.mnc;
        } catch (Throwable e) {
        }
        return "0:0";
    }

    public static boolean shouldEnablePush(Context context) {
        return ActivityLifecycleHub.getInstance().isForeground()
                || PushUtils.isAppInForeground(context);
    }

    public static boolean isSamsungLollipopMr1 () {
        // True only for Samsung devices on exactly API 22.
        return Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }


    // 通过反射把 FinalizerWatchdogDaemon 的超时时间设为最大值
    public static void disableFinalizerTimeout () {
        try {
            Class<?> daemons;
            Field maxFinalField;
            // Sets the static MAX_FINALIZE_NANOS field of the runtime's Daemons class to
            // Long.MAX_VALUE. If the class or field doesn't exist, the error is printed and
            // nothing changes.
            daemons = Class.forName("java.lang.Daemons");
            maxFinalField = daemons.getDeclaredField("MAX_FINALIZE_NANOS");
            maxFinalField.setAccessible(true);
            maxFinalField.set(null, Long.MAX_VALUE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 通过反射停止 FinalizerWatchdogDaemon
    public static void stopFinalizerWatchdog () {
        try {
            Method stopMethod;
            Field instanceField;
            Class<?> finalizerWatchDogDaemon = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            // stop is declared on the watchdog's superclass, so it is looked up there and invoked
            // on the static INSTANCE. Any reflection failure is printed and ignored.
            stopMethod = finalizerWatchDogDaemon.getSuperclass().getDeclaredMethod("stop");
            stopMethod.setAccessible(true);
            instanceField = finalizerWatchDogDaemon.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            stopMethod.invoke(instanceField.get(null));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A device the system marks as low on memory, or with under 2 GB of memory in all.
     */
    public static boolean isLowEndDevice() {
        // ActivityManager's own low-RAM flag is checked first and decides on its own when set.
        android.app.ActivityManager am = (android.app.ActivityManager) AppContextProvider.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.isLowRamDevice()) {
            return true;
        }
        long totalRamKb = DeviceInfo.getTotalRam();
        // The total is treated as kilobytes, so the limit is 2,097,152 kB. A non-positive total
        // counts as unknown and does not mark the device low-end.
        return totalRamKb > 0 && totalRamKb < 2L * 1024 * 1024;
    }

    /**
     * The number in the text, or the default when the text is null or not a whole number.
     */
    public static long valueOrDefault(String number, long defaultValue) {
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is trimmed first, so " 42 " gives 42, while "4.2" or "abc"
            // gives the default.
            return Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
