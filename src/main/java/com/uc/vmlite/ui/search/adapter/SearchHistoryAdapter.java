/*
 * Supplies search-history chips to a tag layout, each chip showing one history string with a
 * delete button. Deleting removes the entry at that position from the shared SearchHistory store.
 * Once the store is empty it tells the listener to hide the history area, and it then resets the
 * adapter's data from the store.
 */
package com.uc.vmlite.ui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.search.SearchHistory;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.flexbox.TagAdapter;

import java.util.List;

public class SearchHistoryAdapter extends TagAdapter<String> {
    private Context context;
    private List<String> history;
    private OnHideListener listener;

    public SearchHistoryAdapter(Context context, List<String> history, OnHideListener listener) {
        super(history);
        this.context = context;
        this.history = history;
        this.listener = listener;
    }

    @Override
    public View getView(ViewGroup parent, View convertView, int position, String item) {
        // A new chip view is inflated on each call; convertView is not reused.
        View tagView = LayoutInflater.from(context).inflate(R.layout.layout_search_history_item, null);

        // The text comes from the list given to the constructor; when that list is empty, the chip
        // keeps its layout's default text.
        if(!StringUtils.isEmpty(history)){
            TextView textView = (TextView) tagView.findViewById(R.id.search_history_tag);
            textView.setText(history.get(position));
        }
        ViewUtils.setClickListenerById(tagView, R.id.search_history_delete, v -> {
            removeHistory(position,v);
        });

        return tagView;
    }

    /**
     * The store is updated first, so the emptiness check and setData both see the list without the
     * removed entry. Example: with one entry, deleting position 0 empties the store, the listener
     * hides the layout, and the adapter receives the empty list.
     */
    private void removeHistory(int position, View v) {
        SearchHistory.getInstance().removeHistory(position);
        if (listener != null) {
            if(StringUtils.isEmpty(SearchHistory.getInstance().getHistory())){
                listener.hideSearchLayout();
            }
        }
        setData(SearchHistory.getInstance().getHistory());
    }


    public interface OnHideListener {
        void hideSearchLayout();
    }
}
