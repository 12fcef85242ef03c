/*
 * Gives a host's PresenterCallbacks object to the code that holds the host.
 */
package com.uc.base.presenter;

public interface PresenterHolder {
    PresenterCallbacks getPresenter();
}
