/*
 * Turns the app's background sync account on or off so the system runs SyncAdapter about once an
 * hour. scheduleSync moves the work to a new thread, applyAccountSync builds the account from the
 * app name and package and sets sync flags for it, and getSyncAuthority looks up the provider
 * authority those flags apply to.
 */
package com.uc.base.push.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.acs.R;

public class SyncScheduler {

	/**
	 * Starts a fresh thread on each call with no queue, so two quick calls can run at the same
	 * time; exceptions are printed and dropped.
	 */
	public static void scheduleSync(final Context context, final boolean enable) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					applyAccountSync(context, enable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public static void applyAccountSync(Context context, boolean enable) {
		// The account name comes from the app_name string and its type is the package name; if
		// either, or the authority, is empty, nothing changes.
		String accountName = context.getString(R.string.app_name);
		String packageName = context.getPackageName();
		String authority = getSyncAuthority(context);
		if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(packageName) 
				|| TextUtils.isEmpty(authority)) {
			return;
		}
		
		Account account = new Account(accountName, packageName);
		AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		if (enable) {
			try {
				// Returns false when the account already exists, and the three sync settings are
				// then skipped, so a later enable after a disable leaves the account unsyncable.
				if (am.addAccountExplicitly(account, null, null)) {
					ContentResolver.setIsSyncable(account, authority, 1);
					ContentResolver.setSyncAutomatically(account, authority, enable);
					// The period is in seconds: 3600 means one run per hour.
					ContentResolver.addPeriodicSync(account, authority, new Bundle(), 3600); /* 开启定时同步的任务。 */
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Outside any try block, so exceptions here reach the caller; scheduleSync catches
			// them. The account itself stays registered.
			ContentResolver.setIsSyncable(account, authority, 0);
			ContentResolver.setSyncAutomatically(account, authority, enable);
			ContentResolver.removePeriodicSync(account, authority, new Bundle());
		}
	}
	
	// Reads the authority of SyncContentProvider declared in the manifest.
	private static String getSyncAuthority(Context context) {
		try {
			// Below Gingerbread the authority is null, which makes applyAccountSync return early.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				return null;
			}
			ComponentName cn = new ComponentName(context,
					SyncContentProvider.class);
			// Throws NameNotFoundException if SyncContentProvider is not declared in the manifest;
			// that is caught below and null is returned.
			return context.getPackageManager().getProviderInfo(cn, PackageManager.GET_META_DATA).authority;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
