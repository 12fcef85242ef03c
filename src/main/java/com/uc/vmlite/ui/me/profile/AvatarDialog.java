/*
 * Builds and shows a full-width list dialog at the bottom of the screen offering gallery, camera
 * and cancel for picking a profile avatar. showAvatarDialog creates the three labels, inflates the
 * list layout and sizes the window to the display width. It fills the list through
 * DialogItemAdapter, which inflates one centered row per label and reuses rows through a
 * ViewHolder tag. A row click dismisses the dialog, hands off to AvatarHelper for the gallery or
 * the camera, and logs the chosen source with the user id.
 */
package com.uc.vmlite.ui.me.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.user.LoginHelper;

public class AvatarDialog {

    /**
     * 显示选择操作Dialog对话框
     */
    public static void showAvatarDialog(Activity activity) {
        // A null activity shows nothing, because every later step needs it for strings, inflation
        // and window metrics.
        if (activity == null) {
            return;
        }
        // The order matters: the click handler maps index 0 to gallery, index 2 to cancel and any
        // other index to camera.
        final String[] strItems = new String[]{
                activity.getString(R.string.ugc_me_profile_avatar_dialog_item_choose_photo),
                activity.getString(R.string.ugc_me_profile_avatar_dialog_item_take_photo),
                activity.getString(R.string.g_cancel)
        };
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_list_layout, null);
        final Dialog dialog = new Dialog(activity, R.style.DialogTransparentTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        
        DisplayMetrics d = new DisplayMetrics();  
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);
        Window dialogWindow = dialog.getWindow();  
        // The width comes from the activity's default display metrics in pixels, so the dialog
        // spans the whole screen width.
        dialogWindow.getAttributes().width = (int) (d.widthPixels);
        
        ListView lst = (ListView) dialog.findViewById(R.id.dlv);
        lst.setAdapter(new DialogItemAdapter(activity, strItems));

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This defaults to camera and only the gallery branch overwrites it, so the logged
                // source matches the branch taken.
                String fromKey = "camera";

                // A dialog that is still showing is dismissed first; the cancel row then returns
                // before any helper call or analytics event.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (position == 2) {
                        return;
                    }
                }

                if (position == 0) {
                    AvatarHelper.openGallery(activity);
                    fromKey = "gallery";
                } else {
                    AvatarHelper.openCamera(activity);
                }

                Analytics.getInstance().logEvent("ugc_choose_avator_from", "from", fromKey
                        , "uid", LoginHelper.getUid());
            }
        });
        
        // Gravity and the slide animation are set on the window before show(), so the dialog
        // appears anchored to the bottom with that animation style.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.DialogBottomAnim);
        dialog.show();

    }
	
	/**
	 * Adapter over a fixed string array; the item id is simply the position, and each row's label
	 * is set from items[position].
	 */
	public static class DialogItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        private String[] items;

        public DialogItemAdapter(Context context, String[] items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        private class ViewHolder {
            public TextView label;
        }

        public int getCount() {
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = null;
            // On first use the row is inflated and a holder with its label is stored in the view
            // tag; recycled rows read it back, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.dialog_list_center_item, null);
                holder.label = (TextView) view.findViewById(R.id.dialog_item_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.label.setText(items[position]);
            return view;
        }
    }
}
