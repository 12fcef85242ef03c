/*
 * Handles the notice INVOKE action according to notice_type. Each type opens WhatsApp status
 * lists, a video detail, offline videos or downloads, and some also set the launch source. Every
 * non-null intent is reported handled, even one with another action, so no handler after this one
 * in a chain is reached except for null.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;

import com.uc.vmlite.business.offline.OfflineStatistics;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.download.DownloadVideoReport;
import com.uc.vmlite.ui.ugc.status.whatsapp.StatusUnreadCounter;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppStatusStats;

import java.io.Serializable;

public class NoticeIntentHandler extends AbstractIntentHandler
{

	public NoticeIntentHandler(Context context)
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
		// Intents with other actions are still marked handled with 0b1, ending the chain.
		if (!"com.uc.vmlite.notice.action.INVOKE".equals(intent.getAction()))
		{
			return 0b1;
		}

		// A missing extra gives -1, which matches no branch and returns 0b1.
		int noticeType = intent.getIntExtra("notice_type", -1);
		if (noticeType == 1)
		{
			WhatsAppStatusStats.reportUnseenStatusCount(StatusUnreadCounter.getInstance().getCount());
			NavigationUtils.openWaStatusList("whatsapp_status_notification");
			AppLaunchTracker.setSource(2);
		} else if (noticeType == 2
				|| noticeType == 3)
		{
			NavigationUtils.openWaStatusList("whatsapp_status_floatball");
			AppLaunchTracker.setSource(7);
		} else if (noticeType == 4)
		{
			AppLaunchTracker.setSource(7);
			Serializable serializable = intent.getSerializableExtra("msg_video_info");
			// The video opens only when the extra is a UGCVideo, while source 7 is set either way.
			if (serializable instanceof UGCVideo)
			{
				UGCVideo video = (UGCVideo) serializable;
				NavigationUtils.openVideoDetail(video, "UGCVideoFloatBall", false);
			}
		}
		else if (noticeType == 6)
		{
			NavigationUtils.openOfflineVideo("notice");
			OfflineStatistics.reportNotificationClick();
		}

		// Type 5 sits outside the chain above and is the only type that also sets the redirect
		// bit.
		if (noticeType == 5)
		{
			NavigationUtils.openMyDownload("download_from_notice");
			DownloadVideoReport.reportDownloadMessageClick();
			return 0b10001;
		}
		return 0b1;
	}
}
