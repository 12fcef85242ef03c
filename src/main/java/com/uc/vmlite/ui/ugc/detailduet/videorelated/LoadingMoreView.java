/*
 * Lazily builds a footer view holding a loading animation. The first call to getView, show or hide
 * inflates it, and later calls reuse it. Show and hide toggle both the container and the inner
 * loading view.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;

public class LoadingMoreView {

    private Context context;
    private View loadingView;
    private View loadingContainer;

    public LoadingMoreView(Context context) {
        this.context = context;
    }

    public View getView() {
        ensureInflated();
        return loadingContainer;
    }

    public void show() {
        ensureInflated();
        loadingContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        ensureInflated();
        // The container is GONE so it takes no space, while the inner view only turns INVISIBLE
        // and keeps its size inside the hidden container.
        loadingContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates with a null root, so no parent layout params are applied, and sets a 100dp minimum
     * height; the loading view is looked up once and cached alongside the container.
     */
    private void ensureInflated() {
        if (loadingContainer == null) {
            loadingContainer = LayoutInflater.from(context).inflate(R.layout.loading_more_lottie, null);
            loadingContainer.setMinimumHeight(DensityUtils.dpToPx(context, 100.0F));
            loadingView = (View) loadingContainer.findViewById(R.id.loading_view);
        }
    }

}
