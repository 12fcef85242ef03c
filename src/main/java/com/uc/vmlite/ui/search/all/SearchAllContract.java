/*
 * Marker type tying the search-all view to the SearchTab contract.
 */
package com.uc.vmlite.ui.search.all;

import com.uc.vmlite.ui.search.SearchTab;

public interface SearchAllContract extends SearchTab {

}
