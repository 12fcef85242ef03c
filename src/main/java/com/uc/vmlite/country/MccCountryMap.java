/*
 * Maps a mobile country code to a two-letter country code and remembers the first answer.
 * getCountry builds a fresh SparseArray table on each call that misses the cache, looks up the
 * MCC, and stores either the hit or the "IN" fallback in a static field. From then on that cached
 * string is returned for every call, whatever MCC is passed, so the process keeps one country for
 * its lifetime. CurrentCountry lowercases the result.
 */
package com.uc.vmlite.country;

import android.util.SparseArray;

import com.elverix.base.util.CommonUtils;

public class MccCountryMap {

    /**
     * Static cache shared by all callers; null or empty means no lookup has finished yet, and
     * nothing in this class clears it.
     */
    private static String cachedCountry;

    /**
     * Builds the MCC-to-country table; several MCCs can share one country, as 404, 405 and 0 all
     * give "IN" and 310, 311, 312 and 316 all give "US".
     */
    private static SparseArray<String> buildCountryMap() {
        // 200 is only an initial capacity; SparseArray grows if more keys are put.
        SparseArray<String> mcc2CountryMap = new SparseArray<>(200);
        // Keys are MCC integers and values are uppercase ISO 3166 alpha-2 codes; a later put for
        // the same key would replace an earlier one.
        mcc2CountryMap.put(602, "EG");
        mcc2CountryMap.put(432, "IR");
        mcc2CountryMap.put(634, "SD");
        mcc2CountryMap.put(603, "DZ");
        mcc2CountryMap.put(604, "MA");
        mcc2CountryMap.put(418, "IQ");
        mcc2CountryMap.put(412, "AF");
        mcc2CountryMap.put(420, "SA");
        mcc2CountryMap.put(421, "YE");
        mcc2CountryMap.put(417, "SY");
        mcc2CountryMap.put(605, "TN");
        mcc2CountryMap.put(622, "TD");
        mcc2CountryMap.put(637, "SO");
        mcc2CountryMap.put(606, "LY");
        mcc2CountryMap.put(416, "JO");
        mcc2CountryMap.put(657, "ER");
        mcc2CountryMap.put(424, "AE");
        mcc2CountryMap.put(415, "LB");
        mcc2CountryMap.put(609, "MR");
        mcc2CountryMap.put(422, "OM");
        mcc2CountryMap.put(419, "KW");
        mcc2CountryMap.put(427, "QA");
        mcc2CountryMap.put(426, "BH");
        // 亚洲
        mcc2CountryMap.put(470, "BD");
        mcc2CountryMap.put(410, "PK");
        mcc2CountryMap.put(510, "ID");
        mcc2CountryMap.put(502, "MY");
        mcc2CountryMap.put(528, "BN");
        // 非洲
        mcc2CountryMap.put(621, "NG");
        mcc2CountryMap.put(636, "ET");
        mcc2CountryMap.put(655, "ZA");
        mcc2CountryMap.put(640, "TZ");
        mcc2CountryMap.put(639, "KE");
        mcc2CountryMap.put(641, "UG");
        mcc2CountryMap.put(620, "GH");
        mcc2CountryMap.put(650, "MW");
        mcc2CountryMap.put(645, "ZM");
        mcc2CountryMap.put(648, "ZW");
        mcc2CountryMap.put(635, "RW");
        mcc2CountryMap.put(659, "SS");
        mcc2CountryMap.put(619, "SL");
        mcc2CountryMap.put(618, "LR");
        mcc2CountryMap.put(649, "NA");
        mcc2CountryMap.put(652, "BW");
        mcc2CountryMap.put(651, "LS");
        mcc2CountryMap.put(607, "GM");
        mcc2CountryMap.put(653, "SZ");
        mcc2CountryMap.put(617, "MU");
        // 南美洲，圭亚那
        mcc2CountryMap.put(738, "GY");
        mcc2CountryMap.put(746, "SR");
        // 加勒比海北部海岸，小安的列斯群岛
        mcc2CountryMap.put(365, "AI");
        mcc2CountryMap.put(208, "FR");
        mcc2CountryMap.put(630, "CD");
        mcc2CountryMap.put(646, "MG");
        mcc2CountryMap.put(612, "CI");
        mcc2CountryMap.put(624, "CM");
        mcc2CountryMap.put(613, "BF");
        mcc2CountryMap.put(614, "NE");
        mcc2CountryMap.put(610, "ML");
        mcc2CountryMap.put(608, "SN");
        mcc2CountryMap.put(206, "BE");
        mcc2CountryMap.put(611, "GN");
        mcc2CountryMap.put(642, "BI");
        // 海地
        mcc2CountryMap.put(372, "HT");
        mcc2CountryMap.put(616, "BJ");
        mcc2CountryMap.put(615, "TG");
        mcc2CountryMap.put(623, "CF");
        mcc2CountryMap.put(629, "CG");
        mcc2CountryMap.put(628, "GA");
        mcc2CountryMap.put(647, "RE");
        mcc2CountryMap.put(654, "KM");
        mcc2CountryMap.put(638, "DJ");
        // 大洋洲法国区
        mcc2CountryMap.put(547, "PF");
        mcc2CountryMap.put(546, "NC");
        mcc2CountryMap.put(633, "SC");
        // 亚洲
        mcc2CountryMap.put(404, "IN");
        mcc2CountryMap.put(405, "IN");
        // MCC 0 maps to "IN", so a zero MCC resolves the same way as the default fallback.
        mcc2CountryMap.put(0, "IN");
        mcc2CountryMap.put(460, "CN");
        mcc2CountryMap.put(429, "NP");
        mcc2CountryMap.put(413, "LK");
        mcc2CountryMap.put(402, "BT");
        mcc2CountryMap.put(454, "HK");
        mcc2CountryMap.put(455, "MO");
        mcc2CountryMap.put(515, "PH");
        mcc2CountryMap.put(452, "VN");
        mcc2CountryMap.put(520, "TH");
        mcc2CountryMap.put(414, "MM");
        mcc2CountryMap.put(456, "KH");
        mcc2CountryMap.put(457, "LA");
        mcc2CountryMap.put(525, "SG");
        mcc2CountryMap.put(472, "MV");
        // 北美洲
        mcc2CountryMap.put(334, "MX");
        mcc2CountryMap.put(732, "CO");
        // 西班牙
        mcc2CountryMap.put(214, "ES");
        // 南美洲
        mcc2CountryMap.put(722, "AR");
        mcc2CountryMap.put(716, "PE");
        mcc2CountryMap.put(734, "VE");
        mcc2CountryMap.put(730, "CL");
        mcc2CountryMap.put(740, "EC");
        // 北美洲
        mcc2CountryMap.put(704, "GT");
        // 加勒比海北部群岛
        mcc2CountryMap.put(368, "CU");
        // 南美洲
        mcc2CountryMap.put(736, "BO");
        // 北美洲加勒比海北部群岛
        mcc2CountryMap.put(370, "DO");
        // 北美洲
        mcc2CountryMap.put(708, "HN");
        // 南美洲
        mcc2CountryMap.put(744, "PY");
        // 北美洲
        mcc2CountryMap.put(706, "SV");
        mcc2CountryMap.put(710, "NI");
        mcc2CountryMap.put(712, "CR");
        // 波多黎各，位于北美洲
        mcc2CountryMap.put(330, "PR");
        // 南美洲
        mcc2CountryMap.put(748, "UY");
        // 北美洲
        mcc2CountryMap.put(714, "PA");
        // 非洲
        mcc2CountryMap.put(627, "GQ");
        // 南美洲
        mcc2CountryMap.put(724, "BR");
        // 非洲
        mcc2CountryMap.put(643, "MZ");
        mcc2CountryMap.put(631, "AO");
        mcc2CountryMap.put(268, "PT");
        mcc2CountryMap.put(632, "GW");
        mcc2CountryMap.put(625, "CV");
        // 北美洲
        mcc2CountryMap.put(310, "US");
        mcc2CountryMap.put(311, "US");
        mcc2CountryMap.put(312, "US");
        mcc2CountryMap.put(316, "US");
        mcc2CountryMap.put(234, "GB");
        return mcc2CountryMap;
    }

    public static String getCountry(int mcc) {
        // A cache hit returns before the MCC is looked at: after getCountry(602) yields "EG", a
        // later getCountry(310) still returns "EG".
        if (!CommonUtils.isEmpty(cachedCountry)) return cachedCountry;
        // The table is rebuilt from scratch on each miss and then dropped; only the resolved
        // string survives.
        SparseArray<String> countryMap = MccCountryMap.buildCountryMap();
        // SparseArray.get returns null for an absent key, so unknown MCCs fall through to the else
        // branch.
        if (countryMap.get(mcc) != null) {
            cachedCountry = countryMap.get(mcc);
        } else {
            // Unknown MCCs, e.g. 999, resolve to "IN", and that fallback is cached just like a
            // real match.
            cachedCountry = "IN";
        }
        return cachedCountry;
    }

}
