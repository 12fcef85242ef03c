/*
 * Loads a picture from a content uri on a worker thread, decodes it with a sample size based on
 * the screen size, turns it upright from its EXIF orientation and hands it to the crop callback
 * through AppContext.post. Later it cuts a rectangle out of that same bitmap, scales the cut to
 * the target size and writes it to the output uri in the chosen format. Target width and height
 * should be set before loadSource, because fitBitmapToTarget shrinks them to fit the decoded
 * bitmap while keeping their ratio, and compressAndWrite scales to those fitted sizes. The
 * callback must also be set first, since loadSource decodes nothing without one. The loaded bitmap
 * field is shared by the load and crop steps and is freed by release.
 */
package com.uc.vmlite.mv.edit.crop;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.uc.vmlite.utils.BitmapUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.elverix.base.app.AppContext;
import com.elverix.base.log.Logger;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.thread.TimedRunnable;
import com.elverix.base.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureCropModel {

    private Uri sourceUri;
    private Uri cropUri;
    private Bitmap bitmap;
    private String format;
    private CropCallback callback;
    /**
     * Requested output size in pixels; once a bitmap loads, fitBitmapToTarget overwrites both, so
     * from then on they hold the fitted size.
     */
    private int targetWidth, targetHeight;

    PictureCropModel(String format) {
        this.format = format;
    }

    void setTargetWidth(int width) {
        this.targetWidth = width;
    }

    void setTargetHeight(int height) {
        this.targetHeight = height;
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    /**
     * A null uri is ignored and the same uri as last time is not decoded again; the uri is stored
     * before the callback check, so a call made with no callback set is not repeated for that uri.
     */
    void loadSource(Uri sourceUri) {
        if (sourceUri == null) {
            return;
        }
        if (!sourceUri.equals(this.sourceUri)) {
            this.sourceUri = sourceUri;
            if (callback != null) {
                decodeAsync(sourceUri, new BitmapCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // The field is set even when decoding gave null, but the callback only
                        // hears of a real bitmap.
                        PictureCropModel.this.bitmap = bitmap;
                        if (PictureCropModel.this.bitmap != null) {
                            // 根据原图尺寸调整目标bitmap尺寸
                            fitBitmapToTarget(PictureCropModel.this.bitmap);
                            callback.onBitmapReady(PictureCropModel.this.bitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps the target ratio, capping width by the bitmap width and then height by the bitmap
     * height: target 800x400 with a 600x500 bitmap gives 600x300, while a 1000x300 bitmap gives
     * width 800 and height 400, which is too tall, so the target becomes 600x300 from the height.
     */
    private void fitBitmapToTarget(Bitmap bitmap) {
        float expectRatio = 1.0f * targetWidth / targetHeight;
        int fitTargetWidth = Math.min(targetWidth, bitmap.getWidth());
        int fitTargetHeight = (int) (fitTargetWidth / expectRatio);
        if (fitTargetHeight > bitmap.getHeight()) {
            targetHeight = bitmap.getHeight();
            targetWidth = (int) (bitmap.getHeight() * expectRatio);
        } else {
            targetHeight = fitTargetHeight;
            targetWidth = fitTargetWidth;
        }
    }

    void setOutputUri(Uri cropUri) {
        this.cropUri = cropUri;
    }

    /**
     * bound is the frame the bitmap is shown in and cropRect the selection, measured from the
     * top-left of that frame; onSaveResult is called directly on the worker thread.
     */
    void cropBitmap(final RectF bound, final RectF cropRect) {
        ThreadUtils.execute(() -> {
            final boolean success = compressAndWrite(bitmap, bound, cropRect, cropUri, format);
            if (callback != null) {
                callback.onSaveResult(success);
            }
        }, "PictureCropModel:cropBitmap()");
    }

    private void decodeAsync(final Uri bitmapUri, final BitmapCallback loadCallback) {
        ThreadUtils.execute(new TimedRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception is only printed and nothing is posted, so onLoaded is not
                    // called in that case.
                    final Bitmap bitmap = BitmapUtils.scaleDownBitmap(decodeBitmap(bitmapUri));
                    AppContext.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadCallback != null) {
                                loadCallback.onLoaded(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "generate bitmap"));
    }

    /**
     * The stream is opened twice: the first pass with inJustDecodeBounds only reads the size
     * without allocating pixels and uses up the stream, the second decodes with the computed
     * sample size. Returns null when the first pass finds no size, such as for data that is not an
     * image.
     */
    private Bitmap decodeBitmap(Uri uri) throws IOException {
        Bitmap originBitmap;
        Context context = AppContext.getContext();
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        int max_width = DensityUtils.getScreenWidth(context);
        int max_height = DensityUtils.getScreenHeight(context);
        BitmapFactory.Options optsPicSize = new BitmapFactory.Options();
        // RGB_565 takes two bytes per pixel instead of four but drops alpha.
        optsPicSize.inPreferredConfig = Bitmap.Config.RGB_565;
        optsPicSize.inJustDecodeBounds = true;
        optsPicSize.inDither = true;
        BitmapFactory.decodeStream(inputStream, null, optsPicSize);
        inputStream.close();
        if (optsPicSize.outWidth > 0 && optsPicSize.outHeight > 0) {
            optsPicSize.inSampleSize = calculateSampleSize(max_width, max_height, optsPicSize.outWidth,
                    optsPicSize.outHeight);
            optsPicSize.inJustDecodeBounds = false;
            inputStream = context.getContentResolver().openInputStream(uri);
            originBitmap = BitmapFactory.decodeStream(inputStream, null, optsPicSize);
            inputStream.close();
            return applyExifRotation(originBitmap, uri);
        }
        return null;
    }

    /**
     * Frees the loaded bitmap's pixels; the field still points at it, so cropBitmap must not run
     * after this.
     */
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // doubles the sample size while both sides are still larger than the maximum
    private int calculateSampleSize(final int MAX_WIDTH, final int MAX_HEIGHT, int srcWidth, int srcHeight) {
        int sampleSize = 1;
        // With a 1080x1920 screen and a 4000x3000 photo: 3000 > 1920 and 4000 > 1080 gives 2, then
        // 1500 is not above 1920, so 2 is returned; width is always checked against the screen
        // width and height against the screen height.
        while (srcHeight / sampleSize > MAX_HEIGHT && srcWidth / sampleSize > MAX_WIDTH) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private boolean compressAndWrite(Bitmap sourceBitmap, RectF bound, RectF cropRect, Uri target, String format) {
        boolean result = false;
        Bitmap resultBitmap = null;
        Bitmap bitmap = null;
        OutputStream outputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // Maps the selection from view coordinates to bitmap pixels by the width ratio: a 1000
            // wide bitmap shown 500 wide gives scale 2, so cropRect (50,100,250,300) becomes left
            // 100, top 200, 400x400; a 600x600 target then scales that cut by 1.5 on each axis.
            float scale = 1.0f * sourceBitmap.getWidth() / bound.width();
            int left = (int) (cropRect.left * scale);
            int top = (int) (cropRect.top * scale);
            int width = (int) (cropRect.width() * scale);
            int height = (int) (cropRect.height() * scale);
            bitmap = Bitmap.createBitmap(sourceBitmap, left, top, width, height);
            Matrix matrix = new Matrix();
            float scaleW = 1.0f * targetWidth / bitmap.getWidth();
            float scaleH = 1.0f * targetHeight / bitmap.getHeight();
            matrix.postScale(scaleW, scaleH);
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            // Without a target the cut is still made, but nothing is written and the result stays
            // false.
            if (target != null && !target.equals("")) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                // The whole image is compressed into memory first and then written to the resolver
                // stream in one call.
                resultBitmap.compress(getCompressFormat(format), 90, byteArrayOutputStream);
                outputStream = AppContext.getContext().getContentResolver().openOutputStream(target);
                if (outputStream != null) {
                    outputStream.write(byteArrayOutputStream.toByteArray());
                    outputStream.flush();
                }
                result = true;
            }
        } catch (Throwable e) {
            Logger.logErrorWithThrowable("PictureCropModel", "compress and write bitmap error", e);
            result = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // createBitmap can return its source unchanged when nothing is cut or scaled, so these
            // checks keep the loaded bitmap from being recycled along with the intermediates.
            if (resultBitmap != null && resultBitmap != sourceBitmap) {
                resultBitmap.recycle();
            }
            if (bitmap != null && bitmap != sourceBitmap) {
                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * Empty or unknown formats fall back to JPEG; the match is case-sensitive, so "PNG" also gives
     * JPEG.
     */
    private static Bitmap.CompressFormat getCompressFormat(String format) {
        if (CommonUtils.isEmpty(format)) {
            return Bitmap.CompressFormat.JPEG;
        }
        switch (format) {
            case "png":
                return Bitmap.CompressFormat.PNG;
            case "webp":
                return Bitmap.CompressFormat.WEBP;
            default:
                return Bitmap.CompressFormat.JPEG;
        }
    }

    public interface CropCallback {
        void onBitmapReady(Bitmap bitmap);

        void onSaveResult(boolean success);
    }

    interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * From API 24, ExifInterface can read from a file descriptor, so content uris work without a
     * file path; older versions need the path from getFilePath. Any failure here, such as a null
     * descriptor or a provider with no _data column, returns the bitmap unrotated.
     */
    private Bitmap applyExifRotation(final Bitmap bitmap, Uri imageUri) {
        try {
            final int angle;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ParcelFileDescriptor parcelFileDescriptor = openFileDescriptor(imageUri);
                try {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    angle = getExifRotationByFd(fileDescriptor);
                } finally {
                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.close();
                    }
                }
            } else {
                String filePath = getFilePath(imageUri);
                angle = getExifRotationByPath(filePath);
            }
            return angle == 0 ? bitmap : rotateBitmap(bitmap, angle);
        } catch (Exception ignored) {
            return bitmap;
        }
    }

    /**
     * On OutOfMemoryError the source comes back unrotated; otherwise the source is recycled once a
     * new bitmap exists, so callers must use only the returned bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap src, int rotation) {
        Bitmap dst = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        try {
            dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError ignore) {
        }
        if (dst == null) dst = src;
        if (src != dst) {src.recycle();}
        return dst;
    }

    /**
     * Only the three plain rotation orientations map to degrees; mirrored orientations, a missing
     * tag and read errors all give 0.
     */
    private int getExifRotationByPath(String filePath) {
        int rotateDegree = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDegree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotateDegree;
    }

    /**
     * Same mapping as getExifRotationByPath, read from an open descriptor that the caller closes.
     */
    private int getExifRotationByFd(FileDescriptor fd) {
        int rotateDegree = 0;
        try {
            ExifInterface exif = new ExifInterface(fd);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDegree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotateDegree;
    }

    /**
     * Returns null when the uri cannot be opened for reading.
     */
    public static ParcelFileDescriptor openFileDescriptor(Uri uri) {
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = AppContext.getContext().getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return descriptor;
    }

    // resolves a content uri to its "_data" column, any other uri to its path
    public static String getFilePath(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            final String column = "_data";
            final String[] projection = {
                    column
            };
            try {
                cursor = AppContext.getContext().getContentResolver().query(uri, projection, null, null, null);
                // Throws when the provider has no _data column; applyExifRotation catches that and
                // skips rotation.
                int column_index = cursor.getColumnIndexOrThrow(column);
                cursor.moveToFirst();

                return cursor.getString(column_index);
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        return uri.getPath();
    }
}
