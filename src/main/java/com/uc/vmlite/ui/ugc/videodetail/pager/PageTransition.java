/*
 * Why a page became current, passed to PagerViewHolder.setSlideReason.
 */
package com.uc.vmlite.ui.ugc.videodetail.pager;

public enum PageTransition {
    INIT,
    SLIDE_UP,
    SLIDE_DOWN,
    AUTO_SLIDE
}
