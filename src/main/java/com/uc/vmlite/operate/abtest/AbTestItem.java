package com.uc.vmlite.operate.abtest;

/**
 * One variant of an experiment: the bucket range [rangeMin, rangeMax] it takes, both inclusive.
 */
public class AbTestItem {
    public int rangeMin = -1;
    public int rangeMax = -1;

    boolean contains(int bucket) {
        return bucket >= rangeMin && bucket <= rangeMax;
    }
}
