/*
 * Finds bracketed emoji tokens in text and checks them against EmojiRegistry. It then reports
 * them, counts them, or replaces them with scaled bitmap ImageSpans, which are kept in a shared
 * static LRU cache keyed by resource id. Every scan uses the same compiled pattern, and a token
 * the registry does not resolve stays plain text. The rest helps the soft keyboard: it reads the
 * navigation bar height through reflection and keeps a keyboard height in AppConfig under
 * "soft_keyboard_height". Saving and reading that height both compare it with a default of the
 * screen width divided by 2.5.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji;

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
import android.util.LruCache;
import android.view.Display;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.DensityUtils;
import com.elverix.base.util.CommonUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiHelper {
    /**
     * Matches one or more ASCII letters inside square brackets, so a digit, space or symbol inside
     * the brackets means "[a1]" is never a token.
     */
    private static Pattern emojiPattern = Pattern.compile("\\[[a-zA-Z]+\\]");
    /**
     * There is no sizeOf override, so the limit counts entries, not bytes. Keys are resource ids
     * only, so a cached bitmap is scaled again and replaced when a call needs a different size.
     */
    private static LruCache<Integer, Bitmap> emojiBitmapCache = new LruCache<>(200 * 1024);
    /**
     * Computed once when the class loads; a 1080 pixel wide screen gives 432.
     */
    private static int defaultKeyboardHeight = (int) (DensityUtils.getScreenWidth() / 2.5f);

    /**
     * Tests tokens in order and stops at the first one that EmojiRegistry.lookupResource resolves;
     * hasStaticEmoji and hasAnimatedEmoji do the same against only the static map or only the
     * animated map.
     */
    public static boolean hasEmoji(String string) {
        for (Matcher matcher = emojiPattern.matcher(string); matcher.find(); ) {
            if (EmojiRegistry.lookupResource(matcher.group()) != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasStaticEmoji(String string) {
        for (Matcher matcher = emojiPattern.matcher(string); matcher.find(); ) {
            if (EmojiRegistry.getEmojiMap().get(matcher.group()) != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAnimatedEmoji(String string) {
        for (Matcher matcher = emojiPattern.matcher(string); matcher.find(); ) {
            if (EmojiRegistry.getIplMap().get(matcher.group()) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each bitmap is 6/5 of textSize high, so textSize 40 gives 48 by 48, while "[CLIENTTOP]" is
     * 2.375 times wider, 114 by 48. A cached bitmap is reused only when both sides match;
     * otherwise the resource is decoded and scaled again, and a failed decode skips the token.
     */
    public static SpannableString toEmojiSpannable(Context context, float textSize, String str) {
        if (CommonUtils.isEmpty(str)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);
        Resources resources = context.getResources();
        for (Matcher matcher = emojiPattern.matcher(spannableString); matcher.find(); ) {
            String token = matcher.group();

            int height, width;
            if (CommonUtils.isEqual(token, "[CLIENTTOP]")) {
                height = (int) (6.0f * textSize / 5.0f);
                width = (int) (height * 2.375f);
            } else {
                height = width = (int) (6.0f * textSize / 5.0f);
            }

            int position = matcher.start();
            Integer resId = EmojiRegistry.lookupResource(token);
            if (resId != null) {
                Bitmap bitmap = emojiBitmapCache.get(resId);
                if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    Bitmap tmp = BitmapFactory.decodeResource(resources, resId);
                    if (tmp == null) {
                        continue;
                    }

                    bitmap = Bitmap.createScaledBitmap(tmp, width, height, true);
                    emojiBitmapCache.put(resId, bitmap);
                }
                spannableString.setSpan(new ImageSpan(context, bitmap), position, position + token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Counts only tokens in the static map; with such a token "[x]", the text "[x] hi [x]" gives
     * {"[x]": 2}, and text without one gives an empty map. getAnimatedEmojiCounts does the same
     * with the animated map.
     */
    public static Map<String, Integer> getStaticEmojiCounts(String string) {
        Map<String, Integer> map = new HashMap<>();

        for (Matcher matcher = emojiPattern.matcher(string); matcher.find(); ) {
            String emoji = matcher.group();
            if (EmojiRegistry.getEmojiMap().get(emoji) != null) {
                if (map.containsKey(emoji)) {
                    map.put(emoji, map.get(emoji) + 1);
                } else {
                    map.put(emoji, 1);
                }
            }
        }

        return map;
    }

    public static Map<String, Integer> getAnimatedEmojiCounts(String string) {
        Map<String, Integer> emojiCountsMap = new HashMap<>();

        for (Matcher matcher = emojiPattern.matcher(string); matcher.find(); ) {
            String emoji = matcher.group();
            if (EmojiRegistry.getIplMap().get(emoji) != null) {
                if (emojiCountsMap.containsKey(emoji)) {
                    emojiCountsMap.put(emoji, emojiCountsMap.get(emoji) + 1);
                } else {
                    emojiCountsMap.put(emoji, 1);
                }
            }
        }

        return emojiCountsMap;
    }

    /**
     * Calls Display.getRealMetrics through reflection; if that throws, realHeight stays 0 and the
     * result is 0. Otherwise it returns the real height minus the usable height, so 1920 and 1794
     * give 126, unless hasNavigationBarGlitch matches this device, which also gives 0.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int realHeight = 0;
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (realHeight > 0 && !hasNavigationBarGlitch()) {
            return realHeight - display.getHeight();
        }
        return 0;
    }

    /**
     * The brand checks are exact, case-sensitive string comparisons, so only these three brand and
     * SDK pairs return true.
     */
    private static boolean hasNavigationBarGlitch() {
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

    /**
     * A height above one fifth of the screen height is always stored. A smaller positive height is
     * stored only while the saved value still equals the default, and zero or negative ones are
     * refused. On a 2000 pixel screen the limit is 400: 500 is kept, and 300 only replaces the
     * default.
     */
    public static boolean saveSoftKeyboardHeight(int defaultHeight) {
        if (defaultHeight <= DensityUtils.getScreenHeight() / 5
                && (defaultHeight <= 0 || AppConfig.getConfigInt("soft_keyboard_height") != defaultKeyboardHeight)) {
            return false;
        }

        AppConfig.setConfigInt("soft_keyboard_height", defaultHeight);
        return true;
    }

    /**
     * Returns the default when the stored height is below it and the screen is less than twice as
     * tall as it is wide; on taller screens a smaller stored value, even 0, is returned unchanged.
     */
    public static int getSoftKeyboardHeight() {
        int height = AppConfig.getConfigInt("soft_keyboard_height");

        if (height < defaultKeyboardHeight && DensityUtils.getScreenHeight() < DensityUtils.getDisplayWidth() * 2) {
            height = defaultKeyboardHeight;
        }
        return height;
    }
}
