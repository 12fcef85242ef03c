/*
 * Registers the popup trigger manager through one static call.
 */
package com.uc.vmlite.service;

import com.uc.base.push.popup.PopupTriggerManager;

public class PopupHelper {
    public static void initPopup() {
        PopupTriggerManager.register();
    }
}
