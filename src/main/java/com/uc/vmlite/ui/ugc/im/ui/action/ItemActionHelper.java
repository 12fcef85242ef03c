/*
 * Shows a reusable popup list of actions for one item and turns the tapped row into a listener
 * callback. show saves the item and position, asks the subclass for a packed action code and
 * labels, and shows the popup at the bottom of the anchor's window only when both are valid.
 * onItemClick reads the tapped row's 4-bit field, and dispatchAction calls the matching method on
 * every registered listener in order. A tap therefore reports whatever the last show call saved.
 */
package com.uc.vmlite.ui.ugc.im.ui.action;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemActionHelper<T> implements AdapterView.OnItemClickListener {
    protected Context context;

    /**
     * Packed action codes for the open menu, one 4-bit field per row; show refuses any value of
     * zero or below.
     */
    private int menuType;

    /**
     * Item and position from the last show call; dispatchAction reports these, and show overwrites
     * them even when the menu is then rejected.
     */
    private T item;
    private int position;

    private PopupItemAdapter adapter;

    private PopupWindow popupWindow;
    private View contentView;
    private ListView listView;

    private List<ItemActionListener<T>> listeners;

    public ItemActionHelper(Context context) {
        this.context = context;
        listeners = new ArrayList<ItemActionListener<T>>();
    }

    public void addActionListener(ItemActionListener<T> listener) {
        listeners.add(listener);
    }

    public abstract int getMenuType(T item);

    public abstract String[] getMenuItems(T item);

    private boolean isValidMenu(View anchor, int menuType, String[] items) {
        return anchor != null && menuType > 0 && items != null && items.length > 0;
    }

    private void updateItems(String[] items) {
        // The adapter is created and bound once because the same ListView is reused; later menus
        // only swap the labels.
        if (adapter == null) {
            adapter = new PopupItemAdapter(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }

    public void show(View anchor, int position, T item) {
        if (item == null) {
            return;
        }
        this.position = position;
        this.item = item;
        menuType = getMenuType(item);
        String[] items = getMenuItems(item);
        // An invalid menu returns silently: no popup appears and no listener is told.
        if (!isValidMenu(anchor, menuType, items)) {
            return;
        }
        initPopup();
        listView.setOnItemClickListener(this);
        updateItems(items);
        showPopup(anchor);
    }

    private void initPopup() {
        if (popupWindow == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.ugc_comment_popu, null);
            listView = (ListView) contentView.findViewById(R.id.listview);
            popupWindow = new PopupWindow(DensityUtils.getScreenWidth(context), ViewGroup.LayoutParams.MATCH_PARENT);
            // A tap on the content view itself, rather than on a list row, dismisses the popup.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x4c000000));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before dispatch; position here is the tapped row, which selects a 4-bit
        // field, not the item position saved by show.
        popupWindow.dismiss();
        if (listeners.isEmpty()) {
            return;
        }
        int action = getActionAt(menuType, position);
        dispatchAction(action);
    }

    protected void dispatchAction(int action) {
        switch (action) {
            case 0:
                for (ItemActionListener<T> listener : listeners) {
                    listener.onCancel();
                }
                break;
            case 1:
                for (ItemActionListener<T> listener : listeners) {
                    listener.onReport(position, item);
                }
                break;
            case 2:
                for (ItemActionListener<T> listener : listeners) {
                    listener.onDelete(position, item);
                }
                break;
            case 3:
                for (ItemActionListener<T> listener : listeners) {
                    listener.onResend(position, item);
                }
                break;
            case 4:
                for (ItemActionListener<T> listener : listeners) {
                    listener.onCopy(position, item);
                }
                break;
            // Codes 5 to 15 fit in a field but have no listener method, so they are only logged.
            default:
                LogUtils.Logger.log("ItemActionHelper", "action is invalid " + action);
        }
    }

    private void showPopup(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    // each menu entry's action is stored as a 4-bit field of the menu type
    private int getActionAt(int menuType, int position) {
        // Example: menuType 788 and row 1 give 788 >> 4 = 49, and 49 & 15 = 1, so onReport is
        // dispatched; rows past the packed fields read 0, which is onCancel.
        return menuType >> position * 0x4 & 0xf;
    }
}
