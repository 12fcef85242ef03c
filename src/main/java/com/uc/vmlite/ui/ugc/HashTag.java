package com.uc.vmlite.ui.ugc;

import java.io.Serializable;

/**
 * A hashtag of a video, as the feed gives it: its type, the tag text, id, page url and whether it
 * names a song. The name is the tag text, as typed after "#".
 */
public class HashTag implements Serializable {
    private static final long serialVersionUID = -6019482356043221270L;
    private String type;
    private String title;
    private String id;
    private String url;
    private boolean music;

    public HashTag(String type, String title, String id, String url, boolean music) {
        this.type = type;
        this.title = title;
        this.id = id;
        this.url = url;
        this.music = music;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getId() {
        return id;
    }
}
