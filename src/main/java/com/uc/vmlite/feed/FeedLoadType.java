/*
 * Maps integer load types to report names; 2 and 6 share one name, and unknown values fall back to
 * "normal". Marks 0, 1, 3 and 5 as refresh types.
 */
package com.uc.vmlite.feed;

/**
 * 刷新类型
 */

public class FeedLoadType {

    public static String getLoadTypeName(int type) {
        switch (type) {
            case 1:
                return "pull";
            case 2:
            case 6:
                return "scroll_to_bottom";
            case 4:
                return "timeout";
            case 3:
                return "bottom_tab";
            default:
                return "normal";
        }
    }

    public static boolean isRefreshType(int type) {
        return type == 0 || type == 1 || type == 5 || type == 3;
    }
}
