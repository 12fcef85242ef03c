package com.uc.vmlite.ui.ugc.videodetail.e;

/**
 * Offset and count are always 0, and getItem returns null for any index.
 */
public class EmptyDataSource extends DataSourceBase {
    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
