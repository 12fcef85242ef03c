/*
 * Converts and mixes raw PCM byte arrays whose samples are in the platform's native byte order.
 * convertPcm changes sample width first, then channel count; only 8-bit to 16-bit (and back) and
 * mono to stereo (and back) are handled, and any other pair returns the input array unchanged.
 * mixPcm sums two 16-bit streams with per-stream volume, clamping each result to the short range.
 */
package com.garbeto.media.shortvideo.audiomix;

import java.nio.ByteOrder;

/**
 * @description 音频格式转换
 */
public class AudioConverter {

    /**
     * @param pcm             数据
     * @param srcChannels     原声道
     * @param srcSampleBits   原位宽
     * @param toChannels      目标声道
     * @param toSampleBits    目标位宽
     * @return 转换后的数据
     */
    public static byte[] convertPcm(byte[] pcm, int srcChannels, int srcSampleBits, int toChannels, int toSampleBits) {
        // Bits become bytes per sample, so 16 gives 2; width is converted first so convertChannels
        // works at the target width.
        int srcWidth = srcSampleBits / 8;
        int toWidth = toSampleBits / 8;

        byte[] tempPcm = convertWidth(srcWidth, toWidth, pcm, pcm.length);

        return convertChannels(srcChannels, toChannels, toWidth, tempPcm, tempPcm.length);
    }

    /**
     * 位宽转换
     */
    private static byte[] convertWidth(int srcWidth, int toWidth, byte[] pcm, int pcmLen) {
        if (srcWidth == toWidth) {
            return pcm;
        }
        switch (srcWidth) {
            case 1:
                if (toWidth == 2) {
                    byte[] newPcm = new byte[pcmLen * 2];
                    for (int index = 0; index < pcmLen; index++) {
                        byte[] tempBytes = shortToBytes((short) (pcm[index] * 256), isBigEndian());
                        newPcm[2 * index] = tempBytes[0];
                        newPcm[2 * index + 1] = tempBytes[1];
                    }
                    return newPcm;
                }
                break;
            case 2:
                if (toWidth == 1) {
                    int newLen = pcmLen / 2;
                    byte[] newPcm = new byte[newLen];
                    for (int index = 0; index < newLen; index++) {
                        newPcm[index] = (byte) (bytesToShort(pcm[index * 2], pcm[index * 2 + 1], isBigEndian()) / 256);
                    }
                    return newPcm;
                }
                break;
        }
        return pcm;
    }

    /**
     * 声道转换
     */
    private static byte[] convertChannels(int srcChannels, int toChannels, int width, byte[] pcm, int pcmLen) {
        if (srcChannels == toChannels) {
            return pcm;
        }
        //只有 8 位和 16 位单双声道之间互转
        switch (width) {
            case 1:
            case 2:
                switch (srcChannels) {
                    case 1:
                        if (toChannels == 2) {
                            int newLength = pcmLen * 2;
                            byte[] newPcm = new byte[newLength];
                            switch (width) {
                                case 1:
                                    for (int index = 0; index < pcmLen; index++) {
                                        byte v = pcm[index];
                                        newPcm[2 * index] = v;
                                        newPcm[2 * index + 1] = v;
                                    }
                                    break;
                                case 2:
                                    // Steps two bytes per source sample and writes it twice: bytes
                                    // a,b,c,d become a,b,a,b,c,d,c,d.
                                    for (int index = 0; index < pcmLen; index += 2) {
                                        byte v1 = pcm[index];
                                        byte v2 = pcm[index + 1];
                                        newPcm[2 * index] = v1;
                                        newPcm[2 * index + 1] = v2;
                                        newPcm[2 * index + 2] = v1;
                                        newPcm[2 * index + 3] = v2;
                                    }
                                    break;
                            }
                            return newPcm;
                        }
                        break;
                    case 2:
                        if (toChannels == 1) {
                            int newLength = pcmLen / 2;
                            byte[] newPcm = new byte[newLength];
                            switch (width) {
                                case 1:
                                    for (int index = 0; index < newLength; index++) {
                                        // The pair is summed as shorts before halving, so two 100s
                                        // give 100 instead of overflowing a byte.
                                        byte avg = (byte) ((short) ((short) pcm[2 * index] + (short) pcm[2 * index + 1]) >> 1);
                                        newPcm[index] = avg;
                                    }
                                    break;
                                case 2:
                                    // Each step reads one 4-byte stereo frame at 2*index and
                                    // writes its 2-byte mono average at index; the output is half
                                    // the input length.
                                    for (int index = 0; index < newLength; index += 2) {
                                        byte[] avg = averageSamples(pcm[2 * index], pcm[2 * index + 1], pcm[2 * index + 2], pcm[2 * index + 3], isBigEndian());
                                        newPcm[index] = avg[0];
                                        newPcm[index + 1] = avg[1];
                                    }
                                    break;
                            }
                            return newPcm;
                        }
                        break;
                }
                break;
        }
        return pcm;
    }

