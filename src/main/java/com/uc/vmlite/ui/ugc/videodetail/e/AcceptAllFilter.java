/*
 * Item filter that accepts every video, so nothing is filtered out.
 */
package com.uc.vmlite.ui.ugc.videodetail.e;

import com.uc.elverix.api.pool.ItemFilter;
import com.uc.vmlite.ui.ugc.UGCVideo;

public class AcceptAllFilter implements ItemFilter<UGCVideo> {
    @Override
    public boolean accept(UGCVideo item) {
        return true;
    }
}
