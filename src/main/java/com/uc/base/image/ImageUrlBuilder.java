/*
 * Adds resize and webp parameters to image URLs. applyResize picks the form by host: two exact
 * hosts get an x-oss-process value, other hosts containing cdnhost get a gyunoplist value, and any
 * other url is returned unchanged. Width-based callers first snap the width to a 510, 340 or 225
 * bucket and derive the height from an aspect ratio.
 */
package com.uc.base.image;

import android.net.Uri;
import android.text.TextUtils;

import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.TextFormatUtils;
import com.elverix.base.util.CommonUtils;

public class ImageUrlBuilder {
    private static int defaultSize = 64;
    private static int secondarySize = 120;

    private static int gyunoplistQuality = 88;//画质参数
    private static String emptyValue = "";
    private static String[] qualityLevels = new String[]{"90", "90", "90"};



    public static String resizeUrl(String url, int size) {
        return applyResize(url, size, size, false);
    }

    public static String resizeUrlToSize(String url, int newWidth, int newHeight) {
        return applyResize(url, newWidth, newHeight, false);
    }

    /**
     * Uses the poster's aspect ratio and never asks for more than its width. A 720x1280 poster at
     * width 1080 caps to 720, snaps to 510 and requests 510x906 with quality set. An unknown width
     * gives ratio 1, and a null item or poster gives an empty string.
     */
    public static String resizeItemUrl(UGCVideo item, int width) {
        if (item != null && item.getPoster() != null) {
            int newWidth = width;
            float ratio = 1.0F;
            if (item.getPosterWidth() > 0) {
                if (width > item.getPosterWidth()) {
                    newWidth = item.getPosterWidth();
                }

                ratio = item.getPosterHeight() * 1.0F / item.getPosterWidth();
            }

            return resizeUrlScaled(item.getPoster(), newWidth, ratio, true);
        } else {
            return emptyValue;
        }
    }

    public static String resizeUrlScaled(String url, int originWidth, float ratio, boolean setQuality) {
        int newWidth = pickSizeBucket(originWidth);
        int newHeight = (int)((float)newWidth * ratio);
        return applyResize(url, newWidth, newHeight, setQuality);
    }

    /**
     * Returns the largest bucket not above target and raises anything below 225 to 225; for
     * example, 500 gives 340 and 100 gives 225.
     */
    private static int pickSizeBucket(int target) {
        int[] levels = new int[]{510, 340, 225};
        for (int width : levels) {
            if (target >= width) {
                return width;
            }
        }
        return levels[levels.length - 1];
    }

    private static String applyResize(String url, int newWidth, int newHeight, boolean setQuality) {
        // One positive side is enough; only when both are zero or negative is the url returned as
        // is.
        if (TextUtils.isEmpty(url) || newWidth <= 0 && newHeight <= 0) {
            return url;
        } else {
            Uri uri = Uri.parse(url);
            if (uri != null && !CommonUtils.isEmpty(uri.getHost())) {
                // This check must run first because both of these hosts also contain cdnhost and
                // would otherwise get the gyunoplist form.
                if (uri.getHost().equals("static1.cdnhost.example") || uri.getHost().equals("static2.cdnhost.example")) {
                    return applyOssResize(url, newWidth, newHeight, setQuality);
                }

                if (uri.getHost().contains("cdnhost")) {
                    return applyGyunoplist(url, newWidth, newHeight);
                }
            }

            return url;
        }
    }

