package com.garbeto.media.configuration;

/**
 * What an AAC audio encoder is set up with.
 */
public class AudioConfiguration {
    public static final String MIME = "audio/mp4a-latm";

    public final int sampleRate;
    public final int channelCount;
    public final int bitrate;
    /**
     * Largest input chunk in bytes; callers slice their PCM to it.
     */
    public final int maxInputSize;

    public AudioConfiguration(int sampleRate, int channelCount, int bitrate, int maxInputSize) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
    }
}
