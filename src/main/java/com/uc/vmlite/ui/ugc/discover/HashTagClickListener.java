/*
 * Callback pair through which hashtag discovery views report a tap on one of a topic's videos or
 * on the create entry.
 */
package com.uc.vmlite.ui.ugc.discover;

import android.view.View;

import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;

public interface HashTagClickListener {
	public void onHashTagItemClick(View view, UGCVideoFeed topic, int position, UGCVideo video,int specs,int index,int type);
	public void onHashTagCreateClick(UGCVideoFeed topic,int position,int specs);
}
