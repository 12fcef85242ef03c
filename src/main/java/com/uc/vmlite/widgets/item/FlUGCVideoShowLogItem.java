/*
 * Frame layout base that serves the VideoShowLogHost calls from an optional UGCVideo in a
 * protected field, keeping the show flag in that video's valid field. Until a video is set,
 * setShowFlag does nothing and the getters return defaults.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.uc.vmlite.ui.ugc.UGCVideo;

public class FlUGCVideoShowLogItem extends FrameLayout implements VideoShowLogHost
{
	protected UGCVideo ugcVideo;
	
	public FlUGCVideoShowLogItem(Context context) {
		super(context);
	}

	public FlUGCVideoShowLogItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlUGCVideoShowLogItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setShowFlag(boolean show)
	{
		if (ugcVideo != null) {
			ugcVideo.valid=show;
		}
	}

	@Override
	public boolean isShowFlag()
	{
		// With no video bound the flag reads true, not false.
		return ugcVideo != null ? ugcVideo.valid : true;
	}

	@Override
	public UGCVideo getUGCVideoByLog()
	{
		return ugcVideo;
	}

	@Override
	public String getVideoId()
	{
		return ugcVideo != null ? ugcVideo.getId() : "";
	}

}
