package com.uc.vmlite.manager.user;

/**
 * Callbacks reporting the start and outcome of a login attempt.
 */
public interface LoginListener {
    void onLoginStart();

    void onLoginSuccess();

    void onLoginFailure();
}
