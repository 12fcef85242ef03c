/*
 * Plays animated previews for list items one at a time on the main thread. Auto-play covers items
 * whose ids were marked with markPlayed. setItems replaces the list and posts playNext, which
 * resets the current item and starts the first marked item that has not yet played. When its image
 * loads, showFrame reveals it and schedules playNext again 3500 ms later, so marked items play in
 * list order and the cycle then stops. play lets one item be chosen directly: it resets the rest
 * and cancels the pending step, and the cycle resumes after the chosen item shows. State lives in
 * a process-wide singleton that uses the main handler.
 */
package com.uc.vmlite.mv;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.uc.base.image.CachePaths;
import com.uc.base.image.ImageBinder;
import com.uc.base.image.ImageUrlBuilder;
import com.uc.base.net.model.RecordMVInfo;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.DensityUtils;
import com.elverix.base.app.AppContext;

import java.util.ArrayList;
import java.util.List;

public class WebpFramePlayHelper {
    private static WebpFramePlayHelper instance = new WebpFramePlayHelper();

    /**
     * Ids that may auto-play; markPlayed adds without duplicates, and only clear empties the list.
     */
    private List<Integer> playedIds = new ArrayList<>();

    private List<WebpFrameItem> items = new ArrayList<>();
    /**
     * Index of the last auto-played item. Every use is bounds-checked against items.size() first,
     * because setItems or clear can shrink the list.
     */
    private int currentIndex;

    /**
     * A single Runnable instance, so removeCallbacks can cancel any pending step.
     */
    private Runnable playNextTask = () -> WebpFramePlayHelper.this.playNext();
    private Handler handler;

    private WebpFramePlayHelper() {
        handler = AppContext.getMainHandler();
    }

    /**
     * Example: ids [5, 7, 9], playedIds {7, 9}, none played: the first call plays 7 at index 1,
     * the next plays 9 at index 2, and a third finds nothing and leaves every item reset.
     * framePlayed is never cleared here, so each item object auto-plays once.
     */
    private void playNext() {
        if (playingItem != null) {
            resetItem(playingItem);
            playingItem = null;
        }
        if (items.size() > currentIndex) {
            resetItem(items.get(currentIndex));
        }
        for (int i = 0; i < items.size(); i++) {
            WebpFrameItem item = items.get(i);
            if (playedIds.contains(item.info.getId()) && !item.framePlayed) {
                currentIndex = i;
                item.framePlayed = true;
                playItem(item);
                break;
            }
        }
    }

    public static WebpFramePlayHelper getInstance() {
        return instance;
    }

    void markPlayed(int recordMvId) {
        if (!playedIds.contains(recordMvId)) {
            playedIds.add(recordMvId);
        }
    }

    /**
     * Resets the item at the old index before replacing the list and cancels the pending step.
     * playNext is posted rather than called, so it runs after the current main-thread work.
     */
    void setItems(List<WebpFrameItem> items) {
        if (this.items.size() > currentIndex) {
            resetItem(this.items.get(currentIndex));
        }
        handler.removeCallbacks(playNextTask);
        currentIndex = 0;
        this.items.clear();
        this.items.addAll(items);
        postNext();
    }

    /**
     * Item chosen through play. It takes precedence over currentIndex in getPlayingId and is reset
     * by the next playNext.
     */
    private WebpFrameItem playingItem;

    void play(WebpFrameItem item) {
        if (playingItem != null) {
            resetItem(playingItem);
        }
        playingItem = item;
        resetAll();
        playItem(item);
    }

    /**
     * Returns -1 when nothing was chosen and currentIndex is past the end of the list, e.g. with
     * an empty list.
     */
    int getPlayingId() {
        if (playingItem != null) {
            return playingItem.info.id;
        } else if (items.size() > currentIndex) {
            WebpFrameItem item = items.get(currentIndex);
            return item.info.id;
        } else {
            return -1;
        }
    }

    public void clear() {
        // The pending playNextTask is not removed; if it fires, playNext finds no items and no
        // playing item and does nothing.
        playedIds.clear();
        items.clear();
        playingItem = null;
    }

    private void resetAll() {
        handler.removeCallbacks(playNextTask);
        for (WebpFrameItem i : items) {
            resetItem(i);
        }
    }

    private void postNext() {
        handler.post(playNextTask);
    }

