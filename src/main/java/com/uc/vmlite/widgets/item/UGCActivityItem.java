/*
 * Activity list cell built on the show-log base. It inflates its own layout and looks up a cover
 * image, a cover mask, a title and a subscript view. It then makes a rounded GradientDrawable and
 * a pixel spacing from dimension resources.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;

public class UGCActivityItem extends FlUGCVideoShowLogItem{
	
	private ImageView cover;
	private View coverMask;
	private TextView titleView;
	private TextView subscriptView;
	
	private float cornerRadius;
	private int spacing;
	private GradientDrawable background;
	
	public UGCActivityItem(Context context) {
		this(context, null, 0);
	}

	public UGCActivityItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors chain here with a null AttributeSet and defStyle 0, so inflation
	 * happens only once.
	 */
	public UGCActivityItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.ugc_activity_list_item, this);
		cover = (ImageView) findViewById(R.id.iv_video_cover);
		coverMask = findViewById(R.id.iv_video_cover_mask);
		titleView = (TextView) findViewById(R.id.tv_video_title);
		subscriptView = (TextView)findViewById(R.id.tv_video_subscript);
		cornerRadius = getResources().getDimension(R.dimen.general_radius_3dp);
		// The int cast truncates, so a dimension of 27.5px becomes 27.
		spacing = (int) getResources().getDimension(R.dimen.general_size_10dp);
		background = new GradientDrawable();
		background.setCornerRadius(cornerRadius);
	}
}
