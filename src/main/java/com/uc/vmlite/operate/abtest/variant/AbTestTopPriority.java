package com.uc.vmlite.operate.abtest.variant;

/**
 * Variant of the "test_abtest" experiment: the group that stands when no variant is chosen
 * (the highest order). AbTestRegistry names it, and AbTestManager reports its name with the
 * experiment's events.
 */
public final class AbTestTopPriority {
    private AbTestTopPriority() {
    }
}
