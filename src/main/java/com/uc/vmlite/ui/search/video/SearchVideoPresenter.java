/*
 * Lets the video search view request pages by load mode and report clicked videos.
 */
package com.uc.vmlite.ui.search.video;

import com.uc.vmlite.ui.ugc.UGCVideo;

public interface SearchVideoPresenter {
  int loadPage(int loadMode);

  void onVideoClicked(int itemPosition, UGCVideo video);
}
