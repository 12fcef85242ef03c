package com.uc.vmlite.operate.abtest.variant;

/**
 * Variant of the "test_abtest" experiment: the second group (order 1). AbTestRegistry names it, and
 * AbTestManager reports its name with the experiment's events.
 */
public final class AbTestSecondary {
    private AbTestSecondary() {
    }
}
