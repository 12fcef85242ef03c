package com.uc.vmlite.manager.user;

/**
 * Callbacks of a login attempt.
 */
public interface LoginListener {
    /**
     * The login went through (or the Facebook authorization did), so the action that asked for the
     * login may start.
     */
    void onLoginSuccess();

    /**
     * The user cancelled the authorization.
     */
    void onLoginCancel();

    /**
     * The authorization or the login failed.
     */
    void onLoginFailure();
}
