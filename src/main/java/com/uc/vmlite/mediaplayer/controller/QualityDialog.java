/*
 * Shows the available video qualities in a dialog list and draws the current quality in its own
 * text color. show asks the provider for the list, builds an adapter over a copy of it, and sizes
 * and positions the window from screen size and dimension resources. setProvider must be called
 * before show, otherwise show returns false. Picking an item only closes the dialog, and removes
 * the dismiss listener first.
 */
package com.uc.vmlite.mediaplayer.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.mediaplayer.mode.VideoInfo;
import com.uc.vmlite.mediaplayer.net.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class QualityDialog {
	private Context context;

	private LayoutInflater inflater;
	private Dialog dialog;
	private QualityAdapter adapter;
	private int quality;

	public QualityProvider provider = null;

	public QualityDialog(Context context) {
		this.context = context;
	}

	public void setProvider(QualityProvider provider) {
		this.provider = provider;
	}

	public interface QualityProvider {
		ArrayList<VideoInfo> getQualities();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns false with no dialog when the provider or its list is null. Height stays
	 * wrap-content unless rows times row height exceed the screen height minus twice the top
	 * margin. With a 600 px screen, 60 px top margin and 12 rows of 48 px, 576 exceeds 480, so the
	 * height becomes 480.
	 */
	public boolean show(int quality, DialogInterface.OnDismissListener listener) {
		this.quality = quality;
		View view = this.createView();
		if (view == null) {
			return false;
		}

		dialog = new Dialog(context, R.style.DialogQualityListStyle);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.setOnDismissListener(listener);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = context.getResources().getDimensionPixelSize(
				R.dimen.player_quality_win_width);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		if (adapter != null && adapter.getCount() > 0) {
			int maxHeight = DisplayUtil.getScreenHeight(context) - context.getResources().getDimensionPixelSize(R.dimen.player_quality_top) * 2;
			int listHeight = context.getResources().getDimensionPixelSize(R.dimen.player_quality_height)
					* adapter.getCount();
			if (listHeight > maxHeight) {
				layoutParams.height = maxHeight;
			}
		}
		// x is measured from the left, so subtracting the width and right margin puts the dialog's
		// right edge that margin inside the screen's right edge.
		layoutParams.x = DisplayUtil.getScreenWidth(context) - layoutParams.width
				- context.getResources().getDimensionPixelSize(R.dimen.player_quality_right);
		layoutParams.y = context.getResources().getDimensionPixelSize(R.dimen.player_quality_top);
		window.setAttributes(layoutParams);
		dialog.show();

		return true;
	}

	private View createView() {
		if (provider == null) {
			return null;
		}

		ArrayList<VideoInfo> arrayList = provider.getQualities();
		if (arrayList == null) {
			return null;
		}

		// Copies the provider's list, so later changes to it do not alter the adapter's rows.
		ArrayList<VideoInfo> list = new ArrayList<VideoInfo>(arrayList);

		inflater = LayoutInflater.from(this.context);
		ListView listView = (ListView) inflater.inflate(R.layout.player_quality_list, null);
		adapter = new QualityAdapter(list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing the listener first means choosing a row closes the dialog without
				// calling the caller's dismiss listener. A back press or outside touch still calls
				// it.
				if (dialog != null) {
					dialog.setOnDismissListener(null);
				}

				dismissDialog();
			}
		});

		return listView;
	}

	private class QualityAdapter extends BaseAdapter {

		private List<VideoInfo> videos;

		public QualityAdapter(List<VideoInfo> videos) {
			this.videos = videos;
		}

		@Override
		public int getCount() {
			return videos != null ? videos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return videos != null ? videos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView. It uses the inflater set
			// in createView.
			View view = inflater.inflate(R.layout.player_quality_list_item, null);
			TextView titleTxt = (TextView) view.findViewById(R.id.vf_title);
			VideoInfo item = (VideoInfo) getItem(position);

			if (item == null) {
				return view;
			}

			titleTxt.setText(item.qualityStr);
			// Compares against the quality passed to the latest show call.
			if (item.quality == quality) {
				titleTxt.setTextColor(0xFFEA3F40);
			} else {
				titleTxt.setTextColor(0xFFFFFFFF);
			}

			return view;
		}

	}
}
