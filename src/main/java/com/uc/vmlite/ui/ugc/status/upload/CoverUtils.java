/*
 * Produces cover images for videos and saves them as JPEG files, in three ways: a flat one-colour
 * placeholder, an asynchronous frame grab through CoverExtractor (with or without logo and
 * watermark overlays), and a blocking first-frame grab through MediaMetadataRetriever. Both
 * asynchronous paths create the target's parent directory first. They pass success or failure to
 * an optional OnGenerateCoverImage, and can recycle the bitmap once that callback returns, so
 * callers that set recycleBitmap must not keep the bitmap. The blocking path logs failures instead
 * of throwing them, and in every case hands its frame to BitmapUtils.recycleBitmaps.
 */
package com.uc.vmlite.ui.ugc.status.upload;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.garbeto.media.facade.cover.CoverExtractor;
import com.uc.vmlite.utils.BitmapUtils;
import com.elverix.base.log.Logger;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.io.IOException;

public class CoverUtils {
  /**
   * Both bodies are empty, so a caller overrides only the outcome it cares about.
   */
  public static class OnGenerateCoverImage {
    public void onSuccess(Bitmap bitmap) {
    }

    public void onFail() {
    }
  }

  public static Bitmap generateDefaultImage(String coverImageSavePath) {
    // ARGB_4444 takes two bytes per pixel, so this 100x100 placeholder stays small; the returned
    // bitmap is not recycled here and belongs to the caller.
    Bitmap bitmap = Bitmap.createBitmap(100, 100, Config.ARGB_4444);
    bitmap.eraseColor(-1579033);
    FileUtils2.saveBitmap(CompressFormat.JPEG, 100, bitmap, coverImageSavePath);
    return bitmap;
  }

  public static void generateCoverImage(String videoPath, String coverImageSavePath, long time, final boolean recycleBitmap, final OnGenerateCoverImage callback) {
    log("generateCoverImage time=" + time + ", videoPath=" + videoPath + ", imagePath=" + coverImageSavePath);
    // The extractor writes to coverImageSavePath, so the parent directory has to exist before
    // extraction starts.
    createDirs(coverImageSavePath);
    CoverExtractor.extractCover(videoPath, coverImageSavePath, time, new CoverExtractor.Callback() {
      public void onSuccess(Bitmap bitmap) {
        if (callback != null) {
          callback.onSuccess(bitmap);
        }
        // Recycling happens after the caller's onSuccess returns, so with recycleBitmap true the
        // bitmap is usable only inside that call.
        if (recycleBitmap && bitmap != null) {
          bitmap.recycle();
        }
      }

      // The four failure details are dropped; the caller learns only that extraction failed.
      public void onFail(String inputFilePath, String outCoverPath, int outPutWidth, String inVideoPath) {
        if (callback != null) {
          callback.onFail();
        }
      }
    });
  }

  /**
   * Same flow as the overload above, but it also passes the logo, the watermark and the
   * orientation flag to the extractor; those two input bitmaps are never recycled here.
   */
  public static void generateCoverImage(String videoPath, String coverImageSavePath, long time, final boolean recycleBitmap, Bitmap logoBitmap, Bitmap watermarkBitmap, boolean isHorizontal, final OnGenerateCoverImage callback) {
        log("generateCoverImage time=" + time + ", videoPath=" + videoPath + ", imagePath=" + coverImageSavePath);
        createDirs(coverImageSavePath);
        CoverExtractor.extractCover(videoPath, coverImageSavePath, time, logoBitmap, watermarkBitmap, isHorizontal, new CoverExtractor.Callback() {
            public void onSuccess(Bitmap bitmap) {
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
                if (recycleBitmap && bitmap != null) {
                    bitmap.recycle();
                }
            }

            public void onFail(String inputFilePath, String outCoverPath, int outPutWidth, String inVideoPath) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

  public static void syncGenerateCover(String videoPath, String coverImageSavePath) {
      MediaMetadataRetriever retr = null;
    Bitmap bitmap = null;
    try {
        retr = new MediaMetadataRetriever();
      retr.setDataSource(videoPath);
      // Without a time argument the retriever returns a representative frame of its own choosing;
      // a null frame skips saving without any log.
      bitmap = retr.getFrameAtTime();
      if (bitmap != null) {
        FileUtils2.saveBitmap(CompressFormat.JPEG, 75, bitmap, coverImageSavePath);
      }
    } catch (Exception e) {
      // Every failure, including an unreadable video path, ends here, so the caller cannot tell
      // whether the cover file was written.
      log("syncGenerateCover failed. videoPath=" + videoPath + "\n coverPath=" + coverImageSavePath + "\n exp=" + e.getMessage());
    } finally {
      if (retr != null) {
          try {
              retr.release();
          } catch (IOException e) {
              // A release that fails leaves nothing more to free.
          }
      }
      // Runs even when saving threw, so the frame never outlives this method.
      BitmapUtils.recycleBitmaps(bitmap);
    }
  }

  private static void createDirs(String filePath) {
    // A null or empty path leaves directory creation to nobody; the extractor then gets the path
    // as given.
    if (!TextUtils.isEmpty(filePath)) {
      File dir = new File(filePath).getParentFile();
      if (!dir.exists()) {
        FileUtils2.makeDirs(dir);
      }
    }
  }

  private static void log(String msg) {
    Logger.logDebug("CoverUtils", msg);
  }
}
