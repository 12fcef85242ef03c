/*
 * Calls the search-all list view makes into its presenter.
 */
package com.uc.vmlite.ui.search.all;

import com.uc.vmlite.ui.ugc.UGCVideo;

public interface SearchAllActions {
  int loadPage(int requestFlag);

  void onVideoClick(int adapterPosition, UGCVideo videoInfo);
}
