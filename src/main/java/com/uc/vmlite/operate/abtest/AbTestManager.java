package com.uc.vmlite.operate.abtest;

import android.text.TextUtils;

import com.uc.vmlite.abtest.AbTestConfig;
import com.uc.vmlite.abtest.AbTestRegistry;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.operate.OperateResource;
import com.uc.vmlite.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Puts the device into a stored bucket 0..99 per resource code and picks the variant whose range
 * holds the bucket. The bucket stays until the server forces a new group for that code or the code
 * is new, so a device keeps its variant across runs.
 */
public class AbTestManager {

    static final int BUCKETS = 100;
    private static final String KEY_BUCKET = "abtest_bucket_";
    private static final String KEY_INDEX = "abtest_index_";

    private final Random random = new Random();

    /**
     * New codes and codes marked abtest_force_gen get a fresh bucket on their next choice.
     */
    public void updateGroups(List<OperateResource> remoteList, List<String> oldRemoteCodes) {
        for (OperateResource resource : remoteList) {
            if (resource.forceGen || !oldRemoteCodes.contains(resource.resCode)) {
                PrefUtils.commitInt(KEY_BUCKET + resource.resCode, -1);
                PrefUtils.commitInt(KEY_INDEX + resource.resCode, -1);
            }
        }
    }

    /**
     * Returns the index of the item whose range holds this device's bucket, or -1 when none does.
     */
    public int chooseIndex(String code, List<AbTestItem> items) {
        int bucket = getBucket(code);
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).contains(bucket)) {
                index = i;
                break;
            }
        }
        PrefUtils.commitInt(KEY_INDEX + code, index);
        return index;
    }

    private int getBucket(String code) {
        int bucket = PrefUtils.getInt(KEY_BUCKET + code, -1);
        if (bucket < 0 || bucket >= BUCKETS) {
            bucket = random.nextInt(BUCKETS);
            PrefUtils.commitInt(KEY_BUCKET + code, bucket);
        }
        return bucket;
    }

    /**
     * "code:index" of every code that has a chosen variant, joined with commas, for example
     * "splash:1,video_preload:0". Empty when no variant is chosen.
     */
    public String getSummary(List<String> codes) {
        List<String> parts = new ArrayList<>();
        for (String code : codes) {
            int index = PrefUtils.getInt(KEY_INDEX + code, -1);
            if (index >= 0 && !parts.contains(code + ":" + index)) {
                parts.add(code + ":" + index);
            }
        }
        return TextUtils.join(",", parts);
    }

    public void reportEvent(String code, OperateResource resource, Map<String, Object> statsMap) {
        List<Object> args = new ArrayList<>();
        args.add("code");
        args.add(code);
        args.add("index");
        args.add(String.valueOf(resource.selectedIndex));
        args.add("variant");
        args.add(variantName(code, resource.selectedIndex));
        if (statsMap != null) {
            for (Map.Entry<String, Object> entry : statsMap.entrySet()) {
                args.add(entry.getKey());
                args.add(String.valueOf(entry.getValue()));
            }
        }
        Analytics.getInstance().logEvent("abtest", args.toArray());
    }

    public void reportNoResource(String code) {
        Analytics.getInstance().logEvent("abtest", "code", code, "index", "-1", "result", "no_resource");
    }

    /**
     * The registered variant class of the code whose order equals the chosen index; the one with
     * the highest order stands for "no variant chosen".
     */
    static String variantName(String code, int index) {
        AbTestConfig fallback = null;
        for (AbTestConfig config : new AbTestRegistry().getConfigs()) {
            if (!config.getName().equals(code)) {
                continue;
            }
            if (config.getOrder() == index) {
                return config.getTargetClass().getSimpleName();
            }
            if (fallback == null || config.getOrder() > fallback.getOrder()) {
                fallback = config;
            }
        }
        return fallback != null && index < 0 ? fallback.getTargetClass().getSimpleName() : "";
    }
}
