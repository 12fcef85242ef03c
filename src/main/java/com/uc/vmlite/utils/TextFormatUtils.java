/*
 * Formats counts and checks or extracts text. Numbers of 10000 and above become a thousands string
 * through a localized resource. The other helpers map null or bad input to "" or 0 instead of
 * throwing.
 */
package com.uc.vmlite.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.elverix.base.app.AppContext;

public class TextFormatUtils {

    /**
     * 格式化数字
     */
    public static String formatCountString(String count) {
        // Rejects null, empty and the literal text "null". Integer.valueOf throws for non-numeric
        // or out-of-range text, and the catch turns that into "". At 10000 and above, one
        // truncated decimal of thousands is kept. For example, 12345 gives thousand 12 and
        // hundreds 3, so "12.3" goes into ugc_format_number_thousand. 12999 gives "12.9", and
        // 20050 gives "20" because hundreds is 0.
        if (count != null && !TextUtils.isEmpty(count) && !"null".equals(count)) {
            try {
                int countNum = Integer.valueOf(count);
                if (countNum < 0) {
                    countNum = 0;
                }
                if (countNum < 10000) {
                    return String.valueOf(countNum);
                } else {
                    int thousand = countNum / 1000;
                    int hundreds = (countNum % 1000) / 100;
                    Resources res = BaseApplication.getAppContext().getResources();
                    if (hundreds > 0) {
                        return res.getString(R.string.ugc_format_number_thousand, thousand + "." + hundreds);
                    } else {
                        return res.getString(R.string.ugc_format_number_thousand, thousand + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same thresholds and truncation as formatCountString; a negative count is shown as 0.
     */
    public static String formatCount(int count) {
        if (count < 0) {
            count = 0;
        }
        try {
            if (count < 10000) {
                return String.valueOf(count);
            } else {
                int thousand = count / 1000;
                int hundreds = (count % 1000) / 100;
                Resources res = BaseApplication.getAppContext().getResources();
                if (hundreds > 0) {
                    return res.getString(R.string.ugc_format_number_thousand, thousand + "." + hundreds);
                } else {
                    return res.getString(R.string.ugc_format_number_thousand, thousand + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //通过id获取国际化后字符串
    public static String getStringById(int id) {
        return AppContext.getContext().getString(id);
    }


    /**
     * The result includes open but not close. For "a[bc]d" with "[" and "]", start is 1 and end is
     * 4, giving "[bc". When close does not follow open, the rest of the string from open is
     * returned; when open is absent, the result is "".
     */
    public static String substringBetween(final String str, final String open, final String close) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        final int start = str.indexOf(open);
        if (start >= 0) {
            final int end = str.indexOf(close, start + open.length());
            if (end > 0) {
                return str.substring(start, end);
            } else {
                return str.substring(start);
            }
        } else {
            return "";
        }
    }

    public static String nullToEmpty(String src) {
        if (StringUtils.isEmpty(src)) {
            return "";
        }
        return src;
    }

    /**
     * Any text Integer.parseInt rejects, such as "12a" or a value above Integer.MAX_VALUE, gives
     * 0, the same as null.
     */
    public static int parseIntSafe(String src) {
        if (src == null) {
            return 0;
        } else {
            try {
                return Integer.parseInt(src);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static boolean isValidText(String src) {
        boolean validate = true;
        if (!TextUtils.isEmpty(src)) {
            for (int i = 0, count = src.length(); i < count; ) {
                int c = src.codePointAt(i);
                //过滤无效的UTF-16 Surrogate Pair
                if ((c >= 0xd800 && c <= 0xdfff) || c > 0x10ffff) {
                    validate = false;
                    break;
                }

                if (Character.isBmpCodePoint(c)) {
                    i++;
                } else if (Character.isValidCodePoint(c)) {
                    i += 2;
                } else {
                    i++;
                }
            }
        }

        return validate;
    }

    public static String booleanToString(boolean b) {
        return b ? "1" : "0";
    }
}
