/*
 * Creates MediaCodecWrapper instances, none of them started. Audio and video encoders come back
 * configured for encoding with no surface, createSurfaceDecoder configures its decoder to render
 * to the given surface, and createEncoderByType and createDecoder return unconfigured codecs that
 * the caller must configure.
 */
package com.garbeto.media.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.utils.MediaUtil;

import java.io.IOException;

/**
 * 系统硬编辅助类
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaCodecFactory {

    public static MediaCodecWrapper createAudioEncoder(AudioConfiguration audioConfig) throws IOException {
        return createAudioEncoder(audioConfig, null);
    }

    /**
     * The codec's MIME type and every setting come from the format MediaUtil builds from
     * audioConfig.
     */
    public static MediaCodecWrapper createAudioEncoder(AudioConfiguration audioConfig, MediaFormat mediaFormat) throws IOException {
        MediaFormat format = MediaUtil.getAudioEncodeFormat(audioConfig);
        String encodeMimeType = format.getString(MediaFormat.KEY_MIME);
        MediaCodec codec = MediaCodec.createEncoderByType(encodeMimeType);
        MediaCodecWrapper wrapper = new MediaCodecWrapper(codec, true);
        wrapper.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return wrapper;
    }

    public static MediaCodecWrapper createVideoEncoder(MediaFormat format) throws IOException {
        // The type is fixed to H.264; format supplies the rest.
        MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
        MediaCodecWrapper wrapper = new MediaCodecWrapper(codec, true);
        wrapper.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return wrapper;
    }

    public static MediaCodecWrapper createEncoderByType(String mimeType) throws IOException {
        MediaCodec codec = MediaCodec.createEncoderByType(mimeType);
        return new MediaCodecWrapper(codec, true);
    }

    public static MediaCodecWrapper createDecoder(MediaFormat format) throws IOException {
        // The decoder type follows the format's KEY_MIME.
        String mime = format.getString(MediaFormat.KEY_MIME);
        return new MediaCodecWrapper(MediaCodec.createDecoderByType(mime), false);
    }

    public static MediaCodecWrapper createSurfaceDecoder(MediaFormat format, Surface surface) throws IOException {
        MediaCodecWrapper decoder = createDecoder(format);
        decoder.configure(format, surface, null, 0);
        return decoder;
    }
}
