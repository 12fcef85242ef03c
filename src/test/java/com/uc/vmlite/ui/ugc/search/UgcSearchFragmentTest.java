/*
 * Runs the people search page through three queries in one activity. An empty box must only raise
 * a toast. The word kabir must give a list with exactly one author row. A word with no match must
 * show the state layout's no-result message and hide the list. Each search is sent the way the
 * keyboard sends it, through the editor action, once the search box exists.
 */
package com.uc.vmlite.ui.ugc.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.ui.search.SearchTestSupport;
import com.uc.vmlite.ui.ugc.UGCSearchActivity;
import com.uc.vmlite.widgets.item.UGCFanAuthorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The people search: a word finds users by name; no word asks for one; no match says so. */
@RunWith(RobolectricTestRunner.class)
public class UgcSearchFragmentTest extends SearchTestSupport {
    @Test
    public void aWordFindsPeopleByNameAndAnEmptyOrUnmatchedOneSaysSo() {
        UGCSearchActivity page = Robolectric.buildActivity(UGCSearchActivity.class).setup().get();
        // The box may be added after setup, so the test polls the looper until it exists.
        LooperWait.until("the search box", () -> page.findViewById(R.id.etSearch) != null);
        EditText input = page.findViewById(R.id.etSearch);

        // Searching with nothing typed yields only the prompt toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(page.getString(R.string.ugc_search_no_input_tip), AppTestSupport.toast());

        input.setText("kabir");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = page.findViewById(R.id.rv_ugc_videos);
        // Rows that are not author items map to null; author rows give their shown name.
        List<String> names = rows("the people", list, 1, row -> row instanceof UGCFanAuthorItem
                ? ((TextView) row.findViewById(R.id.tv_name)).getText().toString() : null);
        // The query was lower case and the name is not, so the match does not depend on case.
        assertEquals("[Kabir Singh]", names.toString());

        input.setText("nobody");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView message = page.findViewById(R.id.state_layout).findViewById(R.id.tv_message);
        // Polls until the message is visible, since the empty result is not there at once.
        LooperWait.until("no result", message::isShown);
        assertEquals(page.getString(R.string.ugc_search_no_result), message.getText().toString());
        // The result list from the previous search is hidden, not left on screen.
        assertFalse(list.isShown());
    }
}
