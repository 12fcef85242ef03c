package com.uc.base.net.model;

import com.uc.vmlite.entity.User;
import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

import lombok.Data;

/**
 * One notice of the message centre: its type, time (seconds) and paging seq, the users who caused it,
 * the video it is about and its content. hasShow marks a notice already reported as shown.
 */
@Data
public class NoticeMsg {
    private int bizType;
    private String cTime;
    private String seq;
    private List<User> user;
    private UGCVideo video;
    public Content content;
    private transient boolean hasShow;

    @Data
    public static class Content {
        private String title;
        private List<Object> gifts;
    }
}
