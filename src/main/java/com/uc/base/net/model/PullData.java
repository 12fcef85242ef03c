package com.uc.base.net.model;

import lombok.Data;

/**
 * One pushed or pulled message as the push server sends it; payload is the raw JSON of its payload object.
 */
@Data
public class PullData {
    private String title;
    private String showTitle;
    private String desc;
    private int bizType;
    private String landing;
    private String payload;
    private String seq;
    private String cTime;
    private String source;
    private String bizId;
    private String batchId;
    private String extraInfo;
    private String tag;
}
