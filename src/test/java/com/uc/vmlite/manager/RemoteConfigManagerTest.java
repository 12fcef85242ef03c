/*
 * Tests how remote config reaches the app's in-memory config. A requested config is cached under a
 * per-country preference key and applied on a background thread, and listeners are told once every
 * value is set. With no server answer, the bundled config is cached in its place. The apply helper
 * skips the request: it writes a cached config and applies it directly, which the group and domain
 * tests use. tearDown drops the keys the tests set, since the config lasts for the whole process.
 */
package com.uc.vmlite.manager;

import static com.uc.vmlite.manager.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @After
    public void tearDown() {
        AppTestSupport.server(null);
        // The config lives in memory for the process: later tests start from the built-in values.
        for (String key : new String[] {"config_domain_app", "home_search_bar_text", "config_last_update_time"}) {
            AppConfig.getInstance().remove(key);
        }
    }

    /** The config as the app caches it for the current country, then applied as at start. */
    private static void apply(String country, String config) {
        // applyConfig reads the config cached under this country's key, so the country is set
        // before the cache is written and applied.
        AppConfig.setConfig("country", country);
        PrefUtils.commitString("key_config_data_" + country, config);
        RemoteConfigManager.getInstance().applyConfig();
    }

    @Test
    public void offlineFirstStartAppliesTheBundledDefaultConfig() {
        // With no server to answer, only the bundled config can end up in the country's cache.
        AppTestSupport.server(AppTestSupport.NO_SERVER);
        AppConfig.setConfig("country", "BD");
        AppConfig.setConfig("location", "");

        RemoteConfigManager.getInstance().requestConfig();

        // The bundled config, not a cached server answer, names the OTHERS group.
        until(() -> PrefUtils.getString("key_config_data_BD", "").contains("OTHERS")
                && "IN".equals(AppConfig.getConfig("location")));
    }

    @Test
    public void serverConfigIsSavedAndApplied() {
        AppTestSupport.startServer();
        boolean[] applied = {false};
        RemoteConfigManager.ConfigListener listener = () -> applied[0] = true;
        RemoteConfigManager.getInstance().addListener(listener);
        try {
            AppConfig.setConfig("country", "BD");
            RemoteConfigManager.getInstance().requestConfig();

            // a background thread sets the values one by one; the listeners hear once all are set
            until(() -> applied[0]);
            assertEquals("Search videos and hashtags", AppConfig.getConfig("home_search_bar_text"));
            assertEquals(30, AppConfig.getConfigInt("feed_refresh_time"));
            assertEquals("IN", AppConfig.getConfig("location"));
            assertTrue(PrefUtils.getString("key_config_data_BD", "").contains("lastupdatetime"));
        } finally {
            // The manager is shared through getInstance, so the listener is removed even on
            // failure, keeping it from firing in later tests.
            RemoteConfigManager.getInstance().removeListener(listener);
            AppTestSupport.stopServer();
        }
    }

    @Test
    public void locationIsTheFirstGroupListingTheCountryElseTheDefaultGroup() {
        // Group A lists X and is marked default, and group B lists Y and X. X matches A first, Y
        // matches only B, and Z matches neither, so the default A is used.
        String groups = "{\"data\":{\"location\":["
                + "{\"location\":\"A\",\"countrys\":[\"X\"],\"default\":\"1\"},"
                + "{\"location\":\"B\",\"countrys\":[\"Y\",\"X\"]}]}}";
        apply("X", groups);
        assertEquals("A", AppConfig.getConfig("location"));
        apply("Y", groups);
        assertEquals("B", AppConfig.getConfig("location"));
        apply("Z", groups);
        assertEquals("A", AppConfig.getConfig("location"));
    }

    @Test
    public void flatConfigWithDomainMovesTheApiHost() {
        // The domain object's api_base_domain replaces the host that API paths are built on, so
        // the setup path resolves under it, and lastupdatetime is stored as
        // config_last_update_time.
        apply("IN", "{\"lastupdatetime\":\"42\",\"domain\":{\"api_base_domain\":\"http://api2.example\"},"
                + "\"home_search_bar_text\":\"Find\"}");
        assertEquals("http://api2.example/v1/setup", ApiUrls.buildApiUrl(ApiUrls.setupPath));
        assertEquals("Find", AppConfig.getConfig("home_search_bar_text"));
        assertEquals("42", AppConfig.getConfig("config_last_update_time"));
    }

    @Test
    public void withoutCachedConfigTheLocationComesFromTheCountry() {
        // An empty cache gives no groups, so the location comes from the country alone: np gives
        // IN and FR gives OTHERS.
        apply("np", "");
        assertEquals("IN", AppConfig.getConfig("location"));
        apply("FR", "");
        assertEquals("OTHERS", AppConfig.getConfig("location"));
    }
}
