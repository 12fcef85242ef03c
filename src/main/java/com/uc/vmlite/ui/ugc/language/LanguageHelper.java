/*
 * Maps language codes to display names and icon resources, and keeps the current language code for
 * the picker UI. The current code is cached in a static field. LanguageSelectItem writes it on a
 * tap, and the first read with nothing cached seeds it from the stored content language, or "en"
 * if there is none. Both maps are filled lazily on first use and then reused. The initial is taken
 * from LanguageManager's list instead of the name map.
 */
package com.uc.vmlite.ui.ugc.language;

import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.language.LanguageItem;
import com.uc.vmlite.language.LanguageManager;

import java.util.HashMap;

public class LanguageHelper {

    /**
     * Looks the current code up in the fixed name map; an unknown code gives "", and so does "en",
     * whose entry is empty. For "ta" it returns "Tamil".
     */
    public static String getCurrentLanguageName() {
        String name = "";
        String code = getCurrentLanguageCode();
        HashMap<String, String> languageNames = getLanguageNames();
        if (languageNames.containsKey(code)) {
            name = languageNames.get(code);
        }
        return name;
    }

    /**
     * Uses the name from LanguageManager's list, not the fixed map, so English still yields a
     * letter when its item has a name. An empty or missing name gives "A"; a name "Hindi" gives
     * "H".
     */
    public static String getCurrentLanguageInitial() {
        String name = findLanguageName(LanguageHelper.getCurrentLanguageCode());
        if (!TextUtils.isEmpty(name)) {
            return name.substring(0, 1);
        } else {
            return "A"; //default
        }
    }

    private static String currentLanguageCode;

    /**
     * Returns the current language code, falling back to the content language setting or English.
     */
    static String getCurrentLanguageCode() {
        // A cached non-empty code wins, so after the first read AppPrefs is not consulted again. A
        // null or empty code set through setCurrentLanguageCode makes the next read recompute.
        if (!TextUtils.isEmpty(currentLanguageCode)) {
            return currentLanguageCode;
        }
        String defaultCode = "en";
        String app_content_language = AppPrefs.getContentLanguage();
        if (!TextUtils.isEmpty(app_content_language)) {
            defaultCode = app_content_language;
        }
        // Because the fallback is cached, a later change of the content language preference is not
        // seen here unless setCurrentLanguageCode is called.
        currentLanguageCode = defaultCode;
        return currentLanguageCode;
    }

    static void setCurrentLanguageCode(String code) {
        currentLanguageCode = code;
    }

    private static HashMap<String, String> languageNames = new HashMap<>(12);

    private static HashMap<String, String> getLanguageNames() {
        // Filled only while empty, and entries are never removed, so the puts run on the first
        // call only.
        if (languageNames.size() <= 0) {
            languageNames.put("hi", "Hindi");
            languageNames.put("bn", "Bengali");
            languageNames.put("bh", "Bhojpuri");
            languageNames.put("mr", "Marathi");
            languageNames.put("te", "Telugu");
            languageNames.put("ta", "Tamil");
            languageNames.put("gu", "Gujarati");
            languageNames.put("kn", "Kannada");
            languageNames.put("or", "Odia");
            languageNames.put("ml", "Malayalam");
            languageNames.put("pa", "Punjabi");
            languageNames.put("ra", "Rajasthani");
            languageNames.put("ha", "Haryanvi");
            languageNames.put("ur", "Urdu");
            languageNames.put("as", "Assamese");
            languageNames.put("tu", "Tulu");
            languageNames.put("en", "");
        }
        return languageNames;
    }

    private static HashMap<String, Integer> languageIcons = new HashMap<>(12);

    /**
     * Returns the shared map itself, so a caller that modifies it changes it for every later
     * caller. A lookup for a code not in it returns null.
     */
    public static HashMap<String, Integer> getLanguageIcons() {
        if (languageIcons.size() <= 0) {
            languageIcons.put("hi", R.drawable.language_hi);
            languageIcons.put("bn", R.drawable.language_bn);
            languageIcons.put("mr", R.drawable.language_mr);
            languageIcons.put("te", R.drawable.language_te);
            languageIcons.put("ta", R.drawable.language_ta);
            languageIcons.put("gu", R.drawable.language_gu);
            languageIcons.put("kn", R.drawable.language_kn);
            languageIcons.put("or", R.drawable.language_or);
            languageIcons.put("ml", R.drawable.language_ml);
            languageIcons.put("pa", R.drawable.language_pa);
            languageIcons.put("en", R.drawable.language_en);

            languageIcons.put("bh", R.drawable.language_bh);
            languageIcons.put("ra", R.drawable.language_ra);
            languageIcons.put("ha", R.drawable.language_ha);
            languageIcons.put("ur", R.drawable.language_ur);
            languageIcons.put("as", R.drawable.language_as);
            languageIcons.put("tu", R.drawable.language_tu);
        }
        return languageIcons;
    }

    /**
     * Linear scan of LanguageManager's list by exact code; the first match wins and no match gives
     * "".
     */
    private static String findLanguageName(String language) {
        for (LanguageItem lang : LanguageManager.getInstance().getLanguages()) {
            if (lang.getCode().equals(language)) {
                return lang.getName();
            }
        }
        return "";
    }
}
