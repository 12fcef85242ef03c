/*
 * Returns the current country as a lowercase code: a non-empty country stored in AppPrefs wins,
 * otherwise the device MCC is mapped through MccCountryMap, which defaults to "in".
 */
package com.uc.vmlite.country;

import java.util.Locale;

import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.utils.DeviceUtils;
import com.elverix.base.util.CommonUtils;

public class CurrentCountry {

    public static String getCurrentCountry() {
        String country = AppPrefs.getOnlineConfigCountry("");
        if (!CommonUtils.isEmpty(country)) {
            return country.toLowerCase(Locale.ROOT);
        }
        int mcc = DeviceUtils.getMcc();
        return MccCountryMap.getCountry(mcc).toLowerCase(Locale.ROOT);
    }

}
