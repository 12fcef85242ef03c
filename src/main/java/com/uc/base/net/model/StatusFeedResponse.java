/*
 * Gson model of one status-feed page, with accessors generated by Lombok's @Data. Gson matches
 * JSON keys to field names, so renaming a field without adding a SerializedName breaks its
 * mapping. A key missing from the JSON leaves its field at the default: 0 for numbers and null for
 * strings, lists and data.
 */
package com.uc.base.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * One page of the status feed as the server sends it: the page fields, the url prefixes in data and
 * its videos.
 */
@Data
public class StatusFeedResponse {
    private int status;
    private int next;
    /**
     * The JSON keys "abtag", "reco_id" and "show_ratio" differ from their field names, so these
     * three fields carry annotations.
     */
    @SerializedName("abtag")
    private String abTag;
    private int newBody;
    private int popUpLang;
    @SerializedName("reco_id")
    private String recoid;
    private String cdata;
    @SerializedName("show_ratio")
    private double showRatio;
    private DataBean data;

    @Data
    public static class DataBean {
        private String upPostPrefix;
        private String sharePrefix;
        private String posterPrefix;
        private String vurlPrefix;
        private List<VideoBean> feedVideoDatas;
    }

    @Data
    public static class VideoBean {
        private String type;
        private String id;
        private String title;
        private String url;
        private String poster;
        private int width;
        private int height;
        private long view_num;
        private long share_num;
        private long like_num;
        private long comment_num;
        private long download_num;
        private long create_time;
        private String like_flag;
        private int follow_flag;
        private String up_id;
        private String up_name;
        private String up_poster;
        private String share_msg;
        private String merge_video_id;
        private String merge_video_uid;
        private String merge_lrc_url;
        private String debug_string;
        private String zipper;
        private String subscript;
        private List<String> wm_urls;
        private List<String> media_urls;
    }
}
