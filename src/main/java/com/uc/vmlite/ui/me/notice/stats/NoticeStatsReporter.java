/*
 * Sends notice page analytics through LogWriter: a click event per interaction, with module
 * "interaction" and an action given by the caller, and a show event for the notifications page.
 */
package com.uc.vmlite.ui.me.notice.stats;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;
import com.uc.elverix.mack.stats.ShowEvent;

public class NoticeStatsReporter {
	public static class InteractionNoticeStats {
		/*
		 * 点击
		 */
		public static void reportInteraction(String action) {
			ClickEvent clickEvent = new ClickEvent();
			clickEvent.setClickModule("interaction"); //module	模块/类型
			// Callers pass the row kind, for example "like", "comment" or "chat".
			clickEvent.setClickAction(action); //action	具体行为， like, comment
			LogWriter.sendLog(clickEvent);
		}
	}

	public static class DefaultNoticeStats {
		/*
		 * 展现
		 */
		public static void reportDefaultTags() {
			ShowEvent showEvent = new ShowEvent();
			showEvent.setPage("notifications"); //page	页： notifications
			showEvent.setModule("interaction"); //module	模块/类型
			showEvent.setAction("gift"); //action	具体行为， 例如gift
			LogWriter.sendLog(showEvent);
		}

	}
}
