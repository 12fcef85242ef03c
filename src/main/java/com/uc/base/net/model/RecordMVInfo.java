package com.uc.base.net.model;

import com.uc.elverix.api.pool.FeedItem;

import lombok.Data;

/**
 * An MV template of the list: the zip at url with its md5, the cover img and the animated preview gifImg.
 */
@Data
public class RecordMVInfo implements FeedItem {
    public int id;
    public String name;
    public String showName;
    public String md5;
    public String url;
    public String img;
    public String gifImg;

    @Override
    public String getVideoID() {
        return String.valueOf(id);
    }

    @Override
    public String getImageURL() {
        return img;
    }
}
