/*
 * Rewrites image URLs so the server returns a resized, mostly WebP, image. resizeImageUrl chooses
 * the parameter style from the URL host, and URLs from unmatched hosts come back unchanged.
 * Thumbnail sizes are static state that adjustSizeForScreen raises, so it must run before
 * getThumbUrl or getLargeThumbUrl to affect them.
 */
package com.uc.vmlite.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.uc.vmlite.ui.ugc.UGCVideo;

public class ImageUrlUtils {
    /**
     * Only raises the sizes, from 64 to 96 and from 120 to 180. Below 1080 pixels wide the
     * defaults stay.
     */
    public static void adjustSizeForScreen(Context context) {
        int screenWith = DeviceUtils.getScreenWidth(context);
        if (screenWith >= 1080) {
            smallSize = 96;
            largeSize = 180;
        }
    }

    public static String getThumbUrl(String url) {
        return resizeUrl(url, smallSize, smallSize);
    }

    public static String getLargeThumbUrl(String url) {
        return resizeUrl(url, largeSize, largeSize);
    }

    private static int placeholderSize = 0;
    private static int smallSize = 64;
    private static int largeSize = 120;

    public static String resizeUrl(String url, int width, int height) {
        return resizeImageUrl(url, width, height);
    }

    /**
     * ugc视频封面
     */
    public static String getUgcUrl(UGCVideo ugcVideo, int width) {
        // When the poster width is known, the requested width is capped at it and the height
        // follows the poster aspect ratio; otherwise the ratio is 1. Example: a 720x1280 poster
        // with width 600 keeps 600, ratio 1.778, which then snaps to 510x906.
        if (ugcVideo == null || ugcVideo.getPoster() == null) return "";
        float ratio = 1;
        if (ugcVideo.getPosterWidth() > 0) {
            if (width > ugcVideo.getPosterWidth()) {
                width = ugcVideo.getPosterWidth();
            }
            ratio = 1f * ugcVideo.getPosterHeight() / ugcVideo.getPosterWidth();
        }
        return resizeUrlByRatio(ugcVideo.getPoster(), width, ratio);
    }

    /**
     * Snaps the width to the largest of 510, 340 or 225 not above it, or to 225 when it is below
     * them all. Examples: 400 becomes 340 and 100 becomes 225. The height is newWidth * ratio,
     * truncated.
     */
    private static String resizeUrlByRatio(String url, int width, float ratio) {
        int[] sizeGroup = {510, 340, 225};
        int newWidth = width;
        for (int size : sizeGroup) {
            if (width >= size) {
                newWidth = size;
                break;
            } else if (width < sizeGroup[sizeGroup.length - 1]) {
                newWidth = sizeGroup[sizeGroup.length - 1];
            }
        }
        int newHeight = (int) ( newWidth * ratio);
        return resizeImageUrl(url, newWidth, newHeight);
    }

    private static int webpQuality = 88;

    /**
     * 按图片域名选择缩放参数的格式
     */
    private static String resizeImageUrl(String url, int width, int height) {
        // The URL is left as is when it is empty or when both dimensions are non-positive.
        if (TextUtils.isEmpty(url) || (width <= 0 && height <= 0)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) return url;
        if (StringUtils.isEmpty(uri.getHost())) return url;
        // Hosts are checked in this order: exact matches first, then substring matches, so a host
        // that matches several rules takes the earliest one.
        if (uri.getHost().equals("videodata.photohost.example") || uri.getHost().equals("image.photohost.example")) {
            url = applyOssResize(url, width, height);
        } else if ("img.photohost.example".equals(uri.getHost())) {
            url = applyWebpResize(url, width, height);
        } else if (uri.getHost().contains("mage")) {
            url = applyOssResize(url, width, height);
        } else if (uri.getHost().contains("photohost")) {
            url = applyCdnResize(url, width, height);
        }
        return url;
    }

    /**
     * Example: 96 and 96 give "x-oss-process=image/resize,m_fill,w_96,h_96/format,webp".
     */
    private static String buildOssResizeParam(int width, int height) {
        return "x-oss-process=image/resize,m_fill,w_" + String.valueOf(width)
                + ",h_" + String.valueOf(height)
                + "/format,webp";
    }

