/*
 * Immutable pair of an item id and a string resource id for one privacy setting row.
 */
package com.uc.vmlite.ui.me.privacy;

public class PrivacyItem {
    private int id;
    private int titleResId;

    public PrivacyItem(int id, int titleResId) {
        this.id = id;
        this.titleResId = titleResId;
    }

    public int getId() {
        return id;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
