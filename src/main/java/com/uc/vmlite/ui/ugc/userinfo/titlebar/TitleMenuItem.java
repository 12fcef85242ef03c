/*
 * Pairs a menu item id with the string resource id of its label.
 */
package com.uc.vmlite.ui.ugc.userinfo.titlebar;

public class TitleMenuItem {
    public int id;

    public int textResId;

    public TitleMenuItem(int id, int textResId) {
        this.id = id;
        this.textResId = textResId;
    }
}
