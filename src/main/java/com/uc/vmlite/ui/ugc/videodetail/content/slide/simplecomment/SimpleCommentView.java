/*
 * Forwards each click to the ContentEventListener as the clicked view's id with an empty map, and
 * does nothing while no listener is set.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.simplecomment;

import android.view.View;
import android.widget.FrameLayout;

import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentEventListener;

import java.util.HashMap;

public class SimpleCommentView extends FrameLayout implements View.OnClickListener {
    private ContentEventListener listener;

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onEvent(v.getId(), new HashMap<>());
        }
    }

    protected SimpleCommentView() {
        super(null);
    }
}
