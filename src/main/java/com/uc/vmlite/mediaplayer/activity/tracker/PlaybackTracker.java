/*
 * Gathers details of the video being played and measures how the session goes. loadIntent must run
 * first. It reads the video type from the launch intent and creates the stats record. For
 * externally opened videos it also works out the url and display name. Player callbacks add up
 * played time between the start, seek and end positions. They split buffering into manual (near a
 * seek target) and automatic, and on end or completion they pass the totals to the stats record.
 * An error or completion finishes the hosting activity; after an error the record is dropped, so
 * nothing more is reported.
 */
package com.uc.vmlite.mediaplayer.activity.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.mediaplayer.activity.controller.PositionProvider;
import com.uc.vmlite.mediaplayer.activity.playback.stats.PlaybackStats;
import com.uc.vmlite.mediaplayer.net.VideoUtil;
import com.uc.vmlite.utils.LogUtils.Logger;
import com.uc.vmlite.utils.ToastUtils;

import java.net.URLDecoder;

public class PlaybackTracker implements PlaybackListener {
    private static final String TAG = "a";

    private Context context;

    /**
     * Gives the live playback position; it is compared directly with seek targets given in
     * milliseconds.
     */
    private PositionProvider positionSource;

    private String url;
    private String displayName;
    private int savedPosition;
    private String source;
    private int videoType = 0;

    /**
     * startPosition marks where the segment now being counted began; playedTime sums the absolute
     * lengths of closed segments.
     */
    private long startPosition;
    private long playedTime;
    private long bufferStartTime = 0;
    /**
     * -1 means no seek target is pending for buffering classification.
     */
    private long lastSeekPosition = -1;
    private long manualBufferTime;
    private long manualBufferCount;
    private long autoBufferTime;
    private long autoBufferCount;
    private PlaybackStats sessionStats;
    /**
     * 1 while the current buffering was classed as manual, otherwise 0.
     */
    private int manualBuffering = 0;

    public PlaybackTracker(Context context, PositionProvider positionProvider) {
        this.context = context;
        this.positionSource = positionProvider;
    }

    public void loadIntent(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");
        // context must be the hosting Activity; the cast fails otherwise.
        Intent intent = ((Activity) context).getIntent();

        videoType = intent.getIntExtra("videoType", 0);
        // A stats record is created for every type, but only type 6 fills in url, source and
        // display name; for other types they stay null.
        sessionStats = new PlaybackStats(videoType);

        // type 6: video opened from an external intent
        if (videoType == 6) {
            Uri uri = intent.getData();
            // Without a data URI nothing can play: a toast is shown, the activity finishes, and
            // url, source and name stay unset.
            if (uri == null) {
                ToastUtils.showLongRes(R.string.player_play_error);
                if (context != null) {
                    ((Activity) context).finish();
                }
                return;
            }
            String urlString = uri.toString();
            try {
                // Percent escapes are decoded, for example %20 becomes a space; if decoding
                // throws, the raw string is kept.
                String url = URLDecoder.decode(urlString);
                this.url = url;
            } catch (Exception e) {
                this.url = urlString;
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            }

            this.source = "external";
            displayName = intent.getStringExtra("displayName");

            // Name fallback order: the intent extra, then the file name for file or scheme-less
            // URIs or the last path segment for others, then the url itself.
            if (TextUtils.isEmpty(displayName)) {
                if (uri.getScheme() == null || uri.getScheme().equals("file")) {
                    displayName = VideoUtil.getFileName(uri.toString());
                }
                else {
                    displayName = uri.getLastPathSegment();
                }

                if (TextUtils.isEmpty(displayName)) {
                    // url here is the field set above, because the decoded local exists only
                    // inside the try block.
                    displayName = url;
                }
            }

            try {
                // Decodes any percent escapes left in whichever name was chosen.
                displayName = Uri.decode(displayName);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            }

            sessionStats.setUrl(url);
        }
    }

    @Override
	public void onPrepare() {

	}

	@Override
	public void onRelease() {

	}

	@Override
    public void onPlayEnd(int endType) {
        if (sessionStats != null && positionSource != null) {
            // Closes the current segment at the live position and restarts counting there, so a
            // later call does not count it twice; for example, start 10000 and now 25000 adds
            // 15000.
            long endPosition = positionSource.getPosition();
            playedTime += Math.abs(endPosition - startPosition);
            startPosition = endPosition;
            sessionStats.end(endPosition, endPosition, endType, playedTime, autoBufferTime, autoBufferCount, manualBufferTime, manualBufferCount);
        }
    }

