/*
 * Holds a group of log lines that are uploaded together and persisted as one serialized file in a
 * log directory. LogSender adds lines, rewrites the file after each add, and queues the batch once
 * shouldFlush is true; after a successful upload it deletes the file. At startup, LogSender
 * rebuilds batches from the saved files through loadFrom.
 */
package com.uc.elverix.mack;

import com.uc.elverix.mack.util.IoUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class LogBatch extends ArrayList implements Serializable {

    private static final long serialVersionUID = -4455186569855880385L;

    private long createdAt; // 当前批量log数据创建的时间戳
    private String fileName; // log文件名（存放log数据）

    @Override
    public boolean add(Object object) {
        // Every add goes through addLog; a non-String argument throws ClassCastException at the
        // cast.
        return this.addLog((String) object);
    }

    LogBatch() {
        // 记录当前时间，单位秒
        this.createdAt = System.currentTimeMillis() / 1000;
        this.fileName = String.valueOf(System.currentTimeMillis());
    }

    private long getAgeSeconds() {
        // Takes the absolute difference, so a clock set backwards still yields a positive age.
        long result = (this.createdAt - (System.currentTimeMillis() / 1000));
        if (result < 0) {
            return -result;
        }
        return result;
    }

    boolean shouldFlush() {
        // 早于约定的log刷新时间或批量log数据的最大值需要刷新
        return (getAgeSeconds() > 30L
                || size() >= 15);
    }

    public boolean addLog(String object) {
        super.add(object);
        return true;
    }

    private boolean addAllLogs(LogBatch object) {
        super.addAll(object);
        return true;
    }

    void saveTo(File dir) {
        File file = new File(dir, fileName);

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // Overwrites the same file with the whole batch on each save; errors are only printed,
            // leaving the lines in memory alone.
            oos.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(oos);
            IoUtils.closeQuietly(fos);
        }
    }

    void loadFrom(File dir, String fileName) {
        this.fileName = fileName;
        File file = new File(dir, this.fileName);

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // Lines from the file are appended to this batch; if reading fails, the batch stays
            // empty, and LogSender then deletes that file.
            LogBatch saved = (LogBatch)ois.readObject();

            this.addAllLogs(saved);
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            IoUtils.closeQuietly(ois);
            IoUtils.closeQuietly(fis);
        }
    }

    void delete(File dir) {
        File file = new File(dir, this.fileName);
        FileUtils2.deleteFile(file);
    }
}
