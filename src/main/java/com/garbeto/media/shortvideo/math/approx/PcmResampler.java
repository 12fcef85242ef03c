package com.garbeto.media.shortvideo.math.approx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Converts interleaved little-endian PCM from one sample rate to another with a Kaiser-windowed
 * sinc filter, whose window comes from BesselApproximation. The whole conversion runs in the
 * constructor; the streams are left open.
 */
public class PcmResampler {
    /**
     * Input samples used on each side of an output sample.
     */
    private static final int HALF_TAPS = 16;
    /**
     * Filter table steps per input sample.
     */
    private static final int PHASES = 256;
    /**
     * Kaiser window shape, for about 90 dB of stopband attenuation.
     */
    private static final double KAISER_BETA = 9.0;

    /**
     * @param srcSampleBytes 1 (signed 8-bit) or 2 (16-bit) bytes per input sample
     * @param dstSampleBytes 1 or 2 bytes per output sample
     * @param maxInputBytes  input beyond this many bytes is not read
     * @param attenuationDb  output level lowered by this many dB
     * @param dither         triangular noise of this many output steps added before rounding
     * @param clip           true clamps samples outside the output range, false lets them wrap
     */
    public PcmResampler(InputStream in, OutputStream out, int srcRate, int dstRate,
                        int srcSampleBytes, int dstSampleBytes, int channels,
                        int maxInputBytes, double attenuationDb, int dither, boolean clip) throws IOException {
        float[] samples = read(in, srcSampleBytes, channels, maxInputBytes);
        int frames = samples.length / channels;
        long outFrames = (long) frames * dstRate / srcRate;
        double step = (double) srcRate / dstRate;
        // Below the lower rate's Nyquist frequency, with a little room for the transition band.
        double cutoff = Math.min(1.0, (double) dstRate / srcRate) * 0.97;
        float[] table = buildTable(cutoff);
        double scale = Math.pow(10, -attenuationDb / 20) * (dstSampleBytes == 1 ? 128 : 32768);
        Random random = new Random();
        byte[] chunk = new byte[4096 * channels * dstSampleBytes];
        int pos = 0;
        for (long n = 0; n < outFrames; n++) {
            double t = n * step;
            int center = (int) t;
            double frac = t - center;
            for (int c = 0; c < channels; c++) {
                double acc = 0;
                for (int k = 1 - HALF_TAPS; k <= HALF_TAPS; k++) {
                    int i = center + k;
                    if (i >= 0 && i < frames) {
                        acc += samples[i * channels + c] * tap(table, Math.abs(k - frac));
                    }
                }
                double value = acc * scale;
                if (dither > 0) {
                    value += dither * (random.nextDouble() - random.nextDouble());
                }
                long sample = Math.round(value);
                if (clip) {
                    long max = dstSampleBytes == 1 ? 127 : 32767;
                    sample = Math.max(-max - 1, Math.min(max, sample));
                }
                chunk[pos++] = (byte) sample;
                if (dstSampleBytes == 2) {
                    chunk[pos++] = (byte) (sample >> 8);
                }
            }
            if (pos == chunk.length) {
                out.write(chunk, 0, pos);
                pos = 0;
            }
        }
        if (pos > 0) {
            out.write(chunk, 0, pos);
        }
    }

    /**
     * Reads whole frames, scaled to -1..1.
     */
    private static float[] read(InputStream in, int sampleBytes, int channels, int maxBytes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int total = 0;
        int n;
        while (total < maxBytes && (n = in.read(buffer, 0, Math.min(buffer.length, maxBytes - total))) != -1) {
            bytes.write(buffer, 0, n);
            total += n;
        }
        byte[] data = bytes.toByteArray();
        int count = data.length / (sampleBytes * channels) * channels;
        float[] samples = new float[count];
        for (int i = 0; i < count; i++) {
            samples[i] = sampleBytes == 1 ? data[i] / 128f
                    : (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8)) / 32768f;
        }
        return samples;
    }

    /**
     * The filter for distances 0 to HALF_TAPS input samples, PHASES steps per sample.
     */
    private static float[] buildTable(double cutoff) {
        float[] table = new float[HALF_TAPS * PHASES + 2];
        double norm = BesselApproximation.evaluate(KAISER_BETA);
        for (int i = 0; i < table.length; i++) {
            double x = (double) i / PHASES;
            double r = x / HALF_TAPS;
            if (r >= 1) {
                continue;
            }
            double sinc = x == 0 ? 1 : Math.sin(Math.PI * cutoff * x) / (Math.PI * cutoff * x);
            double window = BesselApproximation.evaluate(KAISER_BETA * Math.sqrt(1 - r * r)) / norm;
            table[i] = (float) (cutoff * sinc * window);
        }
        return table;
    }

    private static double tap(float[] table, double distance) {
        double index = distance * PHASES;
        int i = (int) index;
        if (i + 1 >= table.length) {
            return 0;
        }
        double f = index - i;
        return table[i] * (1 - f) + table[i + 1] * f;
    }
}
