/*
 * Holds the type and video id shared by every comment row. Type starts at -1; the parser sets 0 or
 * 1, and the list adapter also uses 2 to 4. Two keys are equal when both fields match.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

public class CommentKey {
    private int type = -1;
    private String videoId = "";


    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }


    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CommentKey)) {
            return false;
        }
        CommentKey key = (CommentKey) o;
        return this.type == key.type && videoId.equals(key.getVideoId());
    }
}
