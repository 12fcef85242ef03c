/*
 * Decodes the image at a file path and, when its height exceeds width, scales it so its height
 * becomes width. It then cuts a centred rectangle sized by calculateCropSize and writes it as JPEG
 * at quality 90 to one fixed file in the mv cache directory, replacing earlier output. Errors are
 * only printed, so callers get no sign of failure.
 */
package com.uc.vmlite.mv.edit.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.uc.base.image.CachePaths;
import com.elverix.base.app.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareCropImageSaver {
    /**
     * Every call writes to this one path, so each saved image replaces the previous one.
     */
    public static final String SHARE_IMAGE_PATH = CachePaths.getMvDir() + "share_crop_image.jpeg";

    public static void saveCroppedImage(String imagePath, int width, int height) {
        FileInputStream fis = null;
        OutputStream out = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            //根据图片的filepath获取到一个帖子位图对象
            fis = new FileInputStream(imagePath);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            Matrix matrix = new Matrix();
            float scale = 1f;
            matrix.setScale(scale, scale);

            if (bitmap.getHeight() > width) {
                scale = (float) width / bitmap.getHeight();
                matrix.setScale(scale, scale);
            }

            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            int resizeWidth = resizeBitmap.getWidth();
            int resizeHeight = resizeBitmap.getHeight();

            int[] cropSize = calculateCropSize(resizeWidth, resizeHeight, width, height);
            int cropWidth = cropSize[0];
            int cropHeight = cropSize[1];
            // Centres the cut: a 1000x800 image with a 500x800 cut starts at x 250, y 0.
            int startX = (resizeWidth / 2) - (cropWidth / 2);
            int startY = (resizeHeight / 2) - (cropHeight / 2);

            // Negative starts are clamped to 0, so a cut larger than the image begins at its edge.
            Bitmap croppedBitmap = Bitmap.createBitmap(resizeBitmap, startX >= 0 ? startX : 0, startY < 0 ? 0 : startY, cropWidth, cropHeight);
            byteArrayOutputStream = new ByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
            out = AppContext.getContext().getContentResolver().openOutputStream(Uri.fromFile(new File(SHARE_IMAGE_PATH)));
            out.write(byteArrayOutputStream.toByteArray());
            out.flush();
            croppedBitmap.recycle();
            croppedBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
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
        }
    }

    /**
     * Keeps one image side and derives the other from the view's ratio, or uses the view size when
     * the image is at least as large on both sides. Portrait 600x1000 with view 720x1280: 600 <
     * 720 gives height 1280*600/720 = 1066, capped to 1000, so 600x1000. Landscape 1000x600 with
     * the same view: 600 <= 1280 gives width 720*600/1280 = 337 by integer division, so 337x600.
     */
    private static int[] calculateCropSize(int imageWidth, int imageHeight,
                                           int viewWidth, int viewHeight) {

        int resultWidth = imageWidth;
        int resultHeight = imageHeight;

        if (imageWidth < imageHeight) {
            if (imageWidth < viewWidth) {
                resultHeight = (viewHeight * imageWidth) / viewWidth;
                resultHeight = (resultHeight > imageHeight) ? imageHeight : resultHeight;
            } else if (imageHeight < viewHeight) {
                resultWidth = (viewWidth * imageHeight) / viewHeight;
            } else {
                resultWidth = viewWidth;
                resultHeight = viewHeight;
            }
        } else {
            if (imageHeight <= viewHeight) {
                resultWidth = (viewWidth * imageHeight) / viewHeight;
                resultWidth = (resultWidth > imageWidth) ? imageWidth : resultWidth;
            } else if (imageWidth < viewWidth) {
                resultHeight = (viewHeight * imageWidth) / viewWidth;
            } else {
                resultWidth = viewWidth;
                resultHeight = viewHeight;
            }
        }

        int[] size = new int[2];
        size[0] = resultWidth;
        size[1] = resultHeight;

        return size;
    }

}
