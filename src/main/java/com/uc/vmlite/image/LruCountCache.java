/*
 * Keeps decoded bitmaps in memory and bounds them by entry count rather than by bytes. A
 * LinkedHashMap in access order makes iteration start at the least recently used entry, and a
 * separate counter mirrors the entry count. put adds an entry, then trims the oldest entries until
 * the count fits the limit. Each map step runs under the instance lock.
 */
package com.uc.vmlite.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCountCache implements MemoryCache {
    private final LinkedHashMap<String, Bitmap> map;
    private final int maxCount;
    /**
     * Mirrors map.size(); trimToSize throws when it finds the two out of step.
     */
    private int size;

    public LruCountCache(int maxCount) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("maxCount <= 0");
        }
        this.maxCount = maxCount;
        // The true flag orders entries by access, so a get moves its key to the newest end and
        // shields it from eviction.
        this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    }

    @Override
    public final Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        synchronized (this) {
            return map.get(key);
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        synchronized (this) {
            // Counts first and takes the count back when the key was already present, so replacing
            // a bitmap leaves the count unchanged.
            size++;

            Bitmap previous = map.put(key, value);
            if (previous != null) {
                size--;
            }
        }
        // Runs outside the lock; trimToSize takes the lock once per evicted entry. With a limit of
        // 40, the 41st distinct key evicts one entry, the least recently used.
        trimToSize(maxCount);
        return true;
    }

    /**
     * Remove the eldest entries until the total count is equal to or less than the specified count.
     *
     * @param maxCount the maximum count, may be negative to remove all elements
     */
    private void trimToSize(int maxCount) {
        while (true) {
            synchronized (this) {
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxCount || map.isEmpty()) {
                    break;
                }

                // The first entry in access order is the one used longest ago.
                Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }

                String key = toEvict.getKey();
                this.map.remove(key);
                size--;
            }
        }
    }

    @Override
    public final Bitmap remove(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        synchronized (this) {
            Bitmap previous = map.remove(key);
            if (previous != null) {
                size--;
            }
            return previous;
        }
    }

    @Override
    public Collection<String> keys() {
        synchronized (this) {
            // Returns a copy so callers can iterate without holding the lock.
            return new HashSet<String>(map.keySet());
        }
    }

    @Override
    public void clear() {
        trimToSize(-1); // -1 evicts all entries
    }

    @Override
    public synchronized final String toString() {
        return String.format("LruCountCache[maxCount=%d]",
                maxCount);
    }
}
