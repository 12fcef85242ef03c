/*
 * Feed list callback fixed to UGCVideo items, adding no methods.
 */
package com.uc.vmlite.ui.ugc.feed;

import com.uc.elverix.api.feed.FeedListCallback;
import com.uc.vmlite.ui.ugc.UGCVideo;

public  interface FeedDataListener extends FeedListCallback<UGCVideo> {
}
