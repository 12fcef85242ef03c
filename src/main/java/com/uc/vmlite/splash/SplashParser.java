/*
 * Turns one splash JSON item into a SplashInfo for the operate loader and starts fetching its
 * poster image as soon as the item is parsed.
 */
package com.uc.vmlite.splash;

import com.uc.vmlite.operate.OperateItemHandler;
import com.uc.vmlite.operate.OperateResource;

import org.json.JSONObject;

public class SplashParser implements OperateItemHandler<SplashInfo> {
    @Override
    public OperateResource<SplashInfo> fetchResource() {
        return null;
    }

    @Override
    public SplashInfo createItem() {
        return newInfo();
    }

    @Override
    public void bindItem(SplashInfo splashInfo, JSONObject jsonItem) {
        parseInfo(splashInfo, jsonItem);
    }

    @Override
    public void notifyUpdate() {

    }

    public SplashInfo newInfo() {
        return new SplashInfo();
    }

    public void parseInfo(SplashInfo info, JSONObject object) {
        // Missing keys do not throw: strings default to an empty string and numbers to 0.
        info.subItemId = object.optString("sub_item_id");
        info.duration = object.optLong("duration");
        info.maxShow = object.optInt("max_show");
        info.poster = object.optString("poster");
        info.type = object.optString("type");
        info.url = object.optString("url");
        // Preloading is skipped when poster is empty.
        SplashManager.getInstance().preloadImage(info.poster);
    }
}
