package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One per process, watching the status folder and passing events to every registered listener.
 */
public class StatusDirObserver extends FileObserver {
    private static volatile StatusDirObserver instance;
    private static File statusDir;
    private List<Listener> listeners = new ArrayList<>();

    /**
     * Watches creation, completed writes, deletion and renames in both directions.
     */
    private StatusDirObserver(String path) {
        super(path, FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.CLOSE_WRITE | FileObserver.DELETE);
    }

    public static StatusDirObserver getInstance() {
        if (instance == null) {
            synchronized (StatusDirObserver.class) {
                if (instance == null) {
                    statusDir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
                    instance = new StatusDirObserver(statusDir.getAbsolutePath());
                }
            }
        }

        return instance;
    }

    /**
     * Only non-empty names that pass the media-file check are passed on. MOVED_TO and CREATE
     * become event 1, CLOSE_WRITE becomes 3 (a file created in place is whole only then), and
     * every other mask becomes 2. The == comparison sends a mask with extra bits to 2.
     */
    @Override
    public void onEvent(int mask, String path) {
        if (!TextUtils.isEmpty(path) && WhatsAppHelper.isMediaFile(path)) {
            if (listeners != null) {
                synchronized (listeners) {
                    for (Listener listener : listeners) {
                        if (mask == FileObserver.MOVED_TO || mask == FileObserver.CREATE) {
                            listener.onFileEvent(1, path);
                        } else if (mask == FileObserver.CLOSE_WRITE) {
                            listener.onFileEvent(3, path);
                        } else {
                            listener.onFileEvent(2, path);
                        }
                    }
                }
            }
        }
    }

    public interface Listener {
        // eventType 1: file added, 2: file removed, 3: file written
        void onFileEvent(int eventType, String path);
    }

    /**
     * Adding a listener that is already registered does nothing.
     */
    public void addListener(Listener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
