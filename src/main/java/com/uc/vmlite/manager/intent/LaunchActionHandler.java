/*
 * Acts on intents that carry both launch_action and video_id extras. go_to_main is accepted
 * without navigating, and go_to_ugc_video_detail opens that video. A success records launch source
 * 6 named vidmate and returns 0b1, handled without the redirect bit.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.VideoDetailLauncher;

public class LaunchActionHandler extends AbstractIntentHandler
{

	public LaunchActionHandler(Context context)
	{
		super(context);
	}

	@Override
	boolean accepts(Intent intent)
	{
		return false;
	}

	@Override
	public int process(Intent intent)
	{
		if (intent == null)
		{
			return 0b0;
		}

		String action = "";
		String id = "";
		// If reading the extras throws, the error is logged and whatever was read so far is kept;
		// an empty action or id then returns 0.
		try
		{
			action = intent.getStringExtra("launch_action");
			id = intent.getStringExtra("video_id");
		} catch(Exception e)
		{
			logJumpError(intent);
		}

		// Both extras are required even for go_to_main, which never uses the id.
		if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(id))
		{
			int result = 0b0;
			if (handleAction(action, id))
			{
				result |= 0b1;
			}

			if (result > 0b0)
			{
				reportVidmateLaunch();
			}

			return result;
		} else
		{
			return 0b0;
		}
	}

	private void logJumpError(Intent intent)
	{
		String action = "";
		String info = "";
		try
		{
			action = intent.getAction();
			// A null extras bundle throws here and is swallowed, leaving info empty in the logged
			// event.
			info = intent.getExtras().toString();
		} catch(Exception ignored) { }
		Analytics.getInstance().logEvent("jump_error", "action", action, "info", info);
	}

	private boolean handleAction(String action, String id)
	{
		if ("go_to_main".equals(action))
		{
			return true;
		}

		if ("go_to_ugc_video_detail".equals(action))
		{
			VideoDetailLauncher.launchById(id, "app_launch");
		} else
		{
			return false;
		}

		return true;
	}

	private void reportVidmateLaunch()
	{
		AppLaunchTracker.setSource(6);
		AppLaunchTracker.setSourceName("vidmate");
	}
}