    private static String applyOssResize(String u, int newWidth, int newHeight, boolean setQuality) {
        String url = u;
        String origin = TextFormatUtils.substringBetween(u, "x-oss-process=", "&");
        if (!CommonUtils.isEmpty(origin)) {
            String originWidth = TextFormatUtils.substringBetween(origin, ",w_", ",");
            // A w_ value read up to ',' that is empty or still holds '/' means w_ was the last
            // item before '/', so it is read again ending at '/'.
            if (CommonUtils.isEmpty(originWidth) || originWidth.contains("/")) {
                originWidth = TextFormatUtils.substringBetween(origin, ",w_", "/");
            }

            String originHeight = TextFormatUtils.substringBetween(origin, ",h_", ",");
            if (CommonUtils.isEmpty(originHeight) || originHeight.contains("/")) {
                originHeight = TextFormatUtils.substringBetween(origin, ",h_", "/");
            }

            String update;
            if (!CommonUtils.isEmpty(originWidth) && !CommonUtils.isEmpty(originHeight)) {
                String resizeWidth = ",w_" + newWidth;
                String resizeHeight = ",h_" + newHeight;
                update = origin.replace(originWidth, resizeWidth).replace(originHeight, resizeHeight);
            } else {
                update = ossResizeParams(newWidth, newHeight);
            }

            if (setQuality) {
                String originQuality = TextFormatUtils.substringBetween(update, "/quality,q_", "/");
                String resizeQuality = "/quality,q_" + qualityForSize(newWidth);
                if (!CommonUtils.isEmpty(originQuality)) {
                    update = update.replace(originQuality, resizeQuality);
                } else {
                    update = update + resizeQuality;
                }
            }


            url = u.replace(origin, update);
        } else {
            // With 510x906 and quality on, p.jpg becomes
            // p.jpg?x-oss-process=image/resize,m_fill,w_510,h_906/format,webp/quality,q_90.
            String params = ossResizeParams(newWidth, newHeight);
            url = url + (url.contains("?") ? "&" : "?");
            url = url + params;
            if (setQuality) {
                url = url + "/quality,q_" + qualityForSize(newWidth);
            }

        }


        return url;
    }

    private static String qualityForSize(int width) {
        qualityLevels = new String[]{"90", "90", "90"};
        if (width >= 510) {
            return qualityLevels[0];
        } else if (width >= 340) {
            return qualityLevels[1];
        } else if (width >= 225) {
            return qualityLevels[2];
        } else {
            return "90";
        }
    }


    private static String ossResizeParams(int width, int height) {
        return "x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height + "/format,webp";
    }

    private static String applyGyunoplist(String u, int newWidth, int newHeight) {
        String url = u;
        String origin = TextFormatUtils.substringBetween(u, "gyunoplist=", "&");
        if (!CommonUtils.isEmpty(origin)) {
            url = u.replace(origin, gyunoplistParams(newWidth, newHeight));
        } else {
            String params = gyunoplistParams(newWidth, newHeight);
            url = url + (url.contains("?") ? "&" : "?");
            url = url + params;
        }

        return url;
    }


    private static String gyunoplistParams(int width, int height) {

        // A non-positive side is left blank; 510 by 0 gives gyunoplist=,88,webp;3,510x.
        return "gyunoplist=,"+gyunoplistQuality+",webp;3," + (width > 0 ? width : "") + "x" + (height > 0 ? height : "");
    }

    public static String stripQuery(String url) {
        if (CommonUtils.isEmpty(url)) return url;
        if (url.contains("?")) {
            String[] quSegs = url.split("\\?");
            return CommonUtils.isEmpty(quSegs) ? url : quSegs.length > 0 ? quSegs[0] : url;
        }

        return url;
    }

    /**
     * Takes the last '/' segment of the url without its query. String.split drops trailing empty
     * strings, so a/b/ gives b, and a url with no '/' gives an empty string.
     */
    public static String fileNameOf(String url) {
        String clean = stripQuery(url);
        if (CommonUtils.isEmpty(clean)) {
            return emptyValue;
        } else if (clean.contains("/")) {
            String[] segments = clean.split("/");
            return CommonUtils.isEmpty(segments) ? emptyValue : segments.length > 0 ? segments[segments.length - 1] : emptyValue;
        } else {
            return emptyValue;
        }
    }
}