    /**
     * Hides the frame and clears its image. The play icon's visibility comes from the
     * "photo_mv_to_template" config, read on each reset: true hides it and false shows it.
     */
    private void resetItem(WebpFrameItem item) {
        item.frameView.setVisibility(View.INVISIBLE);
        ImageBinder.clearImage(item.frameView, item.info.getGifImg());
        item.frameView.setImageResource(0);

        boolean toTemplate = AppConfig.getConfigBool("photo_mv_to_template", false);

        item.playView.setVisibility(toTemplate ? View.GONE : View.VISIBLE);
        item.loadingBar.setVisibility(View.GONE);
    }

    private void playItem(final WebpFrameItem item) {
        item.playView.setVisibility(View.GONE);
        item.loadingBar.setVisibility(View.VISIBLE);

        String gifImg = item.info.getGifImg();
        String prefix = ImageUrlBuilder.stripQuery(item.info.getGifImg());
        // The cache file is named by the hashCode of the URL without its query, so URLs that
        // differ only in the query share one file.
        String key = CachePaths.getIconDir() + prefix.hashCode();

        ImageBinder.bind(ImageBinder.BindRequest.builder()
                .imageView(item.frameView)
                .url(gifImg)
                .animated(true)
                .cacheToFile(true)
                .cachePath(key)
                .cornerRadius(DensityUtils.dpToPx(8.0F))
                .listener(new ImageBinder.LoadListener() {
                    @Override
                    public void onSuccess(String url) {
                        // No failure handling is set here, so the next step is scheduled only
                        // after a successful load.
                        super.onSuccess(url);
                        showFrame(item);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                })
                .build());
    }

    private void showFrame(WebpFrameItem item) {
        item.frameView.setVisibility(View.VISIBLE);
        item.loadingBar.setVisibility(View.GONE);

        // Each frame stays visible for 3500 ms before playNext moves on.
        handler.postDelayed(playNextTask, 3500);
    }

    /**
     * Groups one row's views with its info; framePlayed marks that the auto-play for this object
     * is done.
     */
    static class WebpFrameItem {
        ImageView staticView;
        ImageView frameView;
        ImageView playView;
        ProgressBar loadingBar;
        RecordMVInfo info;
        boolean framePlayed;
        boolean hidePlayIcon;

        WebpFrameItem(RecordMVInfo info, boolean framePlayed, boolean hidePlayIcon, ImageView staticView, ImageView frameView, ImageView playView, ProgressBar loadingBar) {
            this.info = info;
            this.framePlayed = framePlayed;
            this.hidePlayIcon = hidePlayIcon;
            this.staticView = staticView;
            this.frameView = frameView;
            this.playView = playView;
            this.loadingBar = loadingBar;
        }

        public static WebpFrameItemBuilder builder() {
            return new WebpFrameItemBuilder();
        }

        /**
         * Any setter left uncalled leaves null or false. resetItem and playItem dereference
         * frameView, playView, loadingBar and info, so those four must be set.
         */
        public static class WebpFrameItemBuilder {
            private RecordMVInfo info;
            private boolean framePlayed;
            private boolean hidePlayIcon;
            private ImageView staticView;
            private ImageView frameView;
            private ImageView playView;
            private ProgressBar loadingBar;

            WebpFrameItemBuilder() {

            }

            public WebpFrameItemBuilder setCoverView(ImageView staticView) {
                this.staticView = staticView;
                return this;
            }

            public WebpFrameItemBuilder setProgressBar(ProgressBar loadingBar) {
                this.loadingBar = loadingBar;
                return this;
            }

            public WebpFrameItemBuilder setMvInfo(RecordMVInfo info) {
                this.info = info;
                return this;
            }

            public WebpFrameItemBuilder setFramePlayed(boolean framePlayed) {
                this.framePlayed = framePlayed;
                return this;
            }

            public WebpFrameItem build() {
                return new WebpFrameItem(info, framePlayed, hidePlayIcon, staticView, frameView, playView, loadingBar);
            }

            public WebpFrameItemBuilder setFrameView(ImageView frameIV) {
                this.frameView = frameIV;
                return this;
            }

            public WebpFrameItemBuilder setToTemplate(boolean hidePlayIcon) {
                this.hidePlayIcon = hidePlayIcon;
                return this;
            }

            public WebpFrameItemBuilder setPlayView(ImageView playIV) {
                this.playView = playIV;
                return this;
            }

            @Override
            public String toString() {
                return "WebpFramePlayHelper.WebpFrameItem.WebpFrameItemBuilder(data=" + this.info + ", framePlayed=" + this.framePlayed + ", hidePlayIcon=" + this.hidePlayIcon + ", staticIV=" + this.staticView + ", frameIV=" + this.frameView + ", playIV=" + this.playView + ", loadingBar=" + this.loadingBar + ")";
            }
        }
    }

}
