/*
 * Stores image bytes on disk in a DiskLruCache under the given folder, one file per entry, keyed
 * by the MD5 of the image path. The constructor creates the folder when it is missing and opens
 * the cache. If opening throws, the error is printed and cache stays null; after that, contains is
 * false, get returns null, and put and remove do nothing. put writes the bytes into the entry's
 * file and commits them, and get reads that same file back whole.
 */
package com.uc.base.image;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.uc.vmlite.utils.MD5Utils;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.io.IOException;

class DiskImageCache {
    private DiskLruCache cache;
    private String path;

    DiskImageCache(String cacheFolder) {
        try {
            if (cache != null) {
                cache.close();
                cache = null;
            }

            path = cacheFolder;
            File directory = new File(path);
            if (!FileUtils2.fileExists(directory)) {
                FileUtils2.makeDirs(directory);
            }
            // Uses version 1 and one value per entry, with a size limit of 20 * 1024 * 1024 =
            // 20,971,520 bytes, past which least recently used entries are evicted.
            cache = DiskLruCache.open(directory, 1, 1, 20 * 1024 * 1024);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exceptions from the cache reach the caller here and in get, while put and remove print and
     * swallow them.
     */
    boolean contains(String filePath) throws IOException {
        return cache != null && cache.get(toKey(filePath)) != null;
    }

    byte[] get(String filePath) throws IOException {
        if (cache != null) {
            DiskLruCache.Value value = cache.get(toKey(filePath));
            if (value != null) {
                // Index 0 is the only value slot, since the cache was opened with one value per
                // entry.
                return FileUtils2.readBytes(value.getFile(0).getPath());
            }
        }
        return null;
    }

    void put(String filePath, byte[] data) {
        if (cache != null) {
            try {
                // edit returns null while the entry is already being edited, and the write is then
                // skipped.
                DiskLruCache.Editor editor = cache.edit(toKey(filePath));
                if (editor != null) {
                    try {
                        FileUtils2.writeBytes(data, editor.getFile(0).getPath());
                        editor.commit();
                    } finally {
                        // This runs after a successful commit as well, but only aborts when
                        // writing or commit threw, so a half-written file is not kept as an entry.
                        editor.abortUnlessCommitted();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void remove(String filePath) {
        if (cache != null) {
            try {
                cache.remove(toKey(filePath));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private String toKey(String filePath) {
        String key = MD5Utils.md5(filePath);
        // When the MD5 is empty, this falls back to the path's hashCode as a decimal string.
        return CommonUtils.isEmpty(key) ? String.valueOf(filePath.hashCode()) : key;
    }
}
