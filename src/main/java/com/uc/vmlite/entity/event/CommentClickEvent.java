/*
 * Bus event carrying the UGCVideo whose comment entry was clicked.
 */
package com.uc.vmlite.entity.event;

import com.uc.vmlite.ui.ugc.UGCVideo;

public class CommentClickEvent implements BaseEvent {

    public UGCVideo ugcVideo;

    public CommentClickEvent(UGCVideo s) {
        this.ugcVideo = s;
    }

}
