/*
 * Turns drags on a player view into brightness, volume and seek changes, and shows each value in
 * an info label. The touch listener picks one gesture per touch once the finger passes the touch
 * slop. Vertical drags on the left half adjust brightness, vertical drags on the right half adjust
 * volume, and horizontal drags move a pending seek target. All three are tracked as levels from 0
 * to 1000 and scaled to their real ranges before use. The seek target reaches the core only when
 * the finger lifts, through commitSeek, and subclasses get hooks at touch start, at touch end and
 * after a seek.
 */
package com.uc.vmlite.mediaplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.mediaplayer.net.DisplayUtil;
import com.uc.vmlite.utils.Logger;

import java.util.Formatter;
import java.util.Locale;

public abstract class GestureOverlay extends PlayerBase {
    private static final String TAG = "b";
    protected Context context;
    protected StringBuilder formatBuilder;
    protected Formatter formatter;
    protected AudioManager audioManager = null;
    protected int maxVolume = 0;
    protected int currentVolume = 0;
    /**
     * Volume as a level from 0 to 1000 of maxVolume, updated as the finger moves.
     */
    protected float volumeLevel;
    /**
     * Seek target as a level from 0 to 1000 of seekDuration.
     */
    protected float seekRatio;
    /**
     * Brightness as a level from 0 to 1000 of the 0–255 system brightness range.
     */
    protected float brightnessLevel;
    protected float touchStartX = 0;
    protected float touchStartY = 0;
    /**
     * Last brightness value (0–255) passed to setBrightness. The next value is applied only once
     * it reaches or passes this one in the drag direction.
     */
    protected int brightness;
    protected boolean volumeGesture = false;
    protected boolean seekGesture = false;
    protected boolean brightnessGesture = false;
    protected int touchSlop;
    /**
     * Pending seek target in milliseconds, set by showSeekTime and sent to the core by commitSeek.
     */
    protected long seekPosition;
    protected float seekDuration;
    protected PlayerCore core;
    /**
     * When set, move events are consumed without changing anything or starting a gesture.
     */
    protected boolean touchDisabled = false;
    /**
     * Compared against 2 and 3 before a seek gesture may start; it is not assigned here.
     */
    protected int playState;
    /**
     * Set to 2 by onAttached when the core type is 0, otherwise left at 0.
     */
    protected int defaultMode = 0;
    protected ImageView overlayIcon;
    protected TextView infoText;
    // 左半屏上下滑动调节亮度，右半屏上下滑动调节音量，水平滑动调节进度
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A new touch resets the anchor point from which all move distances are measured.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onTouchStarted();
                touchStartX = event.getX();
                touchStartY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Returning true still consumes the event, so no other handler sees the drag.
                if (touchDisabled) {
                    return true;
                }
                float curX = event.getX();
                float curY = event.getY();
                float distanceX = curX - touchStartX;
                float distanceY = curY - touchStartY;
                float x = Math.abs(distanceX);
                float y = Math.abs(distanceY);
                // Distance is converted to level units relative to screen height: on a 2000 px
                // tall screen a 100 px drag gives 50, or 5%. Dragging down (positive distanceY)
                // lowers the level, and dragging up raises it.
                if (brightnessGesture) {
                    // bar点移动
                    float f = y * 1000 / screenHeight;
                    if (distanceY > 0) {
                        brightnessLevel = brightnessLevel - f;
                    } else {
                        brightnessLevel = brightnessLevel + f;
                    }
                    // Scales the level to 0–255; for example, level 500 gives 127. When the result
                    // falls outside that range, the anchor moves to the current point so the
                    // overshoot is not counted again.
                    int temp = (int) (brightnessLevel * 255 / 1000);
                    if (temp < 0 || temp > 255) {
                        touchStartY = curY; //防止手指移动太快平时移动不同步
                    }
                    if (brightnessLevel < 0) {
                        brightnessLevel = 0;
                        temp = 0;
                    }

                    if (brightnessLevel > 1000) {
                        brightnessLevel = 1000;
                        temp = 255;
                    }
                    // The new value is applied, and the anchor moved, only when it has reached or
                    // passed the last applied brightness in the drag direction. The label shows
                    // the level divided by 10 as a percent.
                    if (distanceY > 0) {
                        if (temp <= brightness) {
                            touchStartY = curY;
                            setBrightness(temp, (int) (brightnessLevel / 10));
                        }
                    } else {
                        if (temp >= brightness) {
                            touchStartY = curY;
                            setBrightness(temp, (int) (brightnessLevel / 10));
                        }
                    }
                }
                if (volumeGesture) {
                    // Same scheme as brightness but scaled to maxVolume: with maxVolume 15, level
                    // 500 gives volume 7 and the label shows 50%.
                    float f = y * 1000 / screenHeight;
                    if (distanceY > 0) {
                        volumeLevel = volumeLevel - f;
                    } else {
                        volumeLevel = volumeLevel + f;
                    }
                    int temp = (int) (volumeLevel * maxVolume / 1000);
                    if (temp < 0 || temp > maxVolume) {
                        touchStartY = curY; // 防止手指移动太快平时移动不同步
                    }
                    if (volumeLevel < 0) {
                        volumeLevel = 0;
                        temp = 0;
                    }
                    if (volumeLevel > 1000) {
                        temp = maxVolume;
                        volumeLevel = 1000;
                    }

                    // setVolume updates currentVolume, so the next comparison is against the newly
                    // applied value.
                    if (distanceY > 0) {
                        // 音量变小
                        if (temp <= currentVolume) {
                            touchStartY = curY;
                            setVolume(temp);
                            showVolumeText(volumeLevel);
                        }
                    } else {
                        if (temp >= currentVolume) {
                            touchStartY = curY;
                            setVolume(temp);
                            showVolumeText(volumeLevel);
                        }
                    }
                }
                if (seekGesture) {
                    // Horizontal distance is measured against screen width, so a full-width drag
                    // spans the whole duration. On a 1000 px wide screen a 100 px drag moves the
                    // target by 100 units, which for a 120000 ms video is 12000 ms.
                    float f = x * 1000 / screenWidth;
                    if (distanceX > 0) {
                        // 快进
                        seekRatio = seekRatio + f;
                    } else {
                        seekRatio = seekRatio - f;
                    }
                    //保存进度
                    long temp = (long) (seekDuration * seekRatio / 1000);
                    // The target is clamped to 0..seekDuration and the level to 0..1000; reaching
                    // either end moves the anchor to the current point.
                    if (temp <= 0 || temp >= seekDuration) {
                        touchStartX = curX;  // 防止手指移动太快平时移动不同步
                    }
                    if (temp <= 0) {
                        seekRatio = 0;
                        temp = 0;
                    }

                    if (temp >= seekDuration) {
                        temp = (long) seekDuration;
                        seekRatio = 1000;
                    }
                    // showSeekTime stores the target in seekPosition, so each shown value becomes
                    // the reference for the next move in the same direction.
                    if (distanceX > 0) {
                        // 快进
                        if (temp >= seekPosition) {
                            touchStartX = curX;
                            showSeekTime((int) seekDuration, temp);
                        }
                    } else {
                        if (temp <= seekPosition) {
                            touchStartX = curX;
                            showSeekTime((int) seekDuration, temp);
                        }
                    }
                }
                // No gesture is active yet. Once either axis has moved by at least touchSlop, the
                // larger axis decides the gesture, and a tie goes to the vertical gestures.
                if (!brightnessGesture && !volumeGesture && !seekGesture
                        && (y >= touchSlop || x >= touchSlop) && !touchDisabled) {
                    // 判断滑动方向
                    if (y >= x) {
                        if (screenHeight == 0) {
                            screenHeight = DisplayUtil.getScreenHeight(context);
                        }
                        if (screenWidth == 0) {
                            screenWidth = DisplayUtil.getScreenWidth(context);
                        }
                        // Screen size is read on first use. The half is decided by where the touch
                        // started, not by where the finger is now.
                        if (touchStartX <= screenWidth / 2) {
                            brightnessGesture = true;
                            int current = getSystemBrightness();
                            // With integer math, a system brightness of 128 gives level 501. The
                            // current value is re-applied so the label appears at once.
                            brightnessLevel = current * 1000 / 255;
                            setBrightness(current, (int) (brightnessLevel / 10));
                            infoText.setVisibility(View.VISIBLE);
                        } else {
                            volumeGesture = true;
                            volumeLevel = getVolumeLevel();
                            showVolumeText(volumeLevel);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Logger.info(TAG, "ACTION_DOWN absX > absY");
                        if (screenWidth == 0) {
                            screenWidth = DisplayUtil.getScreenWidth(context);
                        }
                        // 播放状态为 3 或 2 时不允许拖动进度
                        if (getSeekProgress() != -1 && playState != 3 && playState != 2) {
                            // A seek starts only when the duration is positive (getSeekProgress is
                            // not -1) and playState is neither 2 nor 3. Otherwise the horizontal
                            // drag changes nothing, though the core is still started below.
                            seekGesture = true;
                            seekRatio = getSeekProgress();
                            seekDuration = getDuration();
                            if (distanceX > 0) {
                                //快进前,获的当前
                                showSeekTime((int) seekDuration, getCurrentPosition());
                            } else {
                                showSeekTime((int) seekDuration, getCurrentPosition());
                            }
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    // Whenever the slop check passes, the core is told to start. The anchor then
                    // moves to the current point, so the gesture's first step is measured from
                    // where it was recognised.
                    if (core != null) {
                        core.start();
                    }
                    touchStartX = curX;
                    touchStartY = curY;
                }
            }
            // On release, only a seek gesture commits anything: the target is sent to the core,
            // onTouchEnded runs and the core is paused. Brightness and volume were already applied
            // while moving. Every release clears all gesture flags and hides the label.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (seekGesture) {
                    commitSeek();
                    onTouchEnded();
                    if (core != null) {
                        core.pause();
                    }
                }
                brightnessGesture = false;
                volumeGesture = false;
                seekGesture = false;
                infoText.setVisibility(View.GONE);
            }
            return true;
        }

    };

    /**
     * The touch slop is read once, in pixels, from a dimension resource.
     */
    public GestureOverlay(Context context) {
        this.context = context;
        touchSlop = context.getResources().getDimensionPixelSize(R.dimen.touch_seek_distance);
    }

    /**
     * Must run before any seek time is shown, since formatTime writes through formatter and
     * formatBuilder.
     */
    protected void initFormatter() {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Reads the core type only when core is set; with no core, coreType and defaultMode keep their
     * values.
     */
    protected void onAttached() {
        if (core != null) {
            coreType = core.getCoreType();
            if (coreType == 0) {
                defaultMode = 2;
            }
        }
    }

    protected int coreType;

    //系统区
    protected void setBrightness(int brightness, int progress) {
        // Writes the value to the system brightness setting, reads it back and applies it to the
        // window of the context, which must be an Activity. The window brightness changes only
        // when the read value divided by 255 lies in (0, 1], so a read-back of 0 or the -1 default
        // leaves it alone. Any exception ends the method early, possibly before the label is
        // updated.
        try {
            this.brightness = brightness;
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            int current = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            float brightnessPercentages = current / 255.0f;
            if (brightnessPercentages > 0 && brightnessPercentages <= 1) {
                params.screenBrightness = brightnessPercentages;
            }
            ((Activity) context).getWindow().setAttributes(params);
            infoText.setText(context.getString(R.string.player_light) + progress + "%");
        } catch (Exception e) {
        }
    }

    /**
     * currentVolume changes only after the stream volume call returns normally; with no
     * audioManager nothing happens.
     */
    protected void setVolume(int current) {
        if (audioManager != null) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
                currentVolume = current;
            } catch (Exception e) {
            }

        }
    }

    /**
     * The percent is the level divided by 10 and truncated: 466.7 shows as 46%.
     */
    protected void showVolumeText(float two) {
        infoText.setText(context.getString(R.string.player_voice) + (int) (two / 10) + "%");
    }

    /**
     * Converts the stream volume to a level: 7 of 15 gives about 466.7. A maxVolume of 0 gives 0
     * instead of dividing by zero.
     */
    protected float getVolumeLevel() {
        if (maxVolume == 0) {
            return 0;
        } else {
            return (currentVolume * 1000.0f) / maxVolume;
        }
    }

    /**
     * Returns -1 when the setting cannot be read.
     */
    protected int getSystemBrightness() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    protected long getCurrentPosition() {
        return core.getCurrentPosition();
    }

    private long getDuration() {
        return core.getDuration();
    }

    /**
     * Current position as a level from 0 to 1000: 30000 ms of 120000 ms gives 250, and 1000L keeps
     * the product in long math. Returns -1 when the duration is not positive, which blocks the
     * seek gesture.
     */
    protected int getSeekProgress() {
        int duration = core.getDuration();
        if (duration > 0) {
            return (int) (core.getCurrentPosition() * 1000L / duration);
        }
        return -1;
    }

    /**
     * Records target as the pending seek, shows "position/duration" in the info label and in the
     * current-time label if present, and moves the seek bar to target*1000/duration. Exceptions
     * are caught and printed, so a zero duration stops at the seek bar step after the text is
     * already set.
     */
    protected void showSeekTime(int duration, long target) {
        seekPosition = target;
        try {
            int targetCurrent = (int) target;
            String current = formatTime(targetCurrent);
            String time = formatTime(duration);
            if (infoText != null) {
                infoText.setText(current + "/" + time);
            }
            if(currentTimeText != null){
                currentTimeText.setText(current);
            }
            long pos = target * 1000L / getDuration();
            seekBar.setProgress((int) pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the pending seekPosition to the core, then lets the subclass react through
     * onSeekCommitted.
     */
    protected void commitSeek() {
        core.getCurrentPosition();
        core.seekTo((int) seekPosition);
        onSeekCommitted();
    }

    /**
     * Milliseconds to "h:mm:ss" when at least an hour, else "mm:ss": 3725000 gives 1:02:05 and
     * 65000 gives 01:05. Fractions of a second are dropped.
     */
    protected String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to formatBuilder, so the builder is emptied before each call to
        // keep earlier strings out of the result.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Called after the seek target has been sent to the core.
     */
    protected abstract int onSeekCommitted();

    /**
     * Called on release after a seek gesture, before the core is paused.
     */
    protected abstract void onTouchEnded();

    /**
     * Called on every ACTION_DOWN, before the anchor point is set.
     */
    protected abstract void onTouchStarted();


    protected TextView extraText;
    protected TextView currentTimeText;
    protected SeekBar seekBar;
    /**
     * Screen size in pixels; 0 means not read yet, and the touch listener fills it in.
     */
    protected int screenHeight;
    protected int screenWidth;


}
