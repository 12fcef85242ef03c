package com.uc.vmlite.utils;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date format of a SimpleDateFormat pattern that threads may share: each thread formats with
 * its own SimpleDateFormat. Instances are cached by pattern, time zone and locale.
 */
public class PatternFormat extends Format {
    private static final long serialVersionUID = 6094372826315062327L;

    private static final FormatCache<PatternFormat> cache = new FormatCache<PatternFormat>() {
        @Override
        protected PatternFormat createFormat(String pattern, TimeZone timeZone, Locale locale) {
            return new PatternFormat(pattern, timeZone, locale);
        }
    };

    private final String pattern;
    private final TimeZone timeZone;
    private final Locale locale;
    private final transient ThreadLocal<SimpleDateFormat> formats = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            format.setTimeZone(timeZone);
            return format;
        }
    };

    private PatternFormat(String pattern, TimeZone timeZone, Locale locale) {
        this.pattern = pattern;
        this.timeZone = timeZone;
        this.locale = locale;
    }

    /** The format of the pattern in the default time zone and locale. */
    public static PatternFormat create(String pattern) {
        return cache.getFormat(pattern, null, null);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return formats.get().format(obj, toAppendTo, pos);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return formats.get().parseObject(source, pos);
    }
}
