/*
 * Renders the flat country list as three row kinds, chosen by each Country's itemType: a
 * positioning header, an index-letter header and a selectable country row. The type returned by
 * getItemType decides which custom view onCreateItemHolder builds. onBindItemHolder binds a row
 * only when the item's type and its holder class agree. Only country rows receive the click
 * listener, which is how a selection leaves the list.
 */
package com.uc.vmlite.ui.me.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.entity.Country;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

public class CountryAdapter extends BaseRecyclerAdapter<Country> {

    protected interface CountryClickListener {
        void onCountrySelected(Country country);
    }

    /**
     * Given once at construction and handed to every country row on bind; a null listener makes
     * CountryItem ignore taps.
     */
    private CountryClickListener listener;

    public CountryAdapter(CountryClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemType(int position) {
        // itemType is used directly as the RecyclerView view type, so the three row kinds must
        // keep distinct values.
        return items.get(position).itemType;
    }

    // item types: -1 positioning header, -2 index letter, -3 country
    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            return new PositioningItemHolder(new PositioningItem(parent.getContext()));
        } else if (viewType == -2) {
            return new IndexItemHolder(new IndexItem(parent.getContext()));
        }
        // Any type other than -1 and -2 falls through to a country row.
        return new CountryItemHolder(new CountryItem(parent.getContext()));
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        Country item = items.get(position);
        if (item == null) {
            return;
        }
        int itemType = item.itemType;
        // Checking both the type and the holder class leaves a mismatched row unbound instead of
        // throwing ClassCastException on the cast.
        if (itemType == -1 && holder instanceof PositioningItemHolder) {
            ((PositioningItemHolder)holder).positioningItem.bind(item);
        } else if (itemType == -2 && holder instanceof IndexItemHolder) {
            ((IndexItemHolder)holder).indexItem.bind(item);
        } else if (itemType == -3 && holder instanceof CountryItemHolder) {
            ((CountryItemHolder)holder).countryItem.bind(item, listener);
        }
    }

    private class CountryItemHolder extends RecyclerView.ViewHolder {
        public CountryItem countryItem;
        public CountryItemHolder(View itemView) {
            super(itemView);
            countryItem = (CountryItem)itemView;
        }
    }

    private class PositioningItemHolder extends RecyclerView.ViewHolder {
        public PositioningItem positioningItem;
        public PositioningItemHolder(View itemView) {
            super(itemView);
            positioningItem = (PositioningItem)itemView;
        }
    }

    private class IndexItemHolder extends RecyclerView.ViewHolder {
        public IndexItem indexItem;
        public IndexItemHolder(View itemView) {
            super(itemView);
            indexItem = (IndexItem)itemView;
        }
    }
}
