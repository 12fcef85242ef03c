package com.uc.vmlite.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Widgets measured and drawn alone, as a layout that holds them would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void flowLayoutWrapsATallerChildBelowTheLineAboveIt() {
        FlowLayout flow = new FlowLayout(context);
        flow.addView(new View(context), new ViewGroup.LayoutParams(60, 20));
        flow.addView(new View(context), new ViewGroup.LayoutParams(60, 50));
        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        assertEquals(20, flow.getChildAt(1).getTop());
        assertEquals(70, flow.getMeasuredHeight());
    }
}
