package com.uc.vmlite.ui.ugc.videodetail.e;

/**
 * Size and position are always 0, and getItem returns null for any index.
 */
public class EmptyDataSource extends DataSourceBase {
    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public int getPosition() {
        return 0;
    }
}
