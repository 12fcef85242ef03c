/*
 * Creates the control UI for a view type and swaps its view in a given container, keeping the
 * current instance while the type stays the same.
 */
package com.uc.vmlite.mediaplayer.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.utils.Logger;

public class PlayerUiFactory {
    private static final String tag = "f";
    private Context context;
    /**
     * -1 means no UI has been created yet.
     */
    private int currentType = -1;
    private PlayerUi currentView = null;

    public PlayerUiFactory(Context context) {
        this.context = context;
    }

    /**
     * With the same type and an existing UI, returns that UI unchanged. Otherwise the old view is
     * removed from child, a new UI is built for type 0, 1 or 3, and its view is added to child.
     * For any other type currentView keeps the previous instance, which is then added back. With a
     * null child no views are moved.
     */
    public PlayerUi setView(int viewType, ViewGroup child) {
        Logger.debug(tag, "setView");
        if(currentType == viewType && currentView != null) {
            return currentView;
        } else {
            currentType = viewType;
        }
        if(currentView != null && child != null) {
            View view = currentView.getView();
            if(view!=null) {
                child.removeView(view);
            }
        }

        switch(viewType) {
            case 0:
                currentView = new MiniController(context) ;
                break;
            case 1:
                currentView = new FullscreenController(context);
                break;
            case 3:
                currentView = new MediaControllerView(context);
                break;
        }
        if(currentView != null && child !=null) {
            View view = currentView.getView();
            if(view!=null) {
                child.addView(view);
            }
        }
        return currentView;
    }
}
