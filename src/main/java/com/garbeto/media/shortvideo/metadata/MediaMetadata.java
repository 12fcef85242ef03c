/*
 * Reads a media file's width, height, duration, bitrate, rotation and audio/video presence once,
 * in the constructor, through Android's MediaMetadataRetriever. It keeps them as plain fields for
 * the getters and toString. Any value the file lacks, or that cannot be read, stays at its default
 * of 0, false or null.
 */
package com.garbeto.media.shortvideo.metadata;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.common.io.StreamCloser;

import java.io.File;

public class MediaMetadata {
    private int width;
    private int height;

    private int bitrate;

    private long duration;

    /**
     * Raw has-audio text as the retriever returned it; null when the key is absent or extraction
     * stopped before reaching it.
     */
    private String hasAudioValue;

    /**
     * Rotation in degrees; stays 0 below API 17, where the key is not queried.
     */
    private int degree;

    /**
     * A null or empty path, or one naming no existing file, returns before any retriever is
     * created, so every field keeps its default.
     */
    public MediaMetadata(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        MediaMetadataRetriever retriever = null;
        // Keys are read one after another, and an exception at any step ends the sequence. One
        // example is Integer.valueOf on non-numeric text. Fields read before the failure keep
        // their values, and later ones stay at their defaults.
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String val;
            val = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(val)) {
                width = Integer.valueOf(val);
            }
            val = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(val)) {
                height = Integer.valueOf(val);
            }
            val = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(val)) {
                // Duration is in milliseconds, per the retriever's key contract.
                duration = Long.valueOf(val);
            }
            val = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (!TextUtils.isEmpty(val)) {
                bitrate = Integer.valueOf(val);
            }

            val = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if(!TextUtils.isEmpty(val)) {
                // Only the exact text "yes" gives true; any other non-empty text gives false.
                hasVideo = val.equals("yes");
            }

            hasAudioValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            if (!TextUtils.isEmpty(hasAudioValue)) {
                hasAudio = hasAudioValue.equals("yes");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (!TextUtils.isEmpty(val)) {
                    degree = Integer.valueOf(val);
                }
            }

        } catch (Exception e) {
            FormattedLogger.logError("Unable to get media info from %s, info:%s", new Object[]{path, e.getMessage()});
            e.printStackTrace();
        } finally {
            // Runs after success and after failure alike, so the retriever is handed over in every
            // case, including while it is still null because its constructor threw.
            StreamCloser.release(retriever);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public int getDegree() {
        return degree;
    }

    private boolean hasVideo;

    private boolean hasAudio;

    @Override
    public String toString() {
        return "MediaMetadata{" +
                "width=" + width +
                ", height=" + height +
                ", degree=" + degree +
                ", bitrate=" + bitrate +
                ", duration=" + duration +
                ", hasVideo=" + hasVideo +
                ", hasAudio=" + hasAudio +
                '}';
    }
}
