/*
 * Toggle button that keeps a liked flag beside its checked state and listens on the default
 * EventBus while attached. When a login started from a like action completes, it checks itself,
 * sets liked and tells its listener. Once setOnLikeCheckedChangeListener has been called, any
 * other checked change clears liked through onCheckedChanged.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.manager.user.LoginHelper;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LikeToggleButton extends ToggleButton implements CompoundButton.OnCheckedChangeListener{

	private String userId;
	/**
	 * Becomes true only in the login event handler for this view.
	 */
	private boolean liked = false;
	private OnLikeCheckedChangeListener likeListener;
	
	public LikeToggleButton(Context context) {
		this(context, null);
	}
	
	public LikeToggleButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LikeToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// EventBus throws when a subscriber that is already registered registers again; the check
		// avoids that when the view is reattached.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	@Override
	public void toggle() {
		super.toggle();
	}
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEventMainThread(UserEvent event) {
		if(event == null) return;
		String loginFrom = event.getLoginFrom();
		// Acts only for "likevideo" logins with a logged-in user and a map whose "view_id" value,
		// cast to Integer, equals this view's id.
		if("likevideo".equals(loginFrom)) {
			Map<String, Object> vargs = event.getFromMap();
			if(!LoginHelper.isLoggedIn() || vargs == null) return;
			if(vargs.containsKey("view_id") && getId() == ((Integer)vargs.get("view_id")).intValue()) {
				setTag(1);
				setChecked(true);
				liked = true;
				if(likeListener != null) {
					// The listener gets isChecked true and liked true.
					likeListener.onLikeChanged(LikeToggleButton.this, true, liked);
				}
			}
		}
	}
	
	public void setOnLikeCheckedChangeListener(OnLikeCheckedChangeListener likeListener) {
		this.likeListener = likeListener;
		// Registers this view as its own checked listener; before this call, checked changes do
		// not clear liked.
		super.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Any checked change clears liked; the login handler sets it again after its own setChecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		liked = false;
	}

	public boolean isLiked() {
		return liked;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public interface OnLikeCheckedChangeListener {
		public void onLikeChanged(CompoundButton buttonView, boolean isChecked, boolean liked);
	}
}
