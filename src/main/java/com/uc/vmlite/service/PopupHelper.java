package com.uc.vmlite.service;

import com.uc.base.push.popup.PopupInitializer;

public class PopupHelper {
    public static void initPopup() {
        PopupInitializer.init();
    }
}
