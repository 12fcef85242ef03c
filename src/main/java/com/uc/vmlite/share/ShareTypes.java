/*
 * Two enums: the channels a share can go to and the kinds of content shared; ShareDownloader uses
 * Download for path lookup.
 */
package com.uc.vmlite.share;

public class ShareTypes {
    // 分享渠道类型
    public enum ShareChannel {
        system,
        Facebook,
        WhatsApp,
        Line,
        Instagram,
        Messenger,
        Shareit,
        CopyLink,
        Download,
        Twitter
    }

    // 分享内容类型
    public enum ShareContentType {
        ugc_video,
        webview,
        hashtag
    }
}
