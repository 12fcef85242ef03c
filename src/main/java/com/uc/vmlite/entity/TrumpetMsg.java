package com.uc.vmlite.entity;

/**
 * A system notice: a title and text (HTML), an image, and where a tap leads: type names the
 * target kind (url, video_detail, topic_detail, or a deep link type) and key the target.
 */
public class TrumpetMsg extends Msg {
    private static final long serialVersionUID = -1240167021412826436L;

    private String title;
    private String msg;
    private String image;
    private String type;
    private String key;

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }
}
