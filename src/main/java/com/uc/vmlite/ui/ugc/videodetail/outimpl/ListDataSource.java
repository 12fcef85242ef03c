/*
 * Keeps its own list of one FeedCache channel's videos and changes it only through the cache's
 * listener callbacks, which arrive between onResume and onPause. A full reload or a removal is
 * reported as a load start, an append or insert as a progress range, and an exception as an error.
 */
package com.uc.vmlite.ui.ugc.videodetail.outimpl;

import android.text.TextUtils;

import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 来源于数据列表
 */
public class ListDataSource extends DataSourceBase implements FeedCache.FeedListener {
    private String channelId;
    private List<UGCVideo> items = new ArrayList<>();
    private int position;
    private UGCVideo currentVideo;

    /**
     * position is the starting index that getPosition returns. It is not an item count.
     */
    public ListDataSource(String channelId, int position) {
        this.channelId = channelId;
        this.position = position;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public UGCVideo getItem(int position) {
        if (position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public int getPosition() {
        return position;
    }

    /**
     * Moves position to the first index whose video id equals currentVideo's id, skipping null
     * entries. With no current video, or no match, the position stays as it was. TextUtils.equals
     * treats two null ids as equal.
     */
    private void updateCurrentPosition() {
        if (currentVideo == null) {
            return;
        }

        final int count = items.size();
        for (int i = 0; i < count; i++) {
            UGCVideo video = items.get(i);
            if (video == null) {
                continue;
            }

            if (TextUtils.equals(video.getId(), currentVideo.getId())) {
                position = i;
                break;
            }
        }
    }

    @Override
    public void onResume() {
        FeedCache.getInstance().addListener(channelId, this);
        updateCurrentPosition();
    }

    @Override
    public void onPause() {
        FeedCache.getInstance().removeListener(this);
    }

    @Override
    public void onException(Exception e) {
        notifyError(e);
    }

    @Override
    public void onItemsLoaded(List<UGCVideo> videos) {
        // A full reload replaces the whole list and is reported as a new load rather than as a
        // range.
        items.clear();
        items.addAll(videos);
        notifyLoadStarted();
    }

    @Override
    public void onMoreItemsLoaded(List<UGCVideo> videos) {
        // The old size is the first new index: 10 items plus 5 loaded reports progress from 10 for
        // 5.
        int offset = items.size();
        items.addAll(videos);
        notifyProgress(offset, videos.size());
    }

    @Override
    public void onItemInserted(int position, UGCVideo video) {
        items.add(position, video);
        notifyProgress(position, 1);
    }

    @Override
    public void onItemRemoved(UGCVideo video) {
        // Removal drops the first equal element, and because no index is kept it is reported as a
        // whole new load. A video that is not in the list still triggers that notification.
        items.remove(video);
        notifyLoadStarted();
    }
}
