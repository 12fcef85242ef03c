/*
 * Reads and writes whole text files in the app's private files directory, and handles every I/O
 * failure by printing its stack trace. A write replaces the file's contents. A read returns the
 * full contents as a string, or an empty string when the file is missing, is a directory, is
 * short-read or fails. Both directions convert with the platform default charset.
 */
package com.uc.vmlite.operate;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class OperateFileStore {

    static void writeFile(Context context, String filename, String content) {
        File file = new File(context.getFilesDir(), filename);
        // A failed create is only logged; opening the stream below creates the file or fails on
        // its own.
        if (file.exists() == false) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream out = null;
        BufferedOutputStream bos = null;

        try {
            // Opening without append truncates the file, so the new content fully replaces the
            // old.
            out = new FileOutputStream(file);
            bos = new BufferedOutputStream(out);
            bos.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static String readFile(Context context, String filename) {
        File file = new File(context.getFilesDir(), filename);
        if (file.exists() && !file.isDirectory()) {
            // The length is cast to int, so the whole file must fit in one array.
            int len = (int) file.length();
            byte[] buffer = new byte[len];

            FileInputStream in = null;
            BufferedInputStream bis = null;

            try {
                in = new FileInputStream(file);
                bis = new BufferedInputStream(in);
                // read all data into buffer
                if (bis.read(buffer, 0, len) < len) {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return new String(buffer);
        }
        return "";
    }
}