    /**
     * short到字节数组的转换.
     */
    public static byte[] shortToBytes(short n, boolean isBigEndian) {
        byte[] b = new byte[2];
        if (isBigEndian) {
            b[1] = (byte) (n & 0xff);
            b[0] = (byte) ((n >> 8) & 0xff);
        } else {
            b[0] = (byte) (n & 0xff);
            b[1] = (byte) ((n >> 8) & 0xff);
        }
        return b;
    }

    /**
     * 求两个16位采样的均值
     */
    private static byte[] averageSamples(byte b1, byte b2, byte b3, byte b4, boolean isBigEndian) {
        short e = bytesToShort(b1, b2, isBigEndian);
        short f = bytesToShort(b3, b4, isBigEndian);
        e = (short) (e / 2 + f / 2);
        return shortToBytes(e, isBigEndian);
    }

    /**
     * Every sample packing and unpacking here follows the device's native byte order.
     */
    private static boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    /**
     * Weighted sum of two 16-bit samples, clamped: 20000 and 20000 at volume 1.0 give 40000,
     * returned as 32767.
     */
    private static short mixSample(byte a1, byte a2, byte b1, byte b2, float aVolume, float bVolume, boolean isBigEndian) {
        int s = (int) (aVolume * bytesToShort(a1, a2, isBigEndian) + bVolume * bytesToShort(b1, b2, isBigEndian));
        if (s > 32767) {
            return 32767;
        } else if (s < -32768) {
            return -32768;
        } else {
            return (short) s;
        }
    }

    /**
     * 混音
     */
    static public byte[] mixPcm(byte[] pcm1, byte[] pcm2, int len1, int len2, float aVolume, float bVolume) {
        int minLen = Math.min(len1, len2);
        int maxLen = Math.max(len1, len2);

        int loopLen = minLen / 2;

        byte[] pcm3 = new byte[maxLen];
        int index = 0;
        for (; index < loopLen; index++) {
            byte[] buf = shortToBytes(mixSample(pcm1[2 * index], pcm1[2 * index + 1], pcm2[2 * index], pcm2[2 * index + 1], aVolume, bVolume, isBigEndian()), isBigEndian());
            pcm3[2 * index] = buf[0];
            pcm3[2 * index + 1] = buf[1];
        }
        if (len1 != len2) {
            index = 2 * index;
            if (len1 > len2) {
                for (; index < maxLen; index++) {
                    pcm3[index] = pcm1[index];
                }
            } else {
                for (; index < maxLen; index++) {
                    pcm3[index] = pcm2[index];
                }
            }
        }
        return pcm3;
    }

    /**
     * 两个字节到short的转换.
     */
    private static short bytesToShort(byte b1, byte b2, boolean isBigEndian) {
        return isBigEndian ? (short) (((short) ((b1 & 0xff | 0) << 8)) | b2 & 0xff) : (short) (b1 & 0xff | ((short) ((b2 & 0xff | 0) << 8)));
    }
}
