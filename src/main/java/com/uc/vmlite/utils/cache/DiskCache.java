/*
 * Stores each entry as a file holding the key, four long header fields, a data length and the data
 * bytes, which get reads back in the same order that put writes them. Reads and writes do nothing
 * until initialize has found or created the folder. After each put, trim sums the folder's file
 * sizes and deletes the least recently modified files until the total fits.
 */
package com.uc.vmlite.utils.cache;

import com.uc.vmlite.utils.MD5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Entries kept as one file each in a folder, named after the MD5 of their key. Nothing is read or
 * written until initialize() has run; past 10 MB the oldest files are deleted.
 */
public class DiskCache {
    private static final long MAX_BYTES = 10 * 1024 * 1024;

    private final File root;
    /**
     * Volatile so isInitialized, which is not synchronized, sees the value set by initialize on
     * another thread.
     */
    private volatile boolean initialized;

    public DiskCache(File root) {
        this.root = root;
    }

    /** Creates the folder. Runs off the main thread. */
    public synchronized void initialize() {
        // Stays false when the folder neither exists nor can be created, which leaves get and put
        // doing nothing.
        if (root != null && (root.isDirectory() || root.mkdirs())) {
            initialized = true;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    private File fileFor(String key) {
        return new File(root, MD5Utils.md5(key));
    }

    /** The entry of the key, or null if there is none or it cannot be read. */
    public synchronized CacheEntry.CacheEntryMeta get(String key) {
        if (!initialized || key == null) {
            return null;
        }
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // Two keys with the same MD5 share one file; the stored key tells them apart, and a
            // mismatch returns null without deleting the other key's entry.
            if (!key.equals(in.readUTF())) {
                return null;
            }
            CacheEntry.CacheEntryMeta meta = new CacheEntry.CacheEntryMeta();
            meta.size = in.readLong();
            meta.createTime = in.readLong();
            meta.ttl = in.readLong();
            meta.softTtl = in.readLong();
            meta.data = new byte[in.readInt()];
            in.readFully(meta.data);
            return meta;
        } catch (IOException e) {
            // A short or damaged file, such as one ending early with EOFException, is removed so
            // later reads do not fail on it again.
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized void put(String key, CacheEntry.CacheEntryMeta meta) {
        if (!initialized || key == null || meta == null) {
            return;
        }
        File file = fileFor(key);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeUTF(key);
            out.writeLong(meta.size);
            out.writeLong(meta.createTime);
            out.writeLong(meta.ttl);
            out.writeLong(meta.softTtl);
            // A null data array is written as length 0, so get returns an empty array rather than
            // null.
            byte[] data = meta.data != null ? meta.data : new byte[0];
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            // writeUTF also throws an IOException here for a key whose encoded form exceeds 65535
            // bytes; the stream is closed before the partial file is deleted.
            close(out);
            out = null;
            file.delete();
        } finally {
            close(out);
        }
        trim();
    }

    private void trim() {
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= MAX_BYTES) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Oldest first: with 12 MB in total and the two oldest files at 1.5 MB and 1 MB, both are
        // deleted, leaving 9.5 MB.
        for (File f : files) {
            if (total <= MAX_BYTES) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
