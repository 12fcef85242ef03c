/*
 * Checks that PreinstallHelper.applyPublisher changes the publisher config only for a recognised
 * appid.
 */
package com.uc.base.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uc.vmlite.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreinstallHelperTest {

    @Test
    public void aPreinstalledBuildTakesItsPublisherFromItsAppId() {
        AppConfig.setConfig("pub", "store@play");
        AppConfig.setConfig("sub_pub", "x");
        AppConfig.setConfig("appid", "com.uc.vmlite.app.other");
        // An unrecognised appid returns false and leaves pub unchanged.
        assertFalse(PreinstallHelper.applyPublisher());
        assertEquals("store@play", AppConfig.getConfig("pub"));

        AppConfig.setConfig("appid", "com.uc.vmlite.app.xiaomi");
        // A recognised appid returns true, overwrites pub from the appid and clears sub_pub to an
        // empty string.
        assertTrue(PreinstallHelper.applyPublisher());
        assertEquals("bravo@xiaomivmate", AppConfig.getConfig("pub"));
        assertEquals("", AppConfig.getConfig("sub_pub"));
    }
}
