package com.uc.vmlite.manager.user;

/**
 * Callbacks of a login attempt.
 */
public interface LoginListener {
    /**
     * The login went through (for a guest, the Facebook authorization that its account is bound
     * to), so the action that asked for the login may start.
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