    @Override
    public void onStart() {
       if (sessionStats != null) {
            sessionStats.success(0);
        }
        // A nonzero saved position is where playback resumes, so it starts the first segment;
        // otherwise the live position does.
        if (savedPosition != 0) {
            startPosition = savedPosition;
        }else if (positionSource != null) {
            startPosition = positionSource.getPosition();
        }
        playedTime = 0;
    }

    @Override
    public boolean onError(int what, int extra) {
        // With no stats record, because none was loaded or an earlier error dropped it, the error
        // is left unhandled and false is returned.
        if (sessionStats == null) {
            return false;
        }
        String errString = "what=" + what + ",extra=" + extra;
        sessionStats.fail(errString);
        // Clearing the record makes later callbacks skip reporting and makes a second error return
        // false.
        sessionStats = null;
        ToastUtils.showLongRes(R.string.player_video_cant_play);
        if (context != null) {
            ((Activity) context).finish();
        }
        return true;
    }

    @Override
    public void onComplete(long position) {
        if (sessionStats != null) {
            // End type 3 is sent with both the reported and the live position; the activity then
            // finishes even when no stats exist.
            long endPosition = positionSource.getPosition();
            playedTime += Math.abs(endPosition - startPosition);
            sessionStats.end(position, endPosition, 3, playedTime, autoBufferTime, autoBufferCount, manualBufferTime, manualBufferCount);
        }
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onSeek(int msec, boolean enter, boolean fake) {
        lastSeekPosition = msec;
        // A fake seek closes no segment, while a real one adds the time played up to now; for
        // example, start 10000 and a seek at 30000 to 60000 adds 20000 and sets the start to
        // 60000.
        if (positionSource !=null && !fake) {
            long endPosition = positionSource.getPosition();
            playedTime += Math.abs(endPosition - startPosition);
        }
        startPosition = msec;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public int getStatus() {
        // Status is not tracked; -1 is always returned.
        return -1;
    }

    public String getSource() {
        return source;
    }

    @Override
    public void setCoreType(int coreType) {
        if (sessionStats != null) {
            sessionStats.setCoreType(coreType);
        }
    }

    public int getVideoType() {
        return videoType;
    }

    @Override
    public void setSavedPosition(int time) {
        // Read by onStart to pick the first segment's start and by saveState.
        this.savedPosition = time;
   	
    }

    @Override
    public void onSeekStart() {
        if (sessionStats != null) {
            // Seek start and seek end both call start on the stats record.
            sessionStats.start();
        }
    }

    @Override
    public void onSeekEnd() {
        if (sessionStats != null) {
            sessionStats.start();
        }
    }

    @Override
    public void onBufferingStart() {
        bufferStartTime = System.currentTimeMillis();
        if (positionSource != null) {
            // Manual means within 5000 of the last seek target: target 60000 with position 62000
            // is manual, and 70000 is automatic. Without a position source neither count changes,
            // and the flag keeps its last value.
            long position = positionSource.getPosition();
            // buffering after a seek counts as manual, otherwise as automatic
            if (lastSeekPosition != -1 && (lastSeekPosition - 5000 <= position && position <= lastSeekPosition + 5000)) {
                manualBufferCount++;
                manualBuffering = 1;
                Logger.debug(TAG, "onBufferingStart num_manu = " + manualBufferCount);   
            } else {
                autoBufferCount++;
                manualBuffering = 0;
                Logger.debug(TAG, "onBufferingStart num_auto = " + autoBufferCount);
            }   
        }
    }

    @Override
    public void onBufferingEnd() {
        long bufferEndTime = System.currentTimeMillis();
        // Wall-clock milliseconds since the last buffering start, added to whichever total the
        // flag selects.
        long span = bufferEndTime - bufferStartTime;
        if (manualBuffering == 0) {
            autoBufferTime += span;
            Logger.debug(TAG, "onBufferingEnd tm_auto = " + autoBufferTime);
        } else {
            manualBufferTime += span;
            Logger.debug(TAG, "onBufferingEnd tm_manu = " + manualBufferTime);
        }
        // Clearing the target makes later buffering count as automatic until the next seek.
        lastSeekPosition = -1;
    }

	public void saveState(Bundle outState) {
        // Stores the last position given to setSavedPosition under the key msec.
        outState.putInt("msec", savedPosition);
	}

    public PlaybackListener asListener(){
        // Hands the tracker to the presenter as its PlaybackListener.
        return this;
    }
}
