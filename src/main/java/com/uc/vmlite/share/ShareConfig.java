/*
 * Holds the settings for one share (content type, link, origin, messages, per-platform
 * descriptions and an optional video) and is created through ShareConfigBuilder. Its fields are
 * private and have no setters, so a built config does not change. It is Serializable, and Java
 * serialization includes the UGCVideo reference. When a video is present, its share URL replaces
 * any link that was set.
 */
package com.uc.vmlite.share;

import com.uc.vmlite.ui.ugc.UGCVideo;

import java.io.Serializable;

public class ShareConfig implements Serializable {
    private ShareTypes.ShareContentType shareType;
    private String shareLink;
    private String shareFrom;
    private String shareValue;
    private String shareMsg;
    private String shareSource;
    private String descFB;
    private String descTwitter;
    private String descOther;
    private UGCVideo ugcVideo;

    /**
     * This constructor is package-private, so code outside com.uc.vmlite.share must use builder().
     */
    ShareConfig(ShareTypes.ShareContentType shareType, String shareLink, String shareFrom, String shareValue,
                String shareMsg, String shareSource, String descFB, String descTwitter, String descOther,
                UGCVideo ugcVideo) {
        this.shareType = shareType;
        this.shareLink = shareLink;
        this.shareFrom = shareFrom;
        this.shareValue = shareValue;
        this.shareMsg = shareMsg;
        this.shareSource = shareSource;
        this.descFB = descFB;
        this.descTwitter = descTwitter;
        this.descOther = descOther;
        this.ugcVideo = ugcVideo;
    }

    /**
     * Each call returns a new, empty builder.
     */
    public static ShareConfigBuilder builder() {
        return new ShareConfigBuilder();
    }

    public ShareTypes.ShareContentType getShareType() {
        return shareType;
    }

    public String getShareFrom() {
        return shareFrom;
    }

    public String getShareValue() {
        return shareValue;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public String getShareSource() {
        return shareSource;
    }

    public String getDescFB() {
        return descFB;
    }

    public String getDescTwitter() {
        return descTwitter;
    }

    public String getDescOther() {
        return descOther;
    }

    public UGCVideo getUgcVideo() {
        return ugcVideo;
    }

    /**
     * When a video is set, its share URL is returned even if it is null, and shareLink is ignored.
     */
    String getShareLink() {
        if (ugcVideo != null) {
            return ugcVideo.getShareUrl();
        }
        return shareLink;
    }

    /**
     * Returns "1" only when a video is present and isMergeSuccess is true; a null video gives "0".
     */
    public String getUgcFlag() {
        return ugcVideo != null && ugcVideo.isMergeSuccess() ? "1" : "0";
    }

    /**
     * A link set here is shared only when no ugcVideo is set (see getShareLink).
     */
    public static class ShareConfigBuilder {
        private ShareTypes.ShareContentType shareType;
        private String shareLink;
        private String shareFrom;
        private String shareValue;
        private String shareMsg;
        private String shareSource;
        private String descFB;
        private String descTwitter;
        private String descOther;
        private UGCVideo ugcVideo;

        /**
         * This constructor is package-private, like ShareConfig's, so builder() is the way to get
         * one from outside the package.
         */
        ShareConfigBuilder() {
        }

        public ShareConfigBuilder setShareType(ShareTypes.ShareContentType shareType) {
            this.shareType = shareType;
            return this;
        }

        public ShareConfigBuilder setShareLink(String shareLink) {
            this.shareLink = shareLink;
            return this;
        }

        public ShareConfigBuilder setUgcVideo(UGCVideo ugcVideo) {
            this.ugcVideo = ugcVideo;
            return this;
        }

        public ShareConfigBuilder setShareFrom(String shareFrom) {
            this.shareFrom = shareFrom;
            return this;
        }

        /**
         * Each call copies the current values into a new config, so setters called afterwards do
         * not change configs already built; the UGCVideo object itself is shared.
         */
        public ShareConfig build() {
            return new ShareConfig(shareType, shareLink, shareFrom, shareValue, shareMsg, shareSource, descFB, descTwitter, descOther, ugcVideo);
        }

        public ShareConfigBuilder setShareValue(String shareValue) {
            this.shareValue = shareValue;
            return this;
        }

        public ShareConfigBuilder setShareMsg(String shareMsg) {
            this.shareMsg = shareMsg;
            return this;
        }

        public ShareConfigBuilder setShareSource(String shareSource) {
            this.shareSource = shareSource;
            return this;
        }

        public ShareConfigBuilder setDescFB(String descFB) {
            this.descFB = descFB;
            return this;
        }

        public ShareConfigBuilder setDescTwitter(String descTwitter) {
            this.descTwitter = descTwitter;
            return this;
        }

        public ShareConfigBuilder setDescOther(String descOther) {
            this.descOther = descOther;
            return this;
        }

        @Override
        public String toString() {
            // Prints the builder's pending values; ugcVideo is shown through its own toString.
            return "ShareConfig.ShareConfigBuilder(shareType=" + this.shareType +
                    ", shareLink=" + this.shareLink +
                    ", shareFrom=" + this.shareFrom +
                    ", shareValue=" + this.shareValue +
                    ", shareMsg=" + this.shareMsg +
                    ", shareSource=" + this.shareSource +
                    ", descFB=" + this.descFB +
                    ", descTwitter=" + this.descTwitter +
                    ", descOther=" + this.descOther +
                    ", ugcVideo=" + this.ugcVideo + ")";
        }
    }
}
