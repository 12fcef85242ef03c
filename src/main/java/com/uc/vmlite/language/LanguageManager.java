/*
 * Keeps the content language as an index into a fixed LanguageItem list and applies it to the
 * Android locale. initialize, run lazily by getCurrentIndex, picks the index from the saved code
 * or the system language, defaulting to English, and saves it. applyLanguage saves a new index,
 * updates the locale, notifies listeners and reports the choice; an AppPrefs English-mode flag
 * overrides the applied language.
 */
package com.uc.vmlite.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.ui.me.language.LanguageReporter;
import com.uc.vmlite.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageManager {

    /**
     * Holder idiom: the singleton is created on the first getInstance call, and JVM class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static LanguageManager INSTANCE = new LanguageManager();
    }

    private List<LanguageItem> languages;
    /**
     * Weak references let listeners be collected without unregistering; cleared entries stay in
     * the list and are skipped.
     */
    private List<WeakReference<LanguageListener>> listeners;
    private int currentIndex;
    private boolean initialized;
    /**
     * Codes that resolveLanguage reports as "en" in the "language" config.
     */
    private List<String> englishFallbackLanguages = Arrays.asList("ra", "as", "ha", "ur", "tu");

    private LanguageManager() {
        languages = new ArrayList<>();
        languages.add(new LanguageItem("hi", "हिन्दी"));
        languages.add(new LanguageItem("bn", "বাঙালি "));
        languages.add(new LanguageItem("bh", "भोजपुरी "));
        languages.add(new LanguageItem("mr", "मराठी "));
        languages.add(new LanguageItem("te", "తెలుగు "));
        languages.add(new LanguageItem("ta", "தமிழ் "));
        languages.add(new LanguageItem("gu", "ગુજરાતી "));
        languages.add(new LanguageItem("kn", "ಕನ್ನಡ "));
        languages.add(new LanguageItem("or", "\u0b13\u0b21\u0b3c\u0b3f\u0b06 "));
        languages.add(new LanguageItem("ml", "മലയാളം "));
        languages.add(new LanguageItem("pa", "ਪੰਜਾਬੀ "));
        languages.add(new LanguageItem("ra", "राजस्थानी"));
        languages.add(new LanguageItem("ha", "हरयाणवी"));
        languages.add(new LanguageItem("ur", "اُردو"));
        languages.add(new LanguageItem("as", "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be"));
        languages.add(new LanguageItem("tu", "ತುಳು "));
        languages.add(new LanguageItem("en", "All"));
        listeners = new ArrayList<>();
    }

    public static LanguageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public List<LanguageItem> getLanguages() {
        return languages;
    }

    public int getCurrentIndex() {
        initialize();
        return currentIndex;
    }

    public void initialize() {
        if (initialized) {
            return;
        }
        // Index 0 doubles as unset, so before initialization a zero index is first moved to "en",
        // at position 16.
        if (currentIndex == 0) {
            setDefaultToEnglish();
        }
        String code = AppPrefs.getContentLanguage();
        // With no saved code the system language is used, e.g. "ta" gives index 5, while "fr"
        // matches nothing and leaves English.
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getLanguage();
        }
        for (int i = 0, n = languages.size(); i < n; i++) {
            LanguageItem item = languages.get(i);
            if (item.getCode().equals(code)) {
                currentIndex = i;
                break;
            }
        }
        // Persists the result even when nothing changed, so later starts read a saved code instead
        // of the locale.
        saveLanguage();
        initialized = true;
    }

    private void setDefaultToEnglish() {
        for (int i = 0; i < languages.size(); i++) {
            LanguageItem item = languages.get(i);
            if (item != null) {
                if (item.getCode().equals("en")) {
                    currentIndex = i;
                }
            }
        }
    }

    /**
     * index must be a valid position in getLanguages(), since saveLanguage reads that entry before
     * anything else runs.
     */
    public void applyLanguage(Context context, int index) {
        currentIndex = index;
        saveLanguage();
        applyCurrentLanguage(context);
        for (WeakReference<LanguageListener> ref : listeners) {
            if (ref == null) {
                continue;
            }
            LanguageListener listener = ref.get();
            if (listener != null) {
                listener.onLanguageChanged();
            }
        }
        LanguageReporter.reportLanguageSelected(AppPrefs.isEnglishMode() ? "en" : languages.get(currentIndex).getCode());
    }

    public void applyCurrentLanguage(Context context) {
        // getCurrentIndex runs initialize first, so calling this before any other method still
        // yields a resolved index.
        updateLocale(context, AppPrefs.isEnglishMode() ? "en" : languages.get(getCurrentIndex()).getCode());
    }

    private void updateLocale(Context context, String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private void saveLanguage() {
        // With index 13 ("ur") the config gets "en" via resolveLanguage while AppPrefs keeps "ur";
        // English mode changes only the config value.
        AppConfig.setConfig("language", resolveLanguage(AppPrefs.isEnglishMode() ? "en" : languages.get(currentIndex).getCode()));
        AppPrefs.setContentLanguage(languages.get(currentIndex).getCode());
    }

    public void addListener(final LanguageListener listener) {
        // No duplicate check: adding the same listener twice makes it fire twice per change.
        listeners.add(new WeakReference<LanguageListener>(listener));
    }

    // Languages without their own content fall back to English
    private String resolveLanguage(String lang) {
        if (StringUtils.isEmpty(lang)) {
            return lang;
        }
        return englishFallbackLanguages.contains(lang) ? "en" : lang;
    }

}
