/*
 * Turns a FeedPool into RecyclerView rows: the adapter registers itself as the pool's listener,
 * and each onItemsAdded call appends that many empty slots and tells the RecyclerView about the
 * new rows. A slot gets its value only when it is first bound, through dataSource.next(), so pool
 * values go to slots in bind order. While attached to a RecyclerView, a scroll listener calls
 * dataSource.loadMore() whenever scrolling stops at the bottom, and the footer view shows a
 * loading or end marker depending on the returned state. Subclasses supply item holders through
 * createItemHolder. Attach and detach are passed on to holders as onVisible and onHidden.
 */
package com.uc.elverix.api.feed;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uc.elverix.api.pool.FeedPool;
import com.uc.elverix.api.pool.FeedPoolListener;
import com.uc.vmlite.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with one slot per item announced through onItemsAdded, a single footer row at the end,
 * and a header row at position 0 whenever headerView is set. Slots start empty and are filled from
 * the pool only when bound.
 */
public abstract class LoadMoreAdapter<E> extends RecyclerView.Adapter implements FeedPoolListener {

    /**
     * getItemViewType derives these from a position, and createHolder, bindHolder, attachHolder
     * and detachHolder switch on them.
     */
    private static final int VIEW_TYPE_FOOTER = 1;              // footer view
    private static final int VIEW_TYPE_HEADER = 2;              // header view
    private static final int VIEW_TYPE_ITEM = 0;                // item view

    /**
     * Source of item values; the constructor registers this adapter as its listener.
     */
    private FeedPool<E> dataSource;
    /**
     * Optional second listener; onItemsAdded and onError are forwarded to it after the adapter's
     * own handling.
     */
    private FeedPoolListener loadListener;
    private int footerLayoutRes;

    /**
     * Set by createHolder to the newest footer holder; while it is null, the show and hide helpers
     * do nothing.
     */
    protected BaseFeedViewHolder<E> footerHolder;
    /**
     * One slot per announced item, in row order; a slot's value stays null until a bind or
     * removeItem fills it from the pool.
     */
    protected List<ValueHolder<E>> items;

    private int requestCount;

    /**
     * layoutRes is the layout inflated for the footer row.
     */
    public LoadMoreAdapter(FeedPool<E> dataSource, int layoutRes){
        this.dataSource = dataSource;
        this.footerLayoutRes = layoutRes;
        dataSource.addListener(this);

        items = new ArrayList<>();
        this.footerHolder = null;
    }

    public LoadMoreAdapter(FeedPool<E> dataSource) {
        // Uses listview_load_footer as the footer layout.
        this(dataSource, R.layout.listview_load_footer);
    }

    public void setLoadListener(FeedPoolListener loadListener) {
        this.loadListener = loadListener;
    }

    public List<ValueHolder<E>> getItems() {
        return items;
    }

    public FeedPool<E> getDataSource(){
        return this.dataSource;
    }

    /**
     * When set, it adds a row at position 0 and shifts every item row down by one.
     */
    private View headerView;

