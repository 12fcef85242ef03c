/*
 * A/B bucket bounds for one item; -1 means no range was configured.
 */
package com.uc.vmlite.operate;

public class OperateRange {

    public int rangeMin = -1;
    public int rangeMax = -1;
}
