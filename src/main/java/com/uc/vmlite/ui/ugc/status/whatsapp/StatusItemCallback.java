/*
 * Listener for the storage-permission outcome; WaStatusView calls onStatusGranted when access is
 * held or granted.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

interface StatusItemCallback {

    void onStatusDenied();

    void onStatusGranted();
}
