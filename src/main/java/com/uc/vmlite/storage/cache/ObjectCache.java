package com.uc.vmlite.storage.cache;

import com.uc.vmlite.utils.FileUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves a Serializable object to a file and reads it back by Java serialization.
 */
public class ObjectCache {

    /** False when the object is not serializable or the file cannot be written. */
    public static boolean writeObject(Object value, String path) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
            out.writeObject(value);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            FileUtils2.closeQuietly(out);
        }
    }

    /** Null when the file is missing or does not hold an object of this app's classes. */
    public static Object readObject(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path)));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils2.closeQuietly(in);
        }
    }
}
