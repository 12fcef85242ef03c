package com.uc.vmlite.ui.search;

/**
 * 搜索页 Tab 接口
 */
public interface SearchTab {

    /**
     * 当Tab显示
     */
    void onTabShow();

    /**
     * 当Tab被隐藏
     */
    void onTabHide();


    /**
     * Title text for this tab on the search page.
     */
    String getTabTitle();
}
