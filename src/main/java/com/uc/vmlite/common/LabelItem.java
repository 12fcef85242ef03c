package com.uc.vmlite.common;

public class LabelItem {

    private String label;

    private String key;

    private int sortOrder = -1;

    /**
     * Leaves label null and sortOrder at -1.
     */
    public LabelItem(String key) {
        this.key = key;
    }

    /**
     * Leaves key null.
     */
    public LabelItem(String label, int sortOrder) {
        this.sortOrder = sortOrder;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }
}
