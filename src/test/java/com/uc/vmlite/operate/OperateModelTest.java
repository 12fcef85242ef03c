/*
 * Robolectric tests of OperateModel's A/B grouping of operation resources. receive caches a JSON
 * array of resources and then applies it, and load waits until loadResource calls back with the
 * index and item chosen for a code. The bucket a device lands in is kept in PrefUtils under
 * "abtest_bucket_<code>", and OperateManager reports the chosen groups as "code:index". The tests
 * check five things: a stable choice, caching of a server fetch, forced regrouping, loads queued
 * together, and a resource past its time window.
 */
package com.uc.vmlite.operate;

import static com.uc.vmlite.manager.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A/B groups of the operation resources, as OperateManager receives them from the server. */
@RunWith(RobolectricTestRunner.class)
public class OperateModelTest {
    /**
     * One home_tab resource with a time window ending at 2000000000 and two items whose ranges
     * split buckets 0-99 in halves.
     */
    private static final String HALVES = "{\"res_code\":\"home_tab\",\"start_time\":0,\"end_time\":2000000000,"
            + "\"item\":[{\"range\":\"0,49\"},{\"range\":\"50,99\"}]}";

    /** The resources as fetchOperateConfig hands them on: cached, then applied. */
    private static void receive(OperateModel model, String... resources) throws Exception {
        JSONArray array = new JSONArray("[" + String.join(",", resources) + "]");
        // Saving first means a new OperateModel in the same test reads these resources from the
        // cache.
        model.saveCache(array.toString());
        model.applyRemoteData(array);
    }

    private static Object[] load(OperateModel model, String code) {
        // Slot 0 holds the index and slot 1 the item; a null index means no answer yet, while -1
        // still counts as an answer.
        Object[] result = new Object[2];
        model.loadResource(code, (index, item) -> {
            result[0] = index;
            result[1] = item;
        });
        until(() -> result[0] != null);
        return result;
    }

    @Test
    public void deviceKeepsItsVariantAndEveryEventNamesIt() throws Exception {
        OperateModel model = new OperateModel();
        receive(model, HALVES);

        Object[] chosen = load(model, "home_tab");
        int index = (Integer) chosen[0];
        // The -1 default marks a missing bucket. For example, bucket 73 must select item 1, whose
        // range starts at 50.
        int bucket = PrefUtils.getInt("abtest_bucket_home_tab", -1);
        assertEquals(bucket < 50 ? 0 : 1, index);
        assertEquals(bucket < 50 ? 0 : 50, ((OperateRange) chosen[1]).rangeMin);
        assertEquals("home_tab:" + index, OperateManager.getInstance().getAbTestSummary());

        // The next run reads the cache and lands in the same group.
        assertEquals(index, load(new OperateModel(), "home_tab")[0]);
    }

    @Test
    public void operationsFromTheServerAreCachedForTheNextStart() {
        AppTestSupport.startServer();
        try {
            // The fetch runs in the background, so the test waits for operate.json to be written
            // before the server is stopped.
            OperateManager.getInstance().fetchOperateConfig();
            File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "operate.json");
            until(() -> cache.length() > 0);
        } finally {
            AppTestSupport.stopServer();
        }
        Object[] preload = load(new OperateModel(), "video_preload");
        // The server's video_preload resource must reach a fresh model through the cached file.
        assertEquals(99, ((OperateRange) preload[1]).rangeMax);
    }

    @Test
    public void forcedRegroupDropsTheChoiceAndNewOrForcedCodesAreUpdated() throws Exception {
        OperateModel model = new OperateModel();
        List<String> updated = new ArrayList<>();
        for (String code : new String[] {"home_tab", "splash"}) {
            // Each handler records its code when notified, so the list shows which resources
            // counted as updated.
            model.registerHandler(code, new OperateItemHandler<OperateRange>() {
                public OperateRange createItem() {
                    return new OperateRange();
                }

                public void bindItem(OperateRange item, JSONObject jsonItem) {
                }

                public void notifyUpdate() {
                    updated.add(code);
                }

                public OperateResource<OperateRange> fetchResource() {
                    return null;
                }
            });
        }
        receive(model, HALVES);
        load(model, "home_tab");
        // Only home_tab has been received, so only its handler is notified.
        assertEquals("[home_tab]", updated.toString());

        updated.clear();
        // Receiving HALVES unchanged, plus the new splash, must notify only splash while the
        // home_tab group survives.
        receive(model, HALVES, "{\"res_code\":\"splash\",\"item\":[]}");
        assertEquals("[splash]", updated.toString());
        assertTrue(OperateManager.getInstance().getAbTestSummary().startsWith("home_tab:"));

        updated.clear();
        // Adds abtest_force_gen true to the same resource, which must make it regroup.
        receive(model, HALVES.replace("{\"res_code\"", "{\"abtest_force_gen\":true,\"res_code\""));
        assertEquals("[home_tab]", updated.toString());
        // A default of 0 tells a stored -1 apart from a missing key.
        assertEquals(-1, PrefUtils.getInt("abtest_bucket_home_tab", 0));
        assertEquals("", OperateManager.getInstance().getAbTestSummary());
    }

    @Test
    public void loadsQueuedTogetherAreAllAnswered() throws Exception {
        receive(new OperateModel(), HALVES, HALVES.replace("home_tab", "search_tab"));

        // The next run: the first load reads the cache for both codes.
        OperateModel restarted = new OperateModel();
        List<Integer> answered = new ArrayList<>();
        restarted.loadResource("home_tab", (index, item) -> answered.add(index));
        restarted.loadResource("search_tab", (index, item) -> answered.add(index));
        // Both loads are queued before any cache read, and each must be answered once the cache is
        // read.
        until(() -> answered.size() == 2);
    }

    @Test
    public void resourceOutsideItsTimeIsMissing() throws Exception {
        OperateModel model = new OperateModel();
        // An end_time of 1000 puts the window in the past.
        receive(model, HALVES.replace("2000000000", "1000"));

        Object[] result = load(model, "home_tab");
        // A resource outside its window answers with index -1 and no item.
        assertEquals(-1, result[0]);
        assertNull(result[1]);
    }
}
