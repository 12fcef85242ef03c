/*
 * Adapts the Apollo engine's MediaPlayer to the VideoPlayer interface so playback code can drive
 * it the same way as the system player. Each call goes to the single wrapped engine instance after
 * a null check. When no engine exists, getters fall back to 0, false or null. Event callbacks are
 * re-wrapped so listeners receive this adapter instead of the engine object, which keeps callers
 * independent of the engine type. Looping, statistics upload and external value queries are
 * bridged through the engine's own option and helper APIs.
 */
package com.uc.vmlite.mediaplayer.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.UCMobile.Apollo.IVideoStatistic;
import com.UCMobile.Apollo.MediaPlayer;
import com.uc.vmlite.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class ApolloPlayer implements VideoPlayer {

    /**
     * The one engine instance created in the constructor; every delegating method below reads it.
     */
    private MediaPlayer player;

    public ApolloPlayer(Context context) {
        // The engine takes the network info cached by NetworkUtils at construction time;
        // PlayerFactory passes the application context here.
        player = new MediaPlayer(context, NetworkUtils.getCachedNetworkInfo());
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
    public void setDataSource(String path) {
        if(player != null) {
            player.setDataSource(path);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        if(player != null) {
            player.setDataSource(context, uri, headers);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 rather than failing when no engine exists, the same fallback used by
        // getDuration and the size getters.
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

    @Override
    public void setSurface(Surface view) {
        if(player != null) {
            player.setSurface(view);
        }
    }

    @Override
    public void prepareAsync() {
        if(player != null) {
            // The prepared event comes back through the wrapper registered in
            // setOnPreparedListener, so that listener should be set before this call.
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
    public void setOnVideoSizeChangedListener(VideoSizeListener listener) {
        if(player != null) {
            // The listener is captured and checked for null when the event fires, so passing null
            // installs a wrapper that ignores size changes.
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                    if(listener != null) {
                        listener.onVideoSizeChanged(ApolloPlayer.this, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener listener) {
        if(player != null) {
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    if(listener != null) {
                        listener.onSeekComplete(ApolloPlayer.this);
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
                    // The adapter, not the engine object, is passed on so listeners see only the
                    // VideoPlayer type.
                    listener.onPrepared(ApolloPlayer.this);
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
                    listener.onCompletion(ApolloPlayer.this);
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
                    listener.onBufferingUpdate(ApolloPlayer.this, percent);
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
                    // The listener's boolean result is returned to the engine unchanged.
                    return listener.onError(ApolloPlayer.this, what, extra);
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
                    // As with onError, the listener's boolean is handed straight back to the
                    // engine.
                    return listener.onInfo(ApolloPlayer.this, what, extra);
                }
            });
        }
    }

    @Override
    public void setAudioStreamType(int audioTrack) {
        if(player != null) {
            // The stream type value is passed as-is to the engine's setAudioTrack method.
            player.setAudioTrack(audioTrack);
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
        // These codes are fixed literals rather than values read from the engine. Callers compare
        // the what codes delivered to onError and onInfo against them, and get 0 when no engine
        // exists.
        return player != null ? -1004 :  0;
    }

    @Override
    public int getBufferingStartCode() {
        return player != null ? 701 :  0;
    }

    @Override
    public int getBufferingEndCode() {
        return player != null ? 702 : 0;
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public Bitmap getCurrentFrame() {
        // Returns the engine's current video frame, or null when there is no engine.
        return player != null ? player.getCurrentFrame() : null;
    }

    @Override
    public void setStatisticListener(final StatisticListener listener) {
        if(player != null) {
            // The engine calls upload with a map of statistics; the result is false when no
            // listener is set, otherwise whatever the listener returns.
            player.setStatisticHelper(new IVideoStatistic() {
                @Override
                public boolean upload(HashMap<String, String> map) {
                    return listener != null && listener.upload(map);
                }
            });
        }
    }

    @Override
    public void setExternalValueListener(final ExternalValueListener listener) {
        if(player != null) {
            // Each engine query passes its id and key through to the listener in that order; with
            // no listener the defaults are 0, 0.0f and null.
            player.setExternalValueListener(new MediaPlayer.IRequestExternalValueListener() {
                @Override
                public int getIntValue(int id, String key) {
                    return listener != null ? listener.getIntValue(id, key) : 0;
                }

                @Override
                public float getFloatValue(int id, String key) {
                    return listener != null ? listener.getFloatValue(id, key) : .0f;
                }

                @Override
                public String getStringValue(int id, String key) {
                    return listener != null ? listener.getStringValue(id, key) : null;
                }
            });
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if(player != null) {
            // Looping is set through the engine's generic string option, encoding the flag as "1"
            // or "0".
            player.setOption("rw.instance.set_looping", looping ? "1" : "0");
        }
    }

}
