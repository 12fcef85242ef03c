/*
 * Chooses the input color format for an H.264 encoder: the first encoder in MediaCodecList order
 * that lists video/avc, then the first of its color formats that is YUV420 semi-planar or YUV420
 * planar. Formats with known names are logged during the scan. getAvcColorFormat throws
 * RuntimeException when no encoder or no accepted format is found, with 0 as the internal
 * not-found value.
 */
package com.garbeto.media.codec;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.nier.FormattedLogger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoCodecUtils {
    /**
     * 获取视频编码color format
     */
    public static int getAvcColorFormat() {
        // Both failures surface as RuntimeException, never as a return value.
        MediaCodecInfo mediaCodecInfo = findEncoder("video/avc");
        if (mediaCodecInfo == null) {
            throw new RuntimeException("not support mime type:video/avc");
        }
        int colorFormat = selectColorFormat(mediaCodecInfo, "video/avc");
        if (colorFormat == 0) {
            throw new RuntimeException("not support format");
        }
        return colorFormat;
    }

    /**
     * 获取编码器
     */
    private static MediaCodecInfo findEncoder(String mimeType) {
        //编码器数目
        int numCodecs = MediaCodecList.getCodecCount();
        // Stops at the first match, compared ignoring case, so later encoders for the same type
        // are never checked.
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            //判断是否为编码器
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * 获取颜色格式
     */
    private static int selectColorFormat(MediaCodecInfo mediaCodecInfo, String mimeType) {
        // The codec's own ordering decides the result. Example: colorFormats Surface,
        // YUV420Flexible, YUV420SemiPlanar log the first two names and return YUV420SemiPlanar;
        // Flexible is not accepted.
        MediaCodecInfo.CodecCapabilities capabilitiesForType = mediaCodecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilitiesForType.colorFormats.length; i++) {
            int colorFormat = capabilitiesForType.colorFormats[i];
            logColorFormat(colorFormat);
            if (isSupportedColorFormat(colorFormat)) {
                return colorFormat;
            }
        }
        FormattedLogger.logError("VideoMediaCodec", "couldn't find a good color format for " + mediaCodecInfo.getName() + " / " + mimeType);
        return 0;
    }

    /**
     * Only logs; the two formats isSupportedColorFormat accepts are not among those named, and
     * unlisted values pass silently.
     */
    private static void logColorFormat(int colorFormat) {
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
            Log.i("jdoe-test", "COLOR_TI_FormatYUV420PackedSemiPlanar");
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
            Log.i("jdoe-test", "COLOR_FormatSurface");
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888) {
            Log.i("jdoe-test", "COLOR_Format32bitABGR8888");
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
            Log.i("jdoe-test", "COLOR_FormatYUV420Flexible");
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Flexible) {
            Log.i("jdoe-test", "COLOR_FormatYUV422Flexible");
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Flexible) {
            Log.i("jdoe-test", "COLOR_FormatYUV444Flexible");
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBFlexible) {
            Log.i("jdoe-test", "COLOR_FormatRGBFlexible");
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBAFlexible) {
            Log.i("jdoe-test", "COLOR_FormatRGBAFlexible");
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar) {
            Log.i("jdoe-test", "COLOR_QCOM_FormatYUV420SemiPlanar");
        }
    }
    /**
     * 当前设备视频编码是否支持该颜色格式
     */
    private static boolean isSupportedColorFormat(int colorFormat) {

        // These two constants are the only ones accepted.
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) return true;

        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) return true;

        return false;
    }
}