    /**
     * When the URL already has an x-oss-process value ending at the next "&", its w_ and h_
     * numbers are swapped in. If either number is missing, the whole value is replaced by a fresh
     * one. Without the parameter, a fresh one is appended after "?" or "&".
     */
    private static String applyOssResize(String url, int width, int height) {
        String settingParam = TextFormatUtils.substringBetween(url, "x-oss-process=", "&");
        String newSettingParam = "";
        if (!StringUtils.isEmpty(settingParam)) {
            //查找中间的width，表示有缩放设置
            String w = TextFormatUtils.substringBetween(settingParam, ",w_", ",");
            // A number may end at a comma or at a slash, so the slash form is tried when the comma
            // search finds nothing or spans a slash.
            if (StringUtils.isEmpty(w) || w.contains("/")) w = TextFormatUtils.substringBetween(settingParam, ",w_", "/");

            String h = TextFormatUtils.substringBetween(settingParam, ",h_", ",");
            if (StringUtils.isEmpty(h) || h.contains("/")) h = TextFormatUtils.substringBetween(settingParam, ",h_", "/");
            if (StringUtils.isEmpty(w) || StringUtils.isEmpty(h)) {
                newSettingParam = buildOssResizeParam(width, height);
            } else {
                String newW = ",w_" + String.valueOf(width);
                String newH = ",h_" + String.valueOf(height);
                newSettingParam = settingParam.replace(w, newW).replace(h, newH);
            }
            url = url.replace(settingParam, newSettingParam);
        } else {
            newSettingParam = buildOssResizeParam(width, height);
            url += url.contains("?") ? "&" : "?";
            url += newSettingParam;
        }
        return url;
    }

    /**
     * Example: 96 and 96 with quality 88 give "gyunoplist=,88,webp;3,96x96". A non-positive side
     * is left blank, as in "…;3,96x".
     */
    private static String buildCdnResizeParam(int width, int height) {
        return "gyunoplist=,"
                + String.valueOf(webpQuality) + ",webp;3,"
                + (width > 0 ? String.valueOf(width) : "") + "x"
                + (height > 0 ? String.valueOf(height) : "");
    }

    private static String applyCdnResize(String url, int width, int height) {
        String qccdnSetting = TextFormatUtils.substringBetween(url, "gyunoplist=", "&");
        String newQccdnSetting = "";
        if (!StringUtils.isEmpty(qccdnSetting)) {
            newQccdnSetting = buildCdnResizeParam(width, height);
            url = url.replace(qccdnSetting, newQccdnSetting);
        } else {
            newQccdnSetting = buildCdnResizeParam(width, height);
            // "&" is used when the URL already has a query and "?" otherwise.
            url = url + (url.contains("?") ? "&" : "?") + newQccdnSetting;
        }

        return url;
    }

    /**
     * Only URLs already carrying a gyunoplist value are changed; the whole value becomes
     * ",3,webp;3," followed by WxH.
     */
    private static String applyWebpResize(String url, int width, int height) {
        String param = extractCdnParam(url);
        if (!TextUtils.isEmpty(param)) {
            url = url.replace(param, ",3,webp;3,"
                    + (width > 0 ? String.valueOf(width) : "") + "x"
                    + (height > 0 ? String.valueOf(height) : ""));
        }
        return url;
    }

    /**
     * 提取 cdn请求后 图片 缩略图信息，
     * 类get参数，例如 gyunoplist=,75,webp;3,360
     *
     * @param imgProcUrl 原图url
     * @return 缩略图信息，例如 ,75,webp;3,360, 没有匹配，就返回空字符串
     */
    public static String extractCdnParam(String imgProcUrl) {
        // Returns the text after "gyunoplist=" up to the first "&". It returns "" when the marker
        // is absent, appears more than once, or ends the URL, since split then drops the empty
        // trailing part.
        try {
            if (!TextUtils.isEmpty(imgProcUrl) && imgProcUrl.contains("gyunoplist=")) {
                String[] items = imgProcUrl.split("gyunoplist=");
                if (items.length == 2) {
                    String imgpProcParam = items[1];
                    if (imgpProcParam.contains("&")) {
                        imgpProcParam = items[1].split("&")[0];
                    }
                    return imgpProcParam;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String appendCdnParam(String url, int smallSize) {
        // Always joins with "&", so the URL is expected to have a query already.
        return url + "&gyunoplist=,88,WEBP;12;3," + pickSize(smallSize) + ";16,10,10,0";
    }

    /**
     * Snaps like resizeUrlByRatio. Examples: 600 gives 510, 300 gives 225, and 50 gives 225.
     */
    public static int pickSize(int w) {
        int[] sizeGroup = {510, 340, 225};
        int newWidth = 160;
        for (int size : sizeGroup) {
            if (w >= size) {
                newWidth = size;
                break;
            } else if (w < sizeGroup[sizeGroup.length - 1]) {
                newWidth = sizeGroup[sizeGroup.length - 1];
            }
        }
        return newWidth;
    }
}
