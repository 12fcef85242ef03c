/*
 * Gives fragments a simple visibility hook. On each visibility change it asks isFragmentVisible,
 * after the superclass has handled the change, instead of using the passed flag. It then records
 * the result in visible and calls onVisible or onInvisible, which subclasses override.
 */
package com.uc.vmlite.common;

/**
 * 
 * 可见性
 *
 */
public class VisibilityAwareComponent extends BaseFragment {

    protected boolean visible;

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The parameter is not used here. Because the hooks run on every change event, two events
        // with the same state call the same hook twice.
        if (isFragmentVisible()) {
            this.visible = true;
            onVisible();
        } else {
            this.visible = false;
            onInvisible();
        }
    }

    public void onVisible() {

    }

    public void onInvisible() {

    }
}
