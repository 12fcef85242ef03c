package com.uc.vmlite.ui.ugc.videodetail.content.view;

import java.util.Map;

/**
 * Receives the events of the detail page's content views: the clicked view's id and the
 * parameters that the view adds.
 */
public interface ContentEventListener {
    void onEvent(int id, Map<String, Object> params);
}
