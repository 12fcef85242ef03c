/*
 * Adapts Android's framework MediaPlayer to the VideoPlayer interface, forwarding each call to one
 * wrapped instance after a null check. Event callbacks are re-wrapped so listeners receive this
 * adapter. The buffering and IO error codes come from the framework constants, so callers can
 * compare them with onInfo and onError arguments. Methods with no framework counterpart in this
 * class, such as frame capture, statistics and external values, return null or 0 or do nothing.
 */
package com.uc.vmlite.mediaplayer.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class SystemPlayer implements VideoPlayer {

    /**
     * Created once in the no-arg constructor and shared by all methods; nothing else assigns it.
     */
    private MediaPlayer player;

    public SystemPlayer() {
        player = new MediaPlayer();
    }

    public SystemPlayer(Context context) {
        // The context is accepted to match the factory's call but ignored; the framework player is
        // built without it.
        this();
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
        if(player != null) {
            player.reset();
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if(player != null) {
            // IOException from the framework is propagated to the caller, as the interface
            // declares.
            player.setDataSource(path);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if(player != null) {
            player.setDataSource(context, uri, headers);
        }
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public void seekTo(int msec) {
        if(player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public void setStartPosition(long position) {
    }

    @Override
    public void start() {
        // The framework player throws IllegalStateException if start, pause or seekTo is called
        // outside the states it allows, for example before preparation completes; no state check
        // is done here.
        if(player != null) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if(player != null) {
            player.pause();
        }
    }

    @Override
    public void release() {
        if(player != null) {
            player.release();
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if(player != null) {
            player.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if(player != null) {
            player.setDisplay(sh);
        }
    }

    /**
     * The TargetApi annotation marks Surface support as requiring Ice Cream Sandwich, the level
     * where MediaPlayer.setSurface appeared.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setSurface(Surface view) {
        if(player != null) {
            player.setSurface(view);
        }
    }

    @Override
    public void prepareAsync() {
        if(player != null) {
            // Preparation finishes in the background and is reported through the wrapper set by
            // setOnPreparedListener, so that listener should be registered before this call.
            player.prepareAsync();
        }
    }

    @Override
    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    @Override
    public void setOnVideoSizeChangedListener(final VideoSizeListener listener) {
        if(player != null) {
            // The listener is checked for null when the event fires, so passing null installs a
            // wrapper that ignores the event.
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                    if(listener != null) {
                        listener.onVideoSizeChanged(SystemPlayer.this, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void setOnSeekCompleteListener(final SeekCompleteListener listener) {
        if(player != null) {
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    if(listener != null) {
                        listener.onSeekComplete(SystemPlayer.this);
                    }
                }
            });
        }
    }

    @Override
    public void setOnPreparedListener(final PreparedListener listener) {
        if(player != null) {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Listeners receive the adapter rather than the framework object, keeping
                    // callers independent of the engine.
                    listener.onPrepared(SystemPlayer.this);
                }
            });
        }
    }

    @Override
    public void setOnCompletionListener(final CompletionListener listener) {
        if(player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    listener.onCompletion(SystemPlayer.this);
                }
            });
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final BufferingUpdateListener listener) {
        if(player != null) {
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    listener.onBufferingUpdate(SystemPlayer.this, percent);
                }
            });
        }
    }

    @Override
    public void setOnErrorListener(final ErrorListener listener) {
        if(player != null) {
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Under the framework contract, returning false from onError makes the
                    // framework also invoke the completion callback, so the listener's answer
                    // changes what follows.
                    return listener.onError(SystemPlayer.this, what, extra);
                }
            });
        }
    }

    @Override
    public void setOnInfoListener(final InfoListener listener) {
        if(player != null) {
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    return listener.onInfo(SystemPlayer.this, what, extra);
                }
            });
        }
    }

    @Override
    public void setAudioStreamType(int audioTrack) {
        if(player != null) {
            // The int goes to the framework's setAudioStreamType, so it must be an AudioManager
            // stream type constant.
            player.setAudioStreamType(audioTrack);
        }
    }

    @Override
    public void setMuted(boolean mute) {
    }

    @Override
    public void setCacheSize(int cacheSize) {
    }

    @Override
    public int getErrorIo() {
        // Uses the framework's named constants; returns 0 only if the player is missing.
        return player != null ? MediaPlayer.MEDIA_ERROR_IO :  0;
    }

    @Override
    public int getBufferingStartCode() {
        return player != null ? MediaPlayer.MEDIA_INFO_BUFFERING_START :  0;
    }

    @Override
    public int getBufferingEndCode() {
        return player != null ? MediaPlayer.MEDIA_INFO_BUFFERING_END : 0;
    }

    /**
     * Statistics and external values are wired up only in the Apollo adapter; here both setters
     * ignore their listener.
     */
    @Override
    public void setStatisticListener(StatisticListener listener) {
    }

    @Override
    public void setExternalValueListener(ExternalValueListener listener) {
    }

    @Override
    public Bitmap getCurrentFrame() {
        // This adapter has no frame capture, so callers must handle a null bitmap.
        return null;
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public void setLooping(boolean looping) {
        if(player != null) {
            // Looping maps directly to the framework's own setLooping.
            player.setLooping(looping);
        }
    }

}
