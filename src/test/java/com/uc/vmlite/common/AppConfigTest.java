/*
 * Checks how AppConfig, a key-value store backed by PrefUtils, behaves in the Robolectric
 * application. The first test expects app start to have filled in the app id and client id
 * already. The second covers keys held in memory in the main process until flushPersistentKeys
 * writes them, and the third covers flags stored as strings.
 */
package com.uc.vmlite.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void startReadsTheAppIdFromAssetsAndStoresTheClientIdAtOnce() {
        // Reading config.ini directly and then through AppConfig shows that start copied the
        // asset's app id into the config.
        assertEquals("com.uc.vmlite.app.website",
                DeviceUtils.readAssetAppId(RuntimeEnvironment.getApplication(), "config.ini"));
        assertEquals("com.uc.vmlite.app.website", AppConfig.getConfig("appid"));
        // The client id is not a fixed value, so the test only requires that the prefs hold one
        // and that AppConfig reports the same one.
        String clientId = PrefUtils.getString("clientid", null);
        assertNotNull(clientId);
        assertEquals(clientId, AppConfig.getConfig("clientid"));
    }

    @Test
    public void mainProcessBuffersPersistentKeysUntilTheFlush() {
        AppConfig.setConfig("nickname", "Ann");
        AppConfig.setConfig("config_api_tag", "t1");
        assertEquals("Ann", AppConfig.getConfig("nickname"));
        // The value is not yet in the prefs because the write is held in memory until the flush.
        assertNull(PrefUtils.getString("nickname", null));
        // a buffered write wins over what an earlier run left in the prefs
        PrefUtils.putString("gender", "1");
        AppConfig.setConfig("gender", "2");
        assertEquals("2", AppConfig.getConfig("gender"));

        AppConfig.flushPersistentKeys();
        assertEquals("Ann", PrefUtils.getString("nickname", null));
        // A key that is not persistent never reaches the prefs.
        assertNull(PrefUtils.getString("config_api_tag", null));

        // After the flush, writes go straight through, and the prefs win over the map.
        AppConfig.setConfig("nickname", "Bea");
        assertEquals("Bea", PrefUtils.getString("nickname", null));
        assertEquals("Bea", AppConfig.getConfig("nickname"));
    }

    @Test
    public void onlyYesReadsAsTrue() {
        // setConfigBool stores the flag in a form that getConfigBool reads back as true.
        AppConfig.setConfigBool("auto_play", true);
        assertTrue(AppConfig.getConfigBool("auto_play", false));
        // The literal string "true" reads as false even against a default of true, so
        // getConfigBool does not parse with Boolean rules.
        AppConfig.setConfig("auto_play", "true");
        assertFalse(AppConfig.getConfigBool("auto_play", true));
        // The default is returned only when the key is absent.
        assertTrue(AppConfig.getConfigBool("no_such_key", true));
    }
}
