/*
 * Holds a batch of analytics entries, each a list of strings, with an id, a file name and the time
 * of its last addition. It writes itself to a file under a given directory with Java serialization
 * and can reload from such a file. shouldFlush tells the uploader when the batch should be closed.
 */
package com.uc.vmlite.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

class LogBatch extends ArrayList implements Serializable {
    /**
     * Saved files deserialize only while this value matches; on a mismatch the loaded batch stays
     * empty, and the uploader then deletes its file.
     */
    private static final long serialVersionUID = -6944937163722293767L;

    public String batchId;
    String fileName;

    @Override
    public boolean add(Object object) {
        // Routes plain add through addEntry so the timestamp updates; a non-ArrayList argument
        // throws ClassCastException.
        return addEntry((ArrayList<String>) object);
    }

    /**
     * In seconds and reset on every addition, so age measures idle time.
     */
    long lastModified = System.currentTimeMillis() / 1000;

    long ageSeconds() {
        // Absolute difference, so a clock set backwards still gives a positive age.
        long secs = lastModified - System.currentTimeMillis() / 1000;
        if (secs < 0) {
            return -secs;
        }
        return secs;
    }

    LogBatch() {
        // The default name is the creation time in milliseconds; loadFromFile replaces it.
        fileName = String.valueOf(System.currentTimeMillis());
    }

    boolean shouldFlush() {
        long age = ageSeconds();
        // Either rule closes the batch: for example, one entry idle for 61 seconds, or an 11th
        // entry at once.
        if (age > 60) return true;
        return size() > 10;
    }

    public boolean addEntry(ArrayList<String> entry) {
        lastModified = System.currentTimeMillis() / 1000;
        super.add(entry);
        return true;
    }

    public boolean addAllFrom(LogBatch batch) {
        // Loading counts as an addition, so a reloaded batch's age starts again from the load.
        lastModified = System.currentTimeMillis() / 1000;
        super.addAll(batch);
        return true;
    }

    void saveToFile(File parent) {
        File file = new File(parent, fileName);
        // Rewrites the whole file, list contents and fields alike; failures are only printed.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(this);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadFromFile(File parent, String fileName) {
        this.fileName = fileName;
        File file = new File(parent, this.fileName);
        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream in = new ObjectInputStream(fis);
            // On a read failure the batch stays empty and keeps the given file name.
            LogBatch o = (LogBatch) in.readObject();
            addAllFrom(o);
            batchId = o.batchId;
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void deleteFile(File parent) {
        File file = new File(parent, fileName);
        // The result is ignored, so a file that cannot be deleted stays in place.
        file.delete();
    }
}
