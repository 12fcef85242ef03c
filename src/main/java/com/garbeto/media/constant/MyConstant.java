package com.garbeto.media.constant;

public class MyConstant {
    /**
     * Temp folders of the media engine, appended to the storage root as they are.
     */
    public static final String VIDEO_PATH = "/garbeto/video";
    public static final String AUDIO_PATH = "/garbeto/audio";
    public static final String IMAGE_PATH = "/garbeto/image";
    /**
     * Free bytes below which there is not enough room to make a video.
     */
    public static final long LEFT_STORAGE_LIMIT = 100L * 1024 * 1024;
}
