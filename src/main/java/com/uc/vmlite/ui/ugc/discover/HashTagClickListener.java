package com.uc.vmlite.ui.ugc.discover;

import android.view.View;

import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;

/**
 * Click callbacks for hashtag rows. HashTagCreateItem calls onHashTagCreateClick with position 0
 * and specs 3.
 */
public interface HashTagClickListener {
	public void onHashTagItemClick(View paramView, UGCVideoFeed paramUGCVideoFeed, int paramInt1, UGCVideo paramUGCVideo,int specs,int index,int type);
	public void onHashTagCreateClick(UGCVideoFeed paramUGCVideoFeed,int position,int specs);
}