    public void setHeaderView(View headerView){
        this.headerView = headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindHolder((BaseFeedViewHolder<E>) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder){
        attachHolder((BaseFeedViewHolder<E>) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder){
        detachHolder((BaseFeedViewHolder<E>) holder);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
        // Needs a layout manager set on the RecyclerView before the adapter, since
        // getLayoutManager() is dereferenced here.
        recyclerView.getLayoutManager().setItemPrefetchEnabled(false);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // In a grid, header and footer rows span every column and item rows take one; with 3
            // spans the footer gets a span size of 3.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position){
                    if (LoadMoreAdapter.this.getItemViewType(position) == VIEW_TYPE_FOOTER
                            || LoadMoreAdapter.this.getItemViewType(position) == VIEW_TYPE_HEADER){
                        //如果是footer
                        //如果是header
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
        // Added here and removed in onDetachedFromRecyclerView, so load-more only fires while the
        // adapter is attached.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView){
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public abstract BaseFeedViewHolder<E> createItemHolder(ViewGroup parent);

    /**
     * 需要找到合适的holder 然后返回
     * @param parent 父布局
     * @param viewType viewType 类型
     * @return BaseFeedViewHolder
     */
    public BaseFeedViewHolder<E> createHolder(ViewGroup parent, int viewType){
        // Stays null for the header type when headerView is unset.
        BaseFeedViewHolder<E> holder = null;
        switch (viewType){
            case VIEW_TYPE_ITEM:
                holder = createItemHolder(parent);
                // Only item holders get onCreate, called with null extras; footer and header
                // holders skip it.
                holder.onCreate(null);
                break;
            case VIEW_TYPE_FOOTER:
                LayoutInflater inflater =
                        (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the footer view starts without layout params
                // from the RecyclerView.
                holder = new FooterViewHolder<>(inflater.inflate(footerLayoutRes, null));
                // Kept so the loading and end markers inside the footer can be switched later.
                footerHolder = holder;
                break;
            case VIEW_TYPE_HEADER:
                if (headerView != null) {
                    // Each header holder wraps the same headerView instance; full-span staggered
                    // params make it cover all columns in a staggered grid.
                    holder = new FooterViewHolder<>(headerView);
                    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams.setFullSpan(true);
                    headerView.setLayoutParams(layoutParams);
                }
                break;
            default:
                throw new InvalidParameterException("bad view type!");
        }
        return holder;
    }

    /**
     * 对不同种类的holder绑定数据
     * 注意point是不修改的
     * @param holder BaseFeedViewHolder
     * @param point 当前需要绑定的ViewHolder的position
     */
    public void bindHolder(BaseFeedViewHolder<E> holder, int point){
        switch (holder.getItemViewType()){
            case VIEW_TYPE_FOOTER:
                break;
            case VIEW_TYPE_ITEM:
                // For example, with a header, adapter position 1 reads items[0].
                int pos = (headerView != null) ? (point - 1) : point; // 偏移
                ValueHolder<E> valueHolder = items.get(pos);
                // The first bind of a slot takes the next pool value; later binds reuse it, so a
                // slot keeps the first value it got. If next() yields null, the slot stays empty
                // and is retried on the next bind, and bindData is skipped.
                if (valueHolder.getValue() == null) {
                    valueHolder.trySet(dataSource.next()); // 尝试从数据拉流中获取下一条数据
                }
                E data = valueHolder.getValue();
                if (data != null) {
                    holder.bindData(data); // 更新数据
                }
                break;
        }
    }

    /**
     * 当某一个holder被移除无用状态下回调此函数
     * @param holder 需要被回收的holder
     */
    public void detachHolder(BaseFeedViewHolder<E> holder){
        // Footer holders get no callback; item and header holders are told they are hidden.
        super.onViewDetachedFromWindow(holder);
        switch (holder.getItemViewType()){
            case VIEW_TYPE_FOOTER:
                break;
            case VIEW_TYPE_ITEM:
                holder.onHidden();
                break;
            case VIEW_TYPE_HEADER:
                holder.onHidden();
                break;
        }
    }

    /**
     * 当某一个holder被添加时回调此函数
     * @param holder 需要被添加的holder
     */
    public void attachHolder(BaseFeedViewHolder<E> holder){
        super.onViewAttachedToWindow(holder);
        switch (holder.getItemViewType()){
            case VIEW_TYPE_FOOTER:
                // Only staggered-grid params are changed, making the footer span every column;
                // other layout managers keep their params as they are.
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams lp
                            = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    lp.setFullSpan(true);
                }
                break;
            case VIEW_TYPE_ITEM:
                holder.onVisible();
                break;
            case VIEW_TYPE_HEADER:
                holder.onVisible();
                break;
        }
    }

    @Override
    public int getItemViewType(int position){
        // Order is header (if any), then items, then one footer. With a header and 5 items,
        // position 6 gives 6 - 1 >= 5 and is the footer. getHeaderCount is 1 exactly when the
        // header exists.
        if(headerView != null && position == 0){
            return VIEW_TYPE_HEADER;
        }
        // 有header时数据位置需减去header占用的一位
        if(position - getHeaderCount() >= items.size()){
            return VIEW_TYPE_FOOTER;
        }

        return VIEW_TYPE_ITEM;
    }

    /**
     * 关于可见的item数目统一在这里处理
     * @return 可见的item数
     */
    @Override
    public int getItemCount(){
        // For example, 5 items with a header give 7 rows: header, 5 items, footer. With no items
        // there is still the footer row.
        return headerView == null ? (items.size() + 1) : (items.size() + 2);
    }

    public int getDataCount() {
        return items.size();
    }

    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    /**
     * 向Pool中添加数据
     * @param data 添加列表
     * @return 添加结果
     */
    public boolean appendData(List<E> data){
        // Only hands the data to the pool; rows appear when the pool later calls onItemsAdded.
        return dataSource.addData(data);
    }

    /**
     * Empties both the pool and the slots; the footer row and any header stay, as getItemCount
     * never falls below 1.
     */
    public void reset(){
        requestCount = 0;
        dataSource.clear();
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * index counts within items, not adapter positions, so no header offset is added; a null item
     * is ignored. The slot is pre-filled, so bindHolder never pulls a pool value into it.
     */
    public void insertItem(int index, E item) {
        if (item != null) {
            ValueHolder<E> holder = new ValueHolder<>();
            holder.trySet(item);
            items.add(index, holder);

            notifyItemInserted(index);
            notifyDataSetChanged();
        }
    }

    public boolean removeItem(E item) {
        ValueHolder<E> findHolder = null;
        boolean ret = true;

        // Each empty slot passed during the scan is filled from the pool, as binding would do, so
        // items not yet shown can also match; the scan stops at the first equals() match.
        for (ValueHolder<E> e : items) {
            if (e.getValue() == null) {
                e.trySet(dataSource.next());
            }
            if (e.hasValue() && e.getValue().equals(item)) {
                findHolder = e;
                break;
            }
        }
        if (findHolder == null) {
            return false;
        }

        // Removes the matching slot itself, then refreshes every row.
        ret = items.remove(findHolder);
        if (ret) {
            notifyDataSetChanged();
        }
        return ret;
    }

    @Override
    public void onItemsAdded(int count) {
        // Size before the new slots are added; this is the start index of the inserted range.
        int originSize = items.size();
        for (int i = 0; i < count; i++) {
            items.add(new ValueHolder<E>());
        }


        // The forwarded listener runs before the RecyclerView is notified.
        if (loadListener != null) {
            loadListener.onItemsAdded(count);
        }

        // An empty list gets a full refresh. Otherwise the new slots are announced as inserted
        // from their start index.
        if (originSize <= 0) {
            notifyDataSetChanged();
        } else {
            // For example, with a header, 10 existing slots and 5 new ones, rows 11 to 15 are
            // reported as inserted.
            notifyItemRangeInserted(originSize + getHeaderCount(), count);
        }
    }

    @Override
    public void onError(Exception e) {
        // An error only hides the loading indicator; the end marker is left as it is.
        hideLoading();

        if (loadListener != null) {
            loadListener.onError(e);
        }
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy){
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState){
            // 滑到无法向下滚动，说明滑到底了
            if (newState == 0 && !recyclerView.canScrollVertically(1)) {
                // 触发加载更多，根据返回的状态更新footer
                int state = dataSource.loadMore();

                // States 0 and 1 show the loading indicator and hide the end marker, 2 shows the
                // end marker, and any other value leaves the footer unchanged.
                if (state == 1 || state == 0) {
                    showLoading();
                } else if (state == 2) {
                    showEnd();
                }
            }
        }
    };

    /**
     * INVISIBLE keeps the indicator's space, while hideEnd uses GONE.
     */
    private void hideLoading(){
        if (footerHolder != null) {
            footerHolder.itemView.findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
        }
    }

    private void showLoading(){
        if (footerHolder != null) {
            footerHolder.itemView.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
            // Showing the loading indicator also hides the end marker, but showEnd does not hide
            // the loading indicator.
            hideEnd();
        }
    }

    /**
     * Protected, so subclasses can show the end marker themselves.
     */
    protected void showEnd(){
        if (footerHolder != null) {
            footerHolder.itemView.findViewById(R.id.view_end).setVisibility(View.VISIBLE);
        }
    }

    private void hideEnd(){
        if (footerHolder != null) {
            footerHolder.itemView.findViewById(R.id.view_end).setVisibility(View.GONE);
        }
    }
}
