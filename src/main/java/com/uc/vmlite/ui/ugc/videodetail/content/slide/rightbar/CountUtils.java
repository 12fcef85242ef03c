/*
 * Turns a video's share or comment count text into an int, using 0 when the video is null or the
 * text cannot be parsed.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.rightbar;

import com.uc.vmlite.ui.ugc.UGCVideo;

/**
 * 是一些点赞／评论／分享数的简单计算工具包
 */
public class CountUtils {

    /**
     * @return 分享的数字
     */
    public static int parseShareCount(UGCVideo video){
        return parseCount(video != null ? video.getShareNum() : "");
    }

    /**
     * @return 评论的数字
     */
    public static int parseCommentCount(UGCVideo video){
        return parseCount(video != null ? video.getCommentNum() : "");
    }

    /**
     * 将数字型的字符串解析成int，解析失败返回0
     */
    public static int parseCount(String numStr) {
        int num = 0;
        try {
            // Integer.parseInt throws for null, empty, decimal or out-of-range text such as
            // "1.2k". The catch logs the error and 0 is returned.
            num = Integer.parseInt(numStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }
}
