/*
 * Keeps two static in-memory LRU caches: formatted duration text and width/height pairs, each
 * keyed by a string. Every entry weighs 1, so each cache holds at most 300 entries and drops the
 * least recently used beyond that.
 */
package com.uc.vmlite.ui.ugc.download.show;

import android.util.LruCache;

public class VideoMetaCache {
    private static LruCache<String,String> durationCache = new LruCache<String,String>(300){
        @Override
        protected int sizeOf(String key, String value) {
            return weigh(key, value);
        }

        protected int weigh(String key, String value) {
            return 1;
        }
    };
    private static LruCache<String,int[]> sizeCache = new LruCache<String,int[]>(300){
        @Override
        protected int sizeOf(String key, int[] value) {
            return weigh(key, value);
        }

        protected int weigh(String key, int[] value) {
            return 1;
        }
    };
    public static String getDuration(String path){
        return durationCache.get(path);
    }
    public static void putDuration(String path,String duration){
        // LruCache rejects null keys and values, so such calls are ignored here.
        if(path==null || duration==null) return;
        durationCache.put(path, duration);
    }
    public static int[] getSize(String path){
        return sizeCache.get(path);
    }
    public static void putSize(String path,int[] size){
        // Same null guard as for durations; the array is stored as given.
        if(path==null || size==null) return;
        sizeCache.put(path, size);
    }
}
