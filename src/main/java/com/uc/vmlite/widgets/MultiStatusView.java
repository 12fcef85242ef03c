/*
 * Stacks four full-size layers, for content, loading, empty and error, and shows one at a time.
 * Callers fill each layer through the set methods and switch layers with the show methods. Each
 * show method makes its own layer visible and hides the other three. Until a show method is
 * called, all four layers are visible.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MultiStatusView extends RelativeLayout {
	private FrameLayout loadingLayout;
	private FrameLayout emptyLayout;
	private FrameLayout errorLayout;
	private RelativeLayout contentLayout;
	/**
	 * Next child index for addStateView: content gets 0, loading 1, empty 2 and error 3, so later
	 * layers draw over earlier ones.
	 */
	private int i = 0;
	
	public MultiStatusView(Context context) {
		super(context);
		initLayouts();
	}
	
	public MultiStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayouts();
	}

	public MultiStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayouts();
	}
	
	// children added from outside go into the content layout
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// ViewGroup's other addView overloads end in this one, so children inflated from XML also
		// land in contentLayout; the index applies inside contentLayout.
		contentLayout.addView(child, index, params);
	}

	private void initLayouts() {
		loadingLayout = new FrameLayout(getContext());
		emptyLayout = new FrameLayout(getContext());
		errorLayout = new FrameLayout(getContext());
		contentLayout = new RelativeLayout(getContext());
		addStateView(contentLayout);
		addStateView(loadingLayout);
		addStateView(emptyLayout);
		addStateView(errorLayout);
	}
	
	private void addStateView(View sv) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Calls super.addView to bypass the override above, which would otherwise route the layers
		// into contentLayout.
		super.addView(sv, i, params);
		i++;
	}
	
	public void setLoadingView(View loadingView) {
		// Clears the layer first, so each set call leaves one child in it; the other set methods
		// work the same way.
		loadingLayout.removeAllViews();
		loadingLayout.addView(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public void setEmptyView(View emptyView) {
		emptyLayout.removeAllViews();
		emptyLayout.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public void setErrorView(View errorView) {
		errorLayout.removeAllViews();
		errorLayout.addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public void setContentView(View contentView) {
		contentLayout.removeAllViews();
		contentLayout.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public void showContent() {
		loadingLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	public void showError() {
		loadingLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}
	
	public void showEmpty() {
		loadingLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}

	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}
}
