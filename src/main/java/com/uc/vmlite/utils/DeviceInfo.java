package com.uc.vmlite.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Hardware facts read from /proc and /sys: the CPU, its top frequency and the memory. A value
 * that cannot be read is empty text or 0.
 */
public class DeviceInfo {

    /** The first line of /proc/cpuinfo that starts with the key, after its ':'; empty if none. */
    private static String cpuInfoValue(String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    int colon = line.indexOf(':');
                    return colon >= 0 ? line.substring(colon + 1).trim() : "";
                }
            }
        } catch (IOException e) {
            // unreadable on this device
        } finally {
            FileUtils2.closeQuietly(reader);
        }
        return "";
    }

    /** The processor's name: the "Hardware" entry, else the "model name" one, else the ABI. */
    public static String getCpuName() {
        String name = cpuInfoValue("Hardware");
        if (name.isEmpty()) {
            name = cpuInfoValue("model name");
        }
        return name.isEmpty() ? Build.HARDWARE : name;
    }

    /** Name, core count and top frequency, e.g. "qcom|8|1804800". */
    public static String getCpuInfo() {
        return getCpuName() + "|" + Runtime.getRuntime().availableProcessors() + "|" + getCpuFrequency();
    }

    /** The top frequency of the first core in kHz. */
    public static long getCpuFrequency() {
        return readLong("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    /** Total memory in kB, from /proc/meminfo. */
    public static long getTotalRam() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            // unreadable on this device
        } finally {
            FileUtils2.closeQuietly(reader);
        }
        return 0;
    }

    /** Total memory in MB as text. */
    public static String getRamInfo() {
        return String.valueOf(getTotalRam() / 1024);
    }

    /** Free space of the external storage in kB; 0 when it is not mounted. */
    public static long getAvailableStorage() {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return 0;
            }
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    private static long readLong(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        } finally {
            FileUtils2.closeQuietly(reader);
        }
    }
}
