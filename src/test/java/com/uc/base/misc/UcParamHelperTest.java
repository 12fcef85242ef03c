/*
 * Builds a request URL through BaseRequest2 and checks the query parameters added to it from
 * AppConfig. These include the device id stored encrypted under uc_ds_new.
 */
package com.uc.base.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.utils.AesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UcParamHelperTest {

    @Test
    public void everyRequestUrlCarriesTheUcParams() {
        AppConfig.setConfig("appid", "com.uc.vmlite.app.test");
        AppConfig.setConfig("uc_cp", "cc:IN;na:New India");
        // Clearing the stored value makes building the URL produce and store one, which is read
        // back below.
        AppConfig.setConfig("uc_ds_new", "");
        String url = BaseRequest2.create().buildUrl("http://api.example/v1/x");

        Uri uri = Uri.parse(url);
        assertEquals("chcpfrlaminintpfprpvssvesvds", uri.getQueryParameter("uc_param_str"));
        assertEquals("com.uc.vmlite.app.test", uri.getQueryParameter("ch"));
        // Checked on the raw string, because getQueryParameter would decode the %20 of the space.
        assertTrue(url, url.contains("&cp=cc:IN;na:New%20India&"));
        assertEquals("android", uri.getQueryParameter("fr"));
        assertEquals("199", uri.getQueryParameter("pf"));
        assertEquals(AppConfig.getConfig("screen_width") + "x" + AppConfig.getConfig("screen_height"),
                uri.getQueryParameter("ss"));

        // ds and ni are the device id, sealed once and kept
        String ds = AppConfig.getConfig("uc_ds_new");
        // The trailing & shows that ni is followed by further parameters.
        assertTrue(url, url.contains("&ds=" + ds) && url.contains("&ni=" + ds + "&"));
        assertFalse(AppConfig.getConfig("utdid").isEmpty());
        // Decrypting ds gives back the utdid, so ds is the utdid encrypted with AesCipher.
        assertEquals(AppConfig.getConfig("utdid"), AesCipher.decrypt(ds));
    }
}
