package com.uc.vmlite.widgets.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over one data list with header views before it and footer views after it. Data
 * positions count from the first data row; adapter positions count headers too. Subclasses build
 * and bind data rows through the data hooks, and a set OnItemClickListener gets row taps.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_TYPE_BASE = 0x40000000;
    private static final int FOOTER_TYPE_BASE = 0x50000000;

    /** The data rows; dataList is the same list under the other name subclasses use. */
    protected final List<T> items = new ArrayList<>();
    protected final List<T> dataList = items;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getDataList() {
        return items;
    }

    public List<T> getData() {
        return items;
    }

    public int getDataCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyDataSetChanged();
    }

    protected boolean isDataPosition(int position) {
        int dataPosition = position - getHeaderCount();
        return dataPosition >= 0 && dataPosition < items.size();
    }

    /** Replaces the data with a copy of list, so the caller may go on changing its own list. */
    public void setData(List<T> list) {
        List<T> copy = list != null ? new ArrayList<>(list) : null;
        items.clear();
        if (copy != null) {
            items.addAll(copy);
        }
        notifyDataSetChanged();
    }

    public void replaceItems(List<T> list) {
        setData(list);
    }

    public void refreshData(List<T> list) {
        setData(list);
    }

    public void setItems(List<T> list) {
        setData(list);
    }

    public void clearData() {
        setData(null);
    }

    public void appendData(List<T> list) {
        insertData(items.size(), list);
    }

    public void addData(List<T> list) {
        appendData(list);
    }

    public void appendItems(List<T> list) {
        appendData(list);
    }

    public void insertData(int index, List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (items.isEmpty()) {
            // A first page is a fresh list: an insert before a shown header or footer would keep
            // that view in place and open the list scrolled to its end.
            setData(list);
            return;
        }
        items.addAll(index, list);
        notifyItemRangeInserted(index + getHeaderCount(), list.size());
    }

    public void addItem(T item) {
        insertItem(items.size(), item);
    }

    public void insertItem(int index, T item) {
        items.add(index, item);
        notifyItemInserted(index + getHeaderCount());
    }

    public void removeDataAt(int index) {
        items.remove(index);
        notifyItemRemoved(index + getHeaderCount());
    }

    public void removeItemAt(int index) {
        removeDataAt(index);
    }

    /** Removes count data rows from index on. */
    public void removeItems(int index, int count) {
        if (count <= 0) {
            return;
        }
        items.subList(index, index + count).clear();
        notifyItemRangeRemoved(index + getHeaderCount(), count);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + items.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderCount();
        if (position < headers) {
            return HEADER_TYPE_BASE + position;
        }
        int dataPosition = position - headers;
        if (dataPosition >= items.size()) {
            return FOOTER_TYPE_BASE + dataPosition - items.size();
        }
        return getDataItemViewType(dataPosition);
    }

    /** View type of the data row at dataPosition; the three names are one hook. */
    protected int getDataItemViewType(int dataPosition) {
        return getDataViewType(dataPosition);
    }

    protected int getDataViewType(int dataPosition) {
        return getItemType(dataPosition);
    }

    protected int getItemType(int dataPosition) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE_BASE && viewType - FOOTER_TYPE_BASE < footerViews.size()) {
            return new FixedViewHolder(footerViews.get(viewType - FOOTER_TYPE_BASE));
        }
        if (viewType >= HEADER_TYPE_BASE && viewType - HEADER_TYPE_BASE < headerViews.size()) {
            return new FixedViewHolder(headerViews.get(viewType - HEADER_TYPE_BASE));
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    /** Creates the holder of a data row; the three names are one hook. */
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException(getClass().getName() + " builds no data rows");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        int dataPosition = position - getHeaderCount();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener == null) {
                    return;
                }
                // Read at tap time, so rows moved since binding report where they are now.
                int pos = holder.getAdapterPosition() - getHeaderCount();
                boolean valid = pos >= 0 && pos < items.size();
                onItemClickListener.onItemClick(v, valid ? items.get(pos) : null, valid ? pos : -1);
            }
        });
        onBindDataViewHolder(holder, dataPosition);
    }

    /** Binds the data row at dataPosition; the three names are one hook. */
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int dataPosition) {
        onBindItemViewHolder(holder, dataPosition);
    }

    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int dataPosition) {
        onBindItemHolder(holder, dataPosition);
    }

    public void onBindItemHolder(RecyclerView.ViewHolder holder, int dataPosition) {
    }

    /** Headers and footers span every column of a grid. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isDataPosition(position) ? lookup.getSpanSize(position) : grid.getSpanCount();
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (holder instanceof FixedViewHolder && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
