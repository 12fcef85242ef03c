package com.uc.vmlite.utils.blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap: it is scaled to the given size, then blurred with three passes of a box blur of
 * the given radius in each direction, which comes close to a Gaussian blur. The source is not
 * changed.
 */
public class StackBlur {

    public static Bitmap blur(Bitmap source, int radius, int width, int height) {
        if (source == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** One box blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            long a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[start + clamp(i, length) * step];
                a += p >>> 24; red += (p >> 16) & 0xFF; green += (p >> 8) & 0xFF; blue += p & 0xFF;
            }
            int span = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = (int) (a / span) << 24 | (int) (red / span) << 16
                        | (int) (green / span) << 8 | (int) (blue / span);
                int out = src[start + clamp(i - r, length) * step];
                int in = src[start + clamp(i + r + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                green += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                blue += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
