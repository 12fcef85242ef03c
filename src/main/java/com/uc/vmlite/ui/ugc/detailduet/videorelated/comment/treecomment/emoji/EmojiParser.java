/*
 * Turns comment text with bracketed keys into image spans. Each match of the letters-in-brackets
 * pattern is checked against EmojiMap: known keys are covered with a scaled bitmap, and unknown
 * ones stay text. Also measures the navigation bar height that EmojiKeyboard uses as its bottom
 * inset.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.uc.vmlite.utils.DeviceUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
    private static Pattern pattern = Pattern.compile("\\[[a-zA-Z]+\\]");

    public static boolean containsEmoji(String input) {
        Matcher matcher = pattern.matcher(input);
        // Stops at the first key that EmojiMap knows, so "[abc] [grin]" is true because of its
        // second match.
        while (matcher.find()) {
            String emojiKey = matcher.group();
            Integer id = EmojiMap.lookup(emojiKey);
            if (id != null) {
                return true;
            }
        }
        return false;
    }

    public static SpannableString replaceWithImages(Context context, float textSize, String input) {
        SpannableString spannableString = new SpannableString(input);
        Resources resources = context.getResources();
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            String emojiKey = matcher.group();
            int start = matcher.start();
            Integer id = EmojiMap.lookup(emojiKey);
            if (id != null) {
                // The size is truncated to an int before scaling. With textSize 30.5, the cast
                // gives 30, so 30 * 6 / 5 = 36 pixels square.
                int sizePixels = (int) textSize * 6 / 5;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
                ImageSpan span = new ImageSpan(context, Bitmap.createScaledBitmap(bitmap, sizePixels,
                        sizePixels, true));
                // The span covers exactly the key's characters and the string itself is unchanged,
                // so copying still yields the bracketed key.
                spannableString.setSpan(span, start, start + emojiKey.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    static int getNavigationBarHeight(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int usableHeight = 0;
        // getRealMetrics is called by reflection. If that fails, usableHeight stays 0 and the
        // method returns 0.
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            usableHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (usableHeight > 0 && !hasNavBarQuirk()) {
            // The real display height minus the height DeviceUtils reports. For example, 2160 -
            // 2016 gives 144 pixels.
            return usableHeight - DeviceUtils.getScreenHeight(activity);
        }
        return 0;
    }

    /**
     * True for three brand and SDK level pairs; for these, getNavigationBarHeight returns 0
     * instead of the measured difference.
     */
    private static boolean hasNavBarQuirk() {
        if (Build.BRAND.equals("Huawei") && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (Build.BRAND.equals("google") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        if (Build.BRAND.equals("Sony") && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        return false;
    }

}
