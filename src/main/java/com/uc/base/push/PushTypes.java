package com.uc.base.push;

/**
 * Enum constant names are compared as strings against incoming push data, so renaming a constant
 * changes matching.
 */
public class PushTypes {
    public enum PushTarget {
        url,
        video_detail,
        topic_detail
    }

    public enum DisplayStyle {
        text,
        singlepic,
        middlepic,
        fullpic,
        singlepictitle
    }
}
