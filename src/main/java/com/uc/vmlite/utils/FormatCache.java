/*
 * Hands out one Format per combination of pattern, time zone and locale. Each Format is built by
 * the subclass's createFormat on first request and reused afterwards. The maps are
 * ConcurrentHashMaps, so concurrent callers can share the cache.
 */
package com.uc.vmlite.utils;

import java.text.Format;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * base class used for implementing format caching
 */
abstract class FormatCache<F extends Format> {

    /**
     * Compares keys by their ordered value arrays with Arrays.equals. The hash folds the non-null
     * values as result * 7 + value.hashCode() and is memoized. Because 0 means "not computed", a
     * key whose hash works out to 0 recomputes it on every call.
     */
    private static class CacheKey {
        private final Object[] values;
        private int hash;

        public CacheKey(final Object... values) {
            this.values = values;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CacheKey)) {
                return false;
            }
            final CacheKey other = (CacheKey) obj;
            return Arrays.equals(this.values, other.values);
        }

        @Override
        public int hashCode() {
            if (hash == 0) {
                int result = 0;
                for (final Object value : values) {
                    if (value != null) {
                        result = result * 7 + value.hashCode();
                    }
                }
                hash = result;
            }
            return hash;
        }
    }

    private final ConcurrentMap<CacheKey, F> formatCache =
            new ConcurrentHashMap<CacheKey, F>(7);

    private final ConcurrentMap<CacheKey, String> stringCache =
            new ConcurrentHashMap<CacheKey, String>(7);

    /**
     * A null time zone or locale is replaced by the system default before the key is built, so it
     * shares an entry with an explicit default. A null pattern is rejected.
     */
    public F getFormat(final String pattern, TimeZone timeZone, Locale locale) {
        if (pattern == null) {
            throw new NullPointerException("pattern must not be null");
        }
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        final CacheKey key = new CacheKey(pattern, timeZone, locale);
        F format = formatCache.get(key);
        if (format == null) {
            format = createFormat(pattern, timeZone, locale);
            // When two threads race, both may build a format, but putIfAbsent keeps the first one
            // stored and the loser adopts it, so every caller gets the same instance.
            final F previousValue = formatCache.putIfAbsent(key, format);
            if (previousValue != null) {
                format = previousValue;
            }
        }
        return format;
    }

    protected abstract F createFormat(final String pattern,
                                      final TimeZone timeZone, final Locale locale);

}
