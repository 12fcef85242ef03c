package com.UCMobile.Apollo;

import com.UCMobile.Apollo.preload.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's player SDK (com.UCMobile.Apollo), its preloader: each task downloads the
 * first bytes of a URL on a thread of its own into the cache folder (the global option
 * rw.global.cache_dir), so that MediaPlayer can play a URL held whole from the file. The listener
 * hears, on that thread, STATE_READY with the speed in bytes per second, STATE_FAILED with the HTTP
 * code (or -1), or STATE_REMOVED; the statistic listener then gets a_preload_videoid and a_ave_wir.
 */
public class MediaPreload {
    public static final int STATE_READY = 100;
    public static final int STATE_FAILED = 103;
    public static final int STATE_REMOVED = 105;

    private static final Map<String, String> options = new ConcurrentHashMap<>();
    private static final Map<String, MediaInfo> infos = new ConcurrentHashMap<>();
    private static final Map<String, Thread> tasks = new ConcurrentHashMap<>();
    private static volatile IVideoStatistic statisticListener;

    public interface IPreloadListener {
        void onPreloadStateChanged(String id, int state, int extra);
    }

    public static void SetStatisticUploadListener(IVideoStatistic listener) {
        statisticListener = listener;
    }

    /**
     * rw.instance.ap_pl_cr_task_bytes (bytes of the next task), else rw.instance.ap_pl_bytes.
     */
    public static void SetOption(String key, String value) {
        options.put(key, value);
    }

    /**
     * What is held of the URL; sizes are 0 for one never preloaded.
     */
    public static MediaInfo GetMediaInfo(String url) {
        MediaInfo info = url != null ? infos.get(url) : null;
        return info != null ? info : new MediaInfo();
    }

    public static void Add(String id, String url, Map<String, String> headers, IPreloadListener listener) {
        String bytes = options.get("rw.instance.ap_pl_cr_task_bytes");
        long limit = parse(bytes != null ? bytes : options.get("rw.instance.ap_pl_bytes"));
        Thread thread = new Thread(() -> run(id, url, headers, limit, listener), "MediaPreload-" + id);
        Thread old = tasks.put(id, thread);
        if (old != null) {
            old.interrupt();
        }
        thread.start();
    }

    public static void Remove(String id) {
        Thread thread = tasks.get(id);
        if (thread != null) {
            thread.interrupt();
        }
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void run(String id, String url, Map<String, String> headers, long limit, IPreloadListener listener) {
        MediaInfo info = new MediaInfo();
        info.path = new File(cacheDir(), Integer.toHexString(url.hashCode()) + ".media").getPath();
        infos.put(url, info);
        int state;
        int extra;
        long started = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (limit > 0) {
                connection.setRequestProperty("Range", "bytes=0-" + (limit - 1));
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                state = STATE_FAILED;
                extra = code;
            } else {
                info.fileSize = fileSize(connection);
                download(connection.getInputStream(), info, limit);
                if (Thread.currentThread().isInterrupted()) {
                    state = STATE_REMOVED;
                    extra = 0;
                } else {
                    state = STATE_READY;
                    extra = (int) (info.downloadSize * 1000 / Math.max(1, System.currentTimeMillis() - started));
                    uploadSpeed(id, extra);
                }
            }
        } catch (IOException e) {
            state = Thread.currentThread().isInterrupted() ? STATE_REMOVED : STATE_FAILED;
            extra = state == STATE_FAILED ? -1 : 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            tasks.remove(id, Thread.currentThread());
        }
        if (listener != null) {
            listener.onPreloadStateChanged(id, state, extra);
        }
    }

    /**
     * The whole length: from Content-Range for a ranged answer, else Content-Length.
     */
    private static long fileSize(HttpURLConnection connection) {
        String range = connection.getHeaderField("Content-Range");
        if (range != null && range.lastIndexOf('/') >= 0) {
            return parse(range.substring(range.lastIndexOf('/') + 1).trim());
        }
        return connection.getContentLengthLong();
    }

    private static void download(InputStream in, MediaInfo info, long limit) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(info.path)) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((limit <= 0 || info.downloadSize < limit) && !Thread.currentThread().isInterrupted()
                    && (read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                info.downloadSize += read;
            }
        }
    }

    private static void uploadSpeed(String id, int speed) {
        IVideoStatistic listener = statisticListener;
        if (listener != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("a_preload_videoid", id);
            map.put("a_ave_wir", String.valueOf(speed));
            listener.upload(map);
        }
    }

    private static File cacheDir() {
        String dir = MediaPlayer.getGlobalOption("rw.global.cache_dir");
        File file = dir != null ? new File(dir)
                : Apollo.appContext != null ? Apollo.appContext.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        file.mkdirs();
        return file;
    }
}
