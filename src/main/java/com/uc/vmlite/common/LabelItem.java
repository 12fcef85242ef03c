package com.uc.vmlite.common;

/**
 * A text with a key or an order. Comment requests also report their failures as one: the message
 * is the key of a LabelItem(String), or the label of a LabelItem(String, int) whose order is the
 * status code.
 */
public class LabelItem {

    /** The comment that the video detail page was opened for. */
    private static String commentId;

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

    public String getMessage() {
        return label != null ? label : key;
    }

    public static void saveCommentId(String id) {
        commentId = id;
    }
}
