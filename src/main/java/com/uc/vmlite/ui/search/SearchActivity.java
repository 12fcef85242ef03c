/*
 * Hosts the hashtag search screen. It loads saved history, takes its content view from
 * SearchHashTagPresenter, and forwards resume, pause and destroy to the presenter's onStart,
 * onStop and onDestroy. The presenter's exit listener is what closes the activity.
 */
package com.uc.vmlite.ui.search;

import android.os.Bundle;

import com.uc.vmlite.common.BaseActivity;

public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SearchHistory.getInstance().loadHistory();
        
        hashTagPresenter = new SearchHashTagPresenter(this);
        setContentView(hashTagPresenter.getView());
        hashTagPresenter.setExitListener(this::finish);
        hashTagPresenter.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        hashTagPresenter.onStart();
    }

    @Override
    protected void onPause() {
        hashTagPresenter.onStop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hashTagPresenter.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    /**
     * Back press calls the presenter's refresh; the default behaviour of finishing the activity is
     * not invoked here.
     */
    @Override
    public void onBackPressed() {
        hashTagPresenter.refresh();
    }
    
    
    private SearchHashTagPresenter hashTagPresenter;
}
