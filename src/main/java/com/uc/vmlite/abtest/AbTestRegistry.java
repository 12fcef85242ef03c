/*
 * Builds a new list of three configurations on every call. All three share the experiment name
 * test_abtest and differ only in order and variant class, so callers may change the returned list
 * freely.
 */
package com.uc.vmlite.abtest;

import com.uc.vmlite.operate.abtest.variant.AbTestDefault;
import com.uc.vmlite.operate.abtest.variant.AbTestSecondary;
import com.uc.vmlite.operate.abtest.variant.AbTestTopPriority;

import java.util.ArrayList;
import java.util.List;

public final class AbTestRegistry {


    public List<AbTestConfig> getConfigs() {
        List<AbTestConfig> list = new ArrayList<>();
        // The list keeps insertion order (MAX_VALUE, 0, 1), not the order values. Anyone needing
        // priority order must sort by getOrder themselves.
        list.add(AbTestConfig.create("test_abtest", Integer.MAX_VALUE,
                AbTestTopPriority.class));
        list.add(AbTestConfig
                .create("test_abtest", 0,
                        AbTestDefault.class));
        list.add(AbTestConfig.create("test_abtest", 1,
                AbTestSecondary.class));
        return list;
    }
}
