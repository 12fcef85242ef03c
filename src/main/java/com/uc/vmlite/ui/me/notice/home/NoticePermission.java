/*
 * A banner asking for storage access before the IM data migration can run. Tapping its text
 * requests the permission with a settings fallback. A grant hides the banner and starts the
 * migration, while the rationale path hides it and stores a flag so NoticeHomeView stops showing
 * it.
 */
package com.uc.vmlite.ui.me.notice.home;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.permission.core.PermissionUtils;
import com.uc.vmlite.permission.listener.PermissionCallback;
import com.uc.vmlite.ui.ugc.im.service.ImSqlMigrator;
import com.uc.vmlite.utils.PrefUtils;

public class NoticePermission extends LinearLayout {

	public NoticePermission(Context context) {
		super(context);
		initView(context);
	}

	public NoticePermission(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NoticePermission(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(final Context context) {
		// Inflated with attach set to true, so root is this view and hiding root hides the whole
		// banner.
		View root = LayoutInflater.from(getContext()).inflate(R.layout.notice_permission, this, true);
		TextView seeMember = (TextView) root.findViewById(R.id.nearby_allow_access_tv);
		seeMember.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// The context must be an Activity, since each constructor passes its context here
				// and it is cast for the request.
				PermissionUtils.requestWithSettingsFallback((Activity) context, new PermissionCallback() {
					@Override public void onGranted() {
						super.onGranted();
						root.setVisibility(GONE);
						ImSqlMigrator.migrateIfNeeded();
					}

					@Override public void onShowRationale() {
						super.onShowRationale();
						root.setVisibility(GONE);
						PrefUtils.commitBoolean("notice_deny_no_ask", false);
					}
				});
			}
		});
	}
}
