/*
 * Pins the text forms of counts, relative times and durations produced by TextFormatUtils and
 * TimeUtils.
 */
package com.uc.vmlite.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** How counts and times read on the feed, comments and notices. */
@RunWith(RobolectricTestRunner.class)
public class TextAndTimeFormatTest {

    @Test
    public void countsPastTenThousandShowInThousandsCutToOneDecimal() {
        assertEquals("9999", TextFormatUtils.formatCount(9999));
        // 12999 gives 12.9K, not 13.0K, so the thousands are cut rather than rounded; 15000 drops
        // the zero decimal and gives 15K.
        assertEquals("12.9K", TextFormatUtils.formatCount(12999));
        assertEquals("15K", TextFormatUtils.formatCount(15000));
        // A negative count reads 0, and a string that is not a number reads empty.
        assertEquals("0", TextFormatUtils.formatCount(-5));
        assertEquals("12.3K", TextFormatUtils.formatCountString("12345"));
        assertEquals("", TextFormatUtils.formatCountString("many"));
    }

    @Test
    public void timesShowHowLongAgoThenTheDate() {
        Context context = RuntimeEnvironment.getApplication();
        // Times are passed as strings of epoch seconds, hence milliseconds divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("Just now", TimeUtils.formatRelativeTime(context, String.valueOf(now - 30)));
        assertEquals("2m ago", TimeUtils.formatRelativeTime(context, String.valueOf(now - 150)));
        // The extra five seconds keep each value just past its whole-hour or whole-day mark.
        assertEquals("3h ago", TimeUtils.formatRelativeTime(context, String.valueOf(now - 3 * 3600 - 5)));
        assertEquals("6d ago", TimeUtils.formatRelativeTime(context, String.valueOf(now - 6 * 86400 - 5)));
        // Thirty days back reads as day/month, 800 days back as day/month/year, both formatted
        // here with the default locale and zone.
        long monthAgo = now - 30L * 86400;
        assertEquals(new SimpleDateFormat("dd/MM").format(new Date(monthAgo * 1000)),
                TimeUtils.formatRelativeTime(context, String.valueOf(monthAgo)));
        long yearsAgo = now - 800L * 86400;
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(yearsAgo * 1000)),
                TimeUtils.formatRelativeTime(context, String.valueOf(yearsAgo)));
        assertEquals("", TimeUtils.formatRelativeTime(context, "soon"));
        // 3725000 ms is 3725 s, that is 62 minutes 5 seconds; minutes are not folded into hours.
        assertEquals("62'05\"", TimeUtils.formatDuration(3725000));
    }
}
