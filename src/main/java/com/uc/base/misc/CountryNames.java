package com.uc.base.misc;

import java.util.Locale;

/**
 * English country names for ISO 3166 country codes, e.g. "IN" gives "India".
 */
public class CountryNames {

    public static String getCountryName(String countryCode) {
        return new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
    }
}
