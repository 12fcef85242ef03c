/*
 * Feeds a detail pager from a fixed seed list plus a FeedPool that loads further videos on demand.
 * The first initialCount seed videos become filled holders straight away, and the rest go into the
 * pool. Every batch the pool reports through onItemsAdded(int) is appended as empty holders, which
 * getItem fills from the pool when first read. When the pool needs data it asks the
 * DataSourceIndexer, whose ChangeListener callbacks push their lists back into the pool.
 */
package com.uc.vmlite.ui.ugc.videodetail.outimpl;

import com.uc.elverix.api.feed.ValueHolder;
import com.uc.elverix.api.pool.DataSource;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.elverix.api.pool.FeedPoolListener;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceBase;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceIndexer;

import java.util.ArrayList;
import java.util.List;

public class PooledDataSource extends DataSourceBase implements FeedPoolListener,
        DataSourceIndexer.ChangeListener<UGCVideo> {

    private DataSourceIndexer loader;
    private int initialCount;
    private List<UGCVideo> videos;
    private List<ValueHolder<UGCVideo>> wrappers;
    private FeedPool<UGCVideo> pool;
    /**
     * Set on the first onResume, so seeding from the video list happens once; later resumes only
     * trim holders and re-register.
     */
    private boolean filled;

    public PooledDataSource(DataSourceIndexer loader, List<UGCVideo> videos, int initialCount) {
        this.loader = loader;
        this.initialCount = initialCount;
        this.wrappers = new ArrayList<>();
        this.videos = videos;
        pool = new SimpleFeedPool.Builder().setPoolName("list-data-pool")
                .setPreloadEnabled(true).setDebugEnabled(false)
                .setDataSource(new DataSource() {
                    @Override
                    public int requestData() {
                        // The pool calls this when it wants data; attach registers this source as
                        // the indexer's ChangeListener, and its int result goes back to the pool
                        // unchanged.
                        return loader.attach(PooledDataSource.this);
                    }
                }).build(UGCVideo.class);
        // Registered at construction; onPause removes the listener and onResume adds it back.
        pool.addListener(this);
    }

    @Override
    public void onResume() {
        if (filled) {
            // The pool counts to a listener that comes back all that it holds, so the empty holders
            // made for those videos go first.
            while (!wrappers.isEmpty() && !wrappers.get(wrappers.size() - 1).hasValue()) {
                wrappers.remove(wrappers.size() - 1);
            }
            pool.addListener(this);
            return;
        }
        filled = true;
        for (int i = 0; i < initialCount && i < videos.size(); i++) {
            ValueHolder<UGCVideo> wrapper = new ValueHolder<>();
            wrapper.trySet(videos.get(i));
            wrappers.add(wrapper);
        }
        // Videos before initialCount are shown directly and the rest are left to the pool. With 5
        // videos and initialCount 2, holders 0 and 1 are filled and videos 2 to 4 are pooled.
        pool.addData(videos.subList(initialCount, videos.size()));
    }

    @Override
    public void onPause() {
        pool.removeListener(this);
    }

    @Override
    public int getSize() {
        return wrappers.size();
    }

    @Override
    public UGCVideo getItem(int position) {
        // wrapper代表未知的item,从pool里面获取预缓存数据
        if (position >= wrappers.size()) {
            return null;
        }

        ValueHolder<UGCVideo> wrapper = wrappers.get(position);
        if (!wrapper.hasValue()) {
            UGCVideo video = pool.next();
            wrapper.trySet(video);
        }

        return wrapper.getValue();
    }

    @Override
    public int getPosition() {
        // The start index is the first slot served by the pool. With initialCount 0, as when one
        // video is opened from a push, the pager starts at 0, and that video reaches it only
        // through the pool.
        return initialCount;
    }

    @Override
    public void onItemsAdded(int count) {
        // Holders are appended empty and the new range is reported: with 3 holders and 4 added,
        // progress covers 3 to 6.
        int offset = wrappers.size();
        for (int i = 0; i < count; i++) {
            ValueHolder<UGCVideo> wrapper = new ValueHolder<>();
            wrappers.add(wrapper);
        }
        notifyProgress(offset, count);
    }

    @Override
    public void onError(Exception e) {
        notifyError(e);
    }

    @Override
    public void onItemsAdded(List<UGCVideo> items) {
        pool.addData(items);
    }

    @Override
    public void onItemsRemoved(List<UGCVideo> removed) {
        pool.addData(removed);
    }
}
