package com.uc.base.net.model;

import com.uc.elverix.api.pool.FeedItem;

import java.io.Serializable;

import lombok.Data;

/**
 * A hashtag of a search result: its id (the tag text), name and video count. hasShow marks one already
 * reported as shown. It is an item of the search suggestion pool.
 */
@Data
public class SearchHashTag implements FeedItem, Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public long cnt;
    public transient boolean hasShow;

    @Override
    public String getVideoID() {
        return id;
    }

    /**
     * A hashtag has no image of its own.
     */
    @Override
    public String getImageURL() {
        return null;
    }
}
