/*
 * Runs in the system sync framework, which calls onPerformSync on its own worker thread for the
 * account and authority set up by SyncScheduler.
 */
package com.uc.base.push.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.utils.Logger;

/**
 * Sync adapter used only to wake up the push service when the system performs a sync.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	/**
	 * Leaves syncResult untouched and catches every exception, so the framework records no error
	 * for this sync even if starting the service fails.
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		try {
			NavigationUtils.startPushService(BaseApplication.getInstance(), "system_on_perform_sync");
			Logger.log("SyncAdapter", "onPerformSync");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
