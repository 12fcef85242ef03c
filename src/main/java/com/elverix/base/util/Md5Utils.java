/*
 * Computes MD5 hex digests of a whole file or a byte range of it by memory-mapping the range. The
 * hashing uses one shared MessageDigest created in the static initializer. updateDigest is
 * synchronized because that instance is shared, and digest() resets it for the next caller. A
 * missing algorithm leaves digest null, and every hash then comes back null.
 */
package com.elverix.base.util;

import com.elverix.base.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            logError("MessageDigest.getInstance error, exp=" + e.getMessage());
        }
    }

    /**
     * The length comes from getSize, so the whole file is hashed. A missing or empty file returns
     * null.
     */
    public static String getFileMd5(String path) {
        if (!FileUtils2.isFileLongerThan(path, 0)) {
            logError("failed, path=" + path + ", not exist");
            return null;
        }

        return getFileMd5(path, 0, FileUtils2.getSize(path));
    }

    public static String getFileMd5(String path, long pos, long length) {
        if (!FileUtils2.isFileLongerThan(path, 0)) {
            logError("failed, path=" + path + ", not exist");
            return null;
        }

        FileInputStream in = null;
        FileChannel ch = null;
        String res = "";
        try {
            in = new FileInputStream(path);

            ch = in.getChannel();
            // A failure to open or map the file is caught below and leaves res as an empty string,
            // unlike the null returned for a missing file.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, pos, length);
            res = updateDigest("", byteBuffer);
        } catch (IOException | IllegalArgumentException e) {
            logError("getFileMD5 error, exp=" + e.getMessage());
        } finally {
            CommonUtils.closeAll(in, ch);
        }

        return res;
    }


    /**
     * Non-empty content takes precedence over buffer. Returns null when no digest exists or
     * hashing throws.
     */
    private static synchronized String updateDigest(String content, MappedByteBuffer buffer) {
        if (digest == null) {
            return null;
        }

        String res = null;

        try {
            if (!CommonUtils.isEmpty(content)) {
                digest.update(content.getBytes());
                res = toHex(digest.digest());
            } else if (buffer != null) {
                digest.update(buffer);
                res = toHex(digest.digest());
            }
        } catch (Exception e) {
            logError("calc error, exp=" + e.getMessage());
            res = null;
        }

        return res;
    }

    private static String toHex(byte[] bytes) {
        if (CommonUtils.isEmpty(bytes)) {
            return null;
        }

        StringBuilder ret = new StringBuilder(bytes.length << 1);

        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two lowercase hex digits; 0x05 gives "5", which is padded to "05".
            // A 16-byte MD5 therefore yields 32 characters.
            String bt = Integer.toHexString(0xFF & bytes[i]);
            if (bt.length() == 1) {
                bt = 0 + bt;
            }

            ret.append(bt);
        }

        return ret.toString();
    }

    private static void logError(String msg) {
        Logger.logDebug("MD5Utils", msg);
    }

}
