/*
 * Adds no members of its own; it groups a video search tab under SearchTab.
 */
package com.uc.vmlite.ui.search.video;

import com.uc.vmlite.ui.search.SearchTab;

public interface SearchVideoCallback extends SearchTab {
}
