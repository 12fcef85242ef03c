/*
 * Places a RecordMVView in a plain activity and follows its status view through three states:
 * loading at start, the empty message after showEmptyState, then the list after setData with two
 * templates. Each step idles the main looper before checking what isShown reports.
 */
package com.uc.vmlite.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.uc.base.net.model.RecordMVInfo;
import com.uc.vmlite.R;
import com.uc.vmlite.mv.RecordMVView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The MV template page's status view, filled by MultiStatusController: loading first, then the
 * empty state with the page's own text, or the templates.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiStatusViewTest {

    @Test
    public void pageShowsLoadingThenItsEmptyTextOrItsTemplates() {
        // The page is set as the activity's whole content so it is attached and isShown can be
        // true.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordMVView page = new RecordMVView(activity);
        activity.setContentView(page);
        idle();
        RecyclerView list = page.findViewById(R.id.recycleView);
        assertTrue(page.findViewById(R.id.loading_lottie).isShown());
        assertFalse(list.isShown());

        page.showEmptyState();
        idle();
        TextView message = page.findViewById(R.id.tv_message);
        assertTrue(message.isShown());
        assertEquals(activity.getString(R.string.me_page_video_list_no_history), message.getText().toString());
        assertFalse(page.findViewById(R.id.loading_lottie).isShown());

        List<RecordMVInfo> templates = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            RecordMVInfo info = new RecordMVInfo();
            // Only id and name are set; two templates are enough for the list to replace the
            // message.
            info.id = i;
            info.name = "mv" + i;
            templates.add(info);
        }
        page.setData(templates, false);
        idle();
        assertTrue(list.isShown());
        assertFalse(message.isShown());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
