/*
 * Holds static tracking state; slideMode changes from "slide" to "auto_slide" once enableAutoSlide
 * runs after a page auto-advance.
 */
package com.uc.vmlite.ui.ugc.videodetail;

import android.util.SparseArray;

public class VideoDetailTracker {


    /*用于区分使用了自动滚动还是手动滚动*/
    private static String slideMode = "slide";
    public static String pendingTag = "";

    private static SparseArray<String> cache = new SparseArray<>();

    public static void enableAutoSlide() {
        slideMode = "auto_slide";
    }
}
