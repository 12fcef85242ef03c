package com.uc.vmlite.update;

/**
 * The latest check-in answer: whether a newer version exists and how to get it. Fields keep their
 * earlier values when a later answer leaves them out.
 */
class UpdateInfo {
    /** 1 when the server asks to run the setup report again */
    int resetup;
    boolean hasUpdate;
    boolean forceUpdate;
    String title = "";
    String content = "";
    /** store page of the new version */
    String gpUrl = "";
    /** apk download address, and its file name (the part after the last slash) */
    String url = "";
    String fileName = "";
    String md5 = "";
    /** apk size in bytes */
    long size;
    /** least time between two background prompts */
    long freqMillis;
}
