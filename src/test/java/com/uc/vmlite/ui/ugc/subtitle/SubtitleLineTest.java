/*
 * A SubtitleLine test: lines sort by start time, and each builds a text layout of its own at a
 * given width.
 */
package com.uc.vmlite.ui.ugc.subtitle;

import static org.junit.Assert.assertEquals;

import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubtitleLineTest {

    /** Lines sort by their start time and lay out their own text. */
    @Test
    public void linesSortByStartTimeAndLayOutTheirText() {
        List<SubtitleLine> lines = new ArrayList<>();
        lines.add(new SubtitleLine(4000, "second"));
        lines.add(new SubtitleLine(1500, "first"));
        // The lines sort by their natural order: 1500 goes ahead of 4000, even though it was added
        // second.
        Collections.sort(lines);

        SubtitleLine first = lines.get(0);
        // The layout is built at a width of 300 before getLayout is read.
        first.buildLayout(new TextPaint(), 300);
        assertEquals(1500, first.getStartTime());
        assertEquals("first", first.getLayout().getText().toString());
    }
}
