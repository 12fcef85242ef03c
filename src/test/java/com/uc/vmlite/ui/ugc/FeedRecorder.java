package com.uc.vmlite.ui.ugc;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uc.vmlite.feed.cache.FeedCache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to one feed of FeedCache, as a feed's screen does, and notes what it hears: each video of
 * a load as its id and share channel, each failure as "error". FeedCache holds it weakly. Also
 * finds a row of a list as the screen lays it out.
 */
public class FeedRecorder implements FeedCache.FeedListener {
    public final List<String> heard = new CopyOnWriteArrayList<>();

    public FeedRecorder(String feed) {
        FeedCache.getInstance().addListener(feed, this);
    }

    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Override
    public void onItemsLoaded(List<UGCVideo> items) {
        for (UGCVideo video : items) {
            heard.add(video.getId() + " " + video.getShareChannel());
        }
    }

    @Override
    public void onException(Exception ex) {
        heard.add("error");
    }

    @Override
    public void onItemRemoved(UGCVideo item) {
    }

    @Override
    public void onMoreItemsLoaded(List<UGCVideo> items) {
    }

    @Override
    public void onItemInserted(int position, UGCVideo item) {
    }
}
