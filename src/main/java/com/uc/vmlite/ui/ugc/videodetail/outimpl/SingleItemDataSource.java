package com.uc.vmlite.ui.ugc.videodetail.outimpl;

import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceBase;

/**
 * 单独固定的对象（单个数据），不会再变化
 */
public class SingleItemDataSource extends DataSourceBase {
    /**
     * Fixed for the lifetime of the source. getVideo returns it for every position, with a size
     * of 1 and a start index of 0.
     */
    private UGCVideo video;

    public SingleItemDataSource(UGCVideo video) {
        this.video = video;
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public UGCVideo getItem(int position) {
        return video;
    }

    @Override
    public int getPosition() {
        return 0;
    }
}
