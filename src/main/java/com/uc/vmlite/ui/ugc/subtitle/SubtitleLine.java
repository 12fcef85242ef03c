/*
 * Holds one subtitle entry: its start time and text, a StaticLayout built on request for a given
 * paint and width, and a vertical offset set by its user. Lines order by start time.
 */
package com.uc.vmlite.ui.ugc.subtitle;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

class SubtitleLine implements Comparable {

    private StaticLayout layout;
    private long startTime;
    private String text;
    private float lineOffset;

    SubtitleLine(long startTime, String text) {
        this.startTime = startTime;
        this.text = text;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareStartTime((SubtitleLine) o);
    }

    void buildLayout(TextPaint textPaint, int contentWidth) {
        // Until this runs getLayout returns null and getLayoutHeight reports 0; call it again if
        // paint or width change.
        layout = new StaticLayout(text, textPaint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    long getStartTime() {
        return startTime;
    }

    StaticLayout getLayout() {
        return layout;
    }

    int getLayoutHeight() {
        return layout == null ? 0 : layout.getHeight();
    }
    public float getLineOffset() {
        return lineOffset;
    }

    public void setLineOffset(float lineOffset) {
        this.lineOffset = lineOffset;
    }
    public int compareStartTime(SubtitleLine other) {
        if (other == null) return -1;
        // The long difference is cast to int, e.g. 5000 against 2000 gives 3000, so later lines
        // sort after earlier ones.
        return (int) (startTime - other.getStartTime());
    }
}
