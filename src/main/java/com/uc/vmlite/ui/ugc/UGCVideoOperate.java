/*
 * Handles operate items of type OperateRange. createItem returns a new OperateRange, bindItem
 * leaves the item as it is, and fetchResource returns null. notifyUpdate makes UgcFeedParser
 * register its preload listener.
 */
package com.uc.vmlite.ui.ugc;

import com.uc.vmlite.operate.OperateItemHandler;
import com.uc.vmlite.operate.OperateRange;
import com.uc.vmlite.operate.OperateResource;

import org.json.JSONObject;

/**
 * 运营位定制
 */
public class UGCVideoOperate implements OperateItemHandler<OperateRange> {

    @Override
    public OperateRange createItem() {
        return new OperateRange();
    }

    @Override
    public void notifyUpdate() {
        UgcFeedParser.registerPreloadListener();
    }

    @Override
    public void bindItem(OperateRange item, JSONObject data) {
    }

    @Override
    public OperateResource<OperateRange> fetchResource() {
        return null;
    }

}
