/*
 * Presents the items of a LoadMoreAdapter as a detail-page data source that starts at a fixed
 * index. It reads the adapter's item list and its FeedPool directly. Empty holders in that list
 * are filled from the pool when first read. Pool callbacks arrive only between onResume and
 * onPause, since only then is this source the adapter's listener, and they become load and
 * progress notifications.
 */
package com.uc.vmlite.ui.ugc.videodetail.outimpl;

import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.feed.ValueHolder;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.elverix.api.pool.FeedPoolListener;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceBase;

import java.util.List;

/**
 * 来源于feed的数据加载
 */
public class FeedDataSource extends DataSourceBase implements FeedPoolListener {
    private FeedPool<UGCVideo> itemPool;
    private List<ValueHolder<UGCVideo>> feedItems;
    private LoadMoreAdapter<UGCVideo> feed;
    private int position;

    public FeedDataSource(LoadMoreAdapter<UGCVideo> feed, int position) {
        this.position = position;
        this.feedItems = feed.getItems();
        this.itemPool = feed.getDataSource();
        this.feed = feed;
    }

    @Override
    public int getSize() {
        return feedItems.size();
    }

    @Override
    public UGCVideo getItem(int position) {
        // Out-of-range positions, negative ones included, give null instead of throwing.
        if (position >= feedItems.size() || position < 0) {
            return null;
        }

        ValueHolder<UGCVideo> wrapper = feedItems.get(position);
        // wrapper代表未知的item,从pool里面获取预缓存数据
        if (!wrapper.hasValue()) {
            // An empty holder takes whatever video the pool hands out next, so the order of reads
            // decides which video fills which slot.
            UGCVideo video = itemPool.next();
            wrapper.trySet(video);
        }

        return wrapper.getValue();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void onItemsAdded(int count) {
        // The list already holds the new items, so size minus count is where they begin. With 25
        // items after adding 5, the offset is 20 and progress covers 20 to 24. With 5 items after
        // adding 5, the offset is 0 and it is reported as a fresh load.
        int offset = feedItems.size() - count;
        if (offset <= 0) {
            notifyLoadStarted();
        } else {
            notifyProgress(offset, count);
        }
    }

    @Override
    public void onError(Exception e) {
        notifyError(e);
    }

    @Override
    public void onResume() {
        feed.setLoadListener(this);
    }

    @Override
    public void onPause() {
        feed.setLoadListener((FeedPoolListener) null);
    }

    @Override
    public boolean hasMore() {
        // Asking whether more exists also calls the pool's loadMore. States 0 and 1 count as more;
        // any other value counts as the end.
        int state = itemPool.loadMore();
        return state == 1 || state == 0;
    }
}
