package com.uc.vmlite.share;

/**
 * One entry of the share menu: the platform or action name and its icon.
 */
public class ShareItem {
    private String name;
    private int iconRes;

    public ShareItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
