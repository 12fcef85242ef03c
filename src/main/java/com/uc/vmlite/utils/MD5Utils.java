/*
 * Computes MD5 hex digests of text in one call and of files by streaming them through an 8 KB
 * buffer, so a large file is never read into memory whole. The three file entry points all use
 * fileMd5(File) and differ only in how a read error reaches the caller.
 */
package com.uc.vmlite.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits, of text (UTF-8) or of a file's content. A missing file
 * gives null; a read error is thrown by fileMd5(File) and fileMd5ByPath, and gives null from
 * fileMd5(String).
 */
public class MD5Utils {

    public static String md5(String text) {
        // The catch covers the checked exceptions of getInstance and getBytes; MD5 and UTF-8 are
        // both required to exist on Java platforms.
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public static String fileMd5(File file) throws IOException {
        // A directory or a path that does not exist gives null, not an exception.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            FileUtils2.closeQuietly(in);
        }
    }

    public static String fileMd5(String path) {
        try {
            return path == null ? null : fileMd5(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static String fileMd5ByPath(String path) throws IOException {
        return path == null ? null : fileMd5(new File(path));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high half first, and the masks drop the sign: byte -91
            // (0xA5) gives "a5", so 16 bytes make 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
