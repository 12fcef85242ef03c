/*
 * Shows a full-width dialog, anchored to the bottom of the screen, that lists title-bar menu items
 * and reports the one tapped. show builds the dialog, sizes its window to the display width, fills
 * its ListView through MenuAdapter, and sets a click handler. That handler dismisses the dialog
 * before passing the item at the clicked position to OnMenuItemClickListener. MenuAdapter draws
 * each item's string resource in a row of fixed height.
 */
package com.uc.vmlite.ui.ugc.userinfo.titlebar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DeviceUtils;

import java.util.List;

/**
 * UserInfo标题栏 更多菜单
 */
public class MoreMenuDialog {
    /**
     * 显示UserInfo 标题栏更多菜单
     */
    public static void show(Activity activity, final List<TitleMenuItem> items,
                            final OnMenuItemClickListener listener) {
        // A null activity shows nothing, and the listener is never called.
        if (activity == null) {
            return;
        }
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_list_layout, null);
        final Dialog dialog = new Dialog(activity, R.style.DialogTransparentTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(rootView);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The width comes from the activity's display metrics, so on a screen 1080 pixels wide the
        // dialog window is requested at 1080 pixels.
        params.width = dm.widthPixels;

        ListView listView = (ListView) dialog.findViewById(R.id.dlv);
        listView.setAdapter(new MenuAdapter(activity, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first means the listener runs after the menu is closed; the isShowing
                // check skips dismissing a dialog that is already gone.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    // The position indexes the same list handed to MenuAdapter, so each clicked
                    // row maps to exactly one item.
                    listener.onMenuItemClick(items.get(position));
                }
            }
        });

        // 设置弹出窗体的位置
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 弹出窗体带动画效果的，进入退出动画
        dialogWindow.setWindowAnimations(R.style.DialogBottomAnim);

        dialog.show();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(TitleMenuItem item);
    }

    public static class MenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<TitleMenuItem> items;

        public MenuAdapter(Context context, List<TitleMenuItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so the dialog opens empty rather than failing here.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; only a new row is inflated and given layout params.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userinfo_more_menuitem, null);
                // A row inflated without a parent has no list layout params, so they are set here:
                // full width and 48dp high, converted to pixels for this device.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DeviceUtils.dpToPx(48, context)));
            }
            TextView text = (TextView) convertView.findViewById(R.id.userinfo_more_menuitem_text);
            TitleMenuItem item = items.get(position);
            // Each item supplies a string resource id, which is resolved through the context
            // passed to the constructor.
            text.setText(context.getResources().getString(item.textResId));
            return convertView;
        }
    }
}
