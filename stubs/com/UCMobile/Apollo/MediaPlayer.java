package com.UCMobile.Apollo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.UCMobile.Apollo.preload.MediaInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's player SDK (com.UCMobile.Apollo), its player: it hands on to
 * android.media.MediaPlayer. A URL that MediaPreload holds whole plays from the cached file. A data
 * source that can't be opened reports MEDIA_ERROR_IO (-1004) to the error listener, and on
 * completion and release the statistic helper gets the played position and duration.
 */
public class MediaPlayer {
    private static final Map<String, String> globalOptions = new ConcurrentHashMap<>();

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private OnErrorListener errorListener;
    private IVideoStatistic statistic;
    private String source;

    public MediaPlayer(Context context, NetworkInfo networkInfo) {
    }

    public static void globalInitialization(Context context) {
        Apollo.appContext = context.getApplicationContext();
    }

    public static void setGlobalOption(String key, String value) {
        globalOptions.put(key, value);
    }

    static String getGlobalOption(String key) {
        return globalOptions.get(key);
    }

    /**
     * Of the per-player options, android.media takes looping alone.
     */
    public void setOption(String key, String value) {
        if ("rw.instance.set_looping".equals(key)) {
            player.setLooping("1".equals(value));
        }
    }

    public void setDataSource(String path) {
        MediaInfo cached = MediaPreload.GetMediaInfo(path);
        source = cached.fileSize > 0 && cached.downloadSize >= cached.fileSize ? cached.path : path;
        try {
            player.setDataSource(source);
        } catch (IOException e) {
            reportIoError();
        }
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        source = uri.toString();
        try {
            player.setDataSource(context, uri, headers);
        } catch (IOException e) {
            reportIoError();
        }
    }

    private void reportIoError() {
        if (errorListener != null) {
            errorListener.onError(this, -1004, 0);
        }
    }

    public void reset() {
        player.reset();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void release() {
        uploadStatistic("release");
        player.release();
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /**
     * The stream type of android.media.AudioManager, such as STREAM_MUSIC.
     */
    public void setAudioTrack(int streamType) {
        player.setAudioStreamType(streamType);
    }

    /**
     * The frame at the current position, read from the data source; null when it can't be read.
     */
    public Bitmap getCurrentFrame() {
        if (source == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source, new HashMap<String, String>());
            return retriever.getFrameAtTime(player.getCurrentPosition() * 1000L);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void setStatisticHelper(IVideoStatistic statistic) {
        this.statistic = statistic;
    }

    /**
     * android.media asks the app for no values, so the listener is never called.
     */
    public void setExternalValueListener(IRequestExternalValueListener listener) {
    }

    private void uploadStatistic(String event) {
        if (statistic == null || source == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("event", event);
        map.put("url", source);
        map.put("position", String.valueOf(player.getCurrentPosition()));
        map.put("duration", String.valueOf(player.getDuration()));
        statistic.upload(map);
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener((mp, width, height) -> listener.onVideoSizeChanged(this, width, height));
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(mp -> listener.onSeekComplete(this));
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> {
            uploadStatistic("completion");
            listener.onCompletion(this);
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        errorListener = listener;
        player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer player, int width, int height);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer player);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer player);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer player, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer player, int what, int extra);
    }

    /**
     * Values that the player asks the app for.
     */
    public interface IRequestExternalValueListener {
        int getIntValue(int id, String key);

        float getFloatValue(int id, String key);

        String getStringValue(int id, String key);
    }
}
