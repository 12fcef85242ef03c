/*
 * Callbacks for a tapped header row and for the more row.
 */
package com.uc.vmlite.ui.search.all.header;

import com.uc.base.net.model.SearchHashTag;

public interface AllHeaderListener
{
    void onItemClick(int position, SearchHashTag data);
    void onMoreClick();
}
