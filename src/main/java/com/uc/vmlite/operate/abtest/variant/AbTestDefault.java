package com.uc.vmlite.operate.abtest.variant;

/**
 * Variant of the "test_abtest" experiment: the control group (order 0). AbTestRegistry names it, and
 * AbTestManager reports its name with the experiment's events.
 */
public final class AbTestDefault {
    private AbTestDefault() {
    }
}
