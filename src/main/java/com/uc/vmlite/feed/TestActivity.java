/*
 * Measures how fast posters load with a chosen image-loader thread count. A run reinitialises the
 * global ImageLoader with that pool size, then fetches feed pages one after another, queuing each
 * poster until 500 items are collected. Each completed poster updates the counter, and the 500th
 * completion writes the milliseconds elapsed since the run began.
 */
package com.uc.vmlite.feed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uc.vmlite.R;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.FeedRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;

import java.util.LinkedList;
import java.util.List;

public class TestActivity extends Activity {
    private TextView counterView;
    private TextView timeView;

    private EditText threadCountInput;

    private int page = 1;
    private List<UGCVideo> items = new LinkedList<>();
    /**
     * Cap on items collected per run and the number of completed loads that ends the timing.
     */
    private int targetCount = 500;
    private int loadedCount = 0;
    private int threadCount = 0;

    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        counterView = findViewById(R.id.tv_count);
        timeView = findViewById(R.id.tv_time);
        threadCountInput = findViewById(R.id.thread_count);
    }

    public void bigDataTest(View view) {
        // Text that is not an integer starts no run.
        try {
            threadCount = Integer.valueOf(threadCountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        builder.threadPoolSize(threadCount);
        // ImageLoader.init ignores a new configuration on an already initialised instance, so the
        // singleton is destroyed first; this changes image loading for the whole app.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(builder.build());
        // State is reset so each run starts from page 1 with an empty list; startTime is taken
        // before the first request, so the time includes the feed fetches.
        page = 1;
        loadedCount = 0;
        items.clear();
        startTime = System.currentTimeMillis();
        loadNext();
    }

    /**
     * Requests are chained: the next page is asked for only inside the previous page's success
     * callback, and an error ends the chain silently.
     */
    private void loadNext() {
        FeedRequest
                .fetchFeed("Test", 2, page, new Callback2() {
                    @Override
                    public void onSuccess(Result result) {
                        List<UGCVideo> ugcVideoList = ((UGCVideoFeed) result.data).getVideos();
                        // The next page number is taken from the result's nextPage.
                        page = result.nextPage;
                        for (UGCVideo item : ugcVideoList) {
                            loadVideo(item);
                        }
                        // Keeps fetching pages until 500 items are collected or a page is empty.
                        // Items past the limit are dropped in loadVideo.
                        if (items.size() < targetCount && !ugcVideoList.isEmpty()) {
                            loadNext();
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                }).execute();
    }

    private void loadVideo(UGCVideo item) {
        // Items beyond 500 are neither kept nor loaded.
        if (items.size() < targetCount) {
            items.add(item);
            ImageLoader.getInstance().loadImage(item.getPoster(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only successful loads count, so if any poster fails the total never reaches
                    // 500 and no time is shown.
                    loadedCount++;
                    counterView.setText(Integer.toString(loadedCount));
                    if (loadedCount >= targetCount) {
                        long spent = System.currentTimeMillis() - startTime;
                        timeView.setText(Long.toString(spent));
                    }
                }
            });
        }
    }
}
