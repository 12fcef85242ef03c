/*
 * Defines the supported languages, each constant named by its code and carrying a lowercase
 * display name.
 */
package com.uc.vmlite.manager;

public class LanguageTypes {
    public enum Language {
        in("indonesian"),
        en("english");
        final private String languageName;

        public String getLanguageName() {
            return languageName;
        }

        Language(String languageName) {
            this.languageName = languageName;
        }
    }
}
