/*
 * Pairs a language code with its display name, set once by the package-private constructor.
 */
package com.uc.vmlite.language;

public class LanguageItem {

    private String code;
    private String name;

    LanguageItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

}
