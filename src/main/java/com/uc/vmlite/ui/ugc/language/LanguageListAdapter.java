/*
 * Feeds LanguageManager's language list to a RecyclerView, one LanguageSelectItem per row. The
 * list is fetched once, in the constructor. The listener set on the adapter is handed to each item
 * as the item is created.
 */
package com.uc.vmlite.ui.ugc.language;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.language.LanguageItem;
import com.uc.vmlite.language.LanguageManager;

import java.util.List;

class LanguageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LanguageSelectListener listener;
    private List<LanguageItem> languages;

    LanguageListAdapter() {
        languages = LanguageManager.getInstance().getLanguages();
    }

    /**
     * Only items created after this call get the new listener; items already built keep the one
     * that was current at their creation.
     */
    void setListener(LanguageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(new LanguageSelectItem(parent, listener));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // Every holder made by onCreateViewHolder is a LanguageViewHolder, so this check passes
        // for them. The position indexes the list taken at construction.
        if (holder instanceof LanguageViewHolder) {
            LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
            languageViewHolder.languageItem.bind(languages.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    private class LanguageViewHolder extends RecyclerView.ViewHolder {
        LanguageSelectItem languageItem;

        LanguageViewHolder(View itemView) {
            super(itemView);
            languageItem = (LanguageSelectItem) itemView;
        }
    }
}
