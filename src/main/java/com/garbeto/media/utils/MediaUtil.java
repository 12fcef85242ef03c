/*
 * Static helpers for Android media work. They check the SDK level, open a MediaExtractor, select
 * the first audio track and build an AAC-LC encoder format from an AudioConfiguration. They also
 * copy a codec buffer's valid bytes into a BufferData of their own, so the copy stays usable after
 * the codec's buffer is handed back.
 */
package com.garbeto.media.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.shortvideo.data.BufferData;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaUtil {

    public static boolean isVerLessThan(int sdkInt) {
        return Build.VERSION.SDK_INT < sdkInt;
    }

    public static MediaExtractor createExtractor(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            // When the source cannot be opened, the extractor is released before the exception is
            // rethrown, so a failed call leaves no native extractor behind.
            extractor.release();
            throw e;
        }
        return extractor;
    }

    /**
     * Selects the first audio track and returns its index, or -1 when there is none.
     */
    public static int getAndSelectAudioTrackIndex(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * AAC at 64 kbit/s per channel, taking chunks of up to 8192 bytes.
     */
    public static AudioConfiguration createAudioEncodeConfiguration(int sampleRate, int channelCount) {
        // The bitrate scales with the channel count, so two channels give 128000 bit/s.
        return new AudioConfiguration(sampleRate, channelCount, 64000 * channelCount, 8192);
    }

    public static MediaFormat getAudioEncodeFormat(AudioConfiguration config) {
        MediaFormat format = MediaFormat.createAudioFormat(AudioConfiguration.MIME, config.sampleRate, config.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, config.maxInputSize);
        return format;
    }

    /**
     * Copies the bytes that info describes out of data, whose position and limit are left alone.
     * The copy starts at offset 0.
     */
    public static BufferData clone(ByteBuffer data, MediaCodec.BufferInfo info) {
        ByteBuffer source = data.duplicate();
        // The duplicate shares the bytes but has its own position and limit, so the caller's
        // buffer is not moved. With offset 16 and size 100, bytes 16 to 115 are copied.
        source.position(info.offset);
        source.limit(info.offset + info.size);
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        copy.put(source);
        // Flipping sets the position back to 0 and the limit to size, so the copy reads from its
        // start.
        copy.flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        return new BufferData(copy, copyInfo);
    }
}
