/*
 * Defines the engine-neutral player API that both the system and Apollo adapters implement, so
 * playback code can switch engines through PlayerFactory without changes. It follows a media
 * player lifecycle: set a data source, prepare asynchronously, then start, pause, seek and
 * release. Results are reported through the nested listener interfaces, each of which receives the
 * VideoPlayer that raised the event.
 */
package com.uc.vmlite.mediaplayer.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public interface VideoPlayer {

    public void reset();

    public void setDataSource(String path) throws IOException;

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    public int getCurrentPosition();

    public int getDuration();

    public boolean isPlaying();

    public void seekTo(int msec);

    public void setStartPosition(long position);

    public void start();

    public void pause();

    public void stop();

    public void release();

    public void setScreenOnWhilePlaying(boolean screenOn);

    public void setDisplay(SurfaceHolder sh);

    public void setSurface(Surface surface);

    public void prepareAsync();

    public int getVideoWidth();

    public int getVideoHeight();

    public void setOnVideoSizeChangedListener(VideoSizeListener listener);

    public void setOnSeekCompleteListener(SeekCompleteListener listener);

    public void setOnPreparedListener(PreparedListener listener);

    public void setOnCompletionListener(CompletionListener listener);

    public void setOnBufferingUpdateListener(BufferingUpdateListener listener);

    public void setOnErrorListener(ErrorListener listener);

    public void setOnInfoListener(InfoListener listener);

    public void setAudioStreamType(int audioTrack);

    public void setMuted(boolean mute);

    public void setCacheSize(int cacheSize);

    /**
     * Each engine supplies its own codes, so callers fetch the IO error and buffering start and
     * end codes here and compare them with the what values passed to ErrorListener and
     * InfoListener.
     */
    public int getErrorIo();

    public int getBufferingStartCode();

    public int getBufferingEndCode();

    public void setLooping(boolean looping);

    public float getVolume();

    public Bitmap getCurrentFrame();

    public void setStatisticListener(StatisticListener listener);

    public void setExternalValueListener(ExternalValueListener listener);

    public interface CompletionListener {
        void onCompletion(VideoPlayer player);
    }

    public interface PreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface BufferingUpdateListener {
        void onBufferingUpdate(VideoPlayer player, int percent);
    }

    public interface ErrorListener {
        boolean onError(VideoPlayer player, int what, int extra);
    }

    public interface InfoListener {
        boolean onInfo(VideoPlayer player, int what, int extra);
    }

    public interface VideoSizeListener {
        void onVideoSizeChanged(VideoPlayer player, int width, int height);
    }

    public interface SeekCompleteListener {
        void onSeekComplete(VideoPlayer player);
    }

    /**
     * Receives a map of playback statistics; the returned boolean is handed back to the engine as
     * the upload result.
     */
    public interface StatisticListener {
        boolean upload(HashMap<String, String> statisticsMap);
    }

    /**
     * The engine's query id arrives as the first argument and its key string as the second.
     */
    public interface ExternalValueListener {
        int getIntValue(int key, String extra);
        float getFloatValue(int key, String extra);
        String getStringValue(int key, String extra);
    }

}
