package com.uc.vmlite.utils.cache;

/**
 * What DiskCache stores under a key.
 */
public class CacheEntry {

    public static class CacheEntryMeta {
        /** Length of the cached text. */
        public long size;
        /** When the entry was written, in ms. */
        public long createTime;
        /** Times in ms after which the entry is stale; kept with the entry. */
        public long ttl;
        public long softTtl;
        public byte[] data;

        /** True when the entry is older than keepMillis. */
        public boolean isExpired(long keepMillis) {
            return System.currentTimeMillis() - createTime > keepMillis;
        }
    }
}
