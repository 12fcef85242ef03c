/*
 * Makes an ImageView that shows a LoadingDrawable built around a LoadingAnimator. The animator is
 * picked through LoadingAnimatorFactory from the lv_animator XML attribute, with 0 when it is
 * absent. Running follows visibility: setVisibility and onVisibilityChanged start the drawable
 * when visible and stop it otherwise, and detaching stops it. The one-argument constructor reads
 * no attributes, so the renderer stays null there until setLoadingRenderer is called.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.uc.vmlite.R;

public class LoadingView extends ImageView{
    private LoadingDrawable renderer;
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readStyle(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readStyle(context, attrs);
    }

    private void readStyle(Context context, AttributeSet attrs) {
        // Any exception is printed and leaves the renderer unchanged, so start and stop do nothing
        // until a renderer is set.
        try {
            TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
            LoadingAnimator animator = LoadingAnimatorFactory.create(context, styleAttrs.getInt(R.styleable.LoadingView_lv_animator, 0));
            this.setLoadingRenderer(animator);
            styleAttrs.recycle();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new drawable and sets it as the image; start and stop then act on this
     * newest one.
     */
    public void setLoadingRenderer(LoadingAnimator animator){
        this.renderer = new LoadingDrawable(animator);
        this.setImageDrawable(renderer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stopLoading();
    }

    public void startLoading(){
        // Checks this view's own visibility flag, so a visible ancestor alone doesn't start the
        // animation while this view is hidden.
        if (renderer!=null && this.getVisibility() == View.VISIBLE){
            this.renderer.start();
        }
    }

    public void stopLoading(){
        if (this.renderer!=null){
            this.renderer.stop();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE){
            startLoading();
        }else{
            stopLoading();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Also called when an ancestor's visibility changes; the value passed is that view's new
        // visibility.
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE){
            startLoading();
        }else{
            stopLoading();
        }
    }
}
