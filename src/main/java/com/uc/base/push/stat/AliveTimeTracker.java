/*
 * Keeps a running total of alive time for each day on disk and turns the finished days into one
 * average. Each counted tick adds 5000 ms to a file in an app-files directory, named by
 * TimeUtils.getTodayDate(). computeAverage averages the files for every other day and deletes the
 * ones it read. The static lastActiveTime is shared by both paths: markStart must set it first,
 * and it also limits how often ticks count.
 */
package com.uc.base.push.stat;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AliveTimeTracker {
    /**
     * Zero means markStart has not run yet; after that it holds the wall-clock time of the last
     * counted tick.
     */
    private static long lastActiveTime;

    public static boolean isReset() {
        return lastActiveTime == 0;
    }

    public static void markStart() {
        lastActiveTime = System.currentTimeMillis();
    }

    public static void flushAndCount() {
        ensureDir();
        bumpCounter();
    }

    /**
     * Today's file is skipped because it is still growing. Example: past files holding 60000 and
     * 120000 give 180000 / 2 = 90000, and then both files are deleted, so each day is averaged
     * once. A file that does not parse is neither counted nor deleted.
     */
    public static long computeAverage() {
        ensureDir();
        File[] files = new File(BaseApplication.getAppContext().getFilesDir() + "00113D523FF27448/").listFiles();
        if (files == null) {
            return 0;
        }

        long totalTime = 0;
        int fileCount = 0;
        List<File> allFiles = new ArrayList<>();
        String todayDate = TimeUtils.getTodayDate();
        for (File file : files) {
            if (!file.getName().equals(todayDate)) { //去掉今天的
                try {
                    totalTime += Long.parseLong(FileUtils2.readFile(file.getAbsolutePath()));
                    fileCount++;
                    allFiles.add(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        deleteFiles(allFiles);
        return totalTime != 0 ? (totalTime / fileCount) : 0;
    }

    private static void bumpCounter() {
        long currentTime = System.currentTimeMillis();
        // A tick less than 5000 ms after the last counted one is dropped, so the first flush right
        // after markStart adds nothing.
        if (currentTime - lastActiveTime < 5000) {
            return;
        }
        lastActiveTime = currentTime;
        long aliveTime = 0;
        try {
            // A missing or unparsable file leaves aliveTime at 0, so a new day starts at 5000.
            aliveTime = Long.parseLong(FileUtils2.readFile(BaseApplication.getAppContext().getFilesDir() + "00113D523FF27448/" + TimeUtils.getTodayDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileUtils2.writeFile(BaseApplication.getAppContext().getFilesDir() + "00113D523FF27448/" + TimeUtils.getTodayDate(),
                String.valueOf(aliveTime + 5000));
    }

    private static void ensureDir() {
        FileUtils2.ensureDirectory(BaseApplication.getAppContext().getFilesDir() + "00113D523FF27448/");
    }

    private static void deleteFiles(List<File> files) {
        if (files.isEmpty()) {
            return;
        }

        for (File file : files) {
            FileUtils2.deleteFile(file);
        }
    }
}
