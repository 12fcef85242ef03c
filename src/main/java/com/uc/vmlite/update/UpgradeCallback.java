package com.uc.vmlite.update;

/**
 * Result of the device-info report; onSuccess gets the raw server response.
 */
interface UpgradeCallback {

    /**
     * Called on success
     * @param response the response
     */
    void onSuccess(String response);

    /**
     * Called on failure
     */
    void onFailure();
}
