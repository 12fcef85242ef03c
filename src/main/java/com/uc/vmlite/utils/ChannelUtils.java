/*
 * Reads a channel tag from the name of a marker entry inside the installed APK's META-INF
 * directory.
 */
package com.uc.vmlite.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
   
    /**
     * Finds the first APK entry under META-INF/ whose name starts with the given prefix
     * and returns the part after its first '_', or an empty string.
     */
    public static String getChannelName(Context context, String pPrefix) {
        String channelName = "";
        ZipFile zipfile = null;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // sourceDir is the installed APK's path, opened as a zip archive; finally closes it
            // whether or not the scan succeeded.
            zipfile = new ZipFile(appInfo.sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry)entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/" + pPrefix)) {
                    channelName = entryName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // With prefix "channel" and entry "META-INF/channel_abc_def", split[0] is
            // "META-INF/channel" (16 chars), so the substring from 17 gives "abc_def". If nothing
            // matched, channelName is empty, split yields one element and "" is returned.
            final String[] split = channelName.split("_");
            if (split != null && split.length >= 2) {
                return channelName.substring(split[0].length() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
   
}
