/*
 * Checks UploadParams.getParams, which merges UploadSdk's global params under the request's own
 * params. It then applies the signer's map over both, and drops empty keys. Worked case: global
 * p1_ver=1 and p1_method=global, own p1_method=savefile. The signer sees global p1_ver=1 and own
 * p1_method=savefile, and adds p1_sign=1/savefile. Its p1_ver=2 replaces the global 1.
 */
package com.lanreza.rainbow.upload2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanreza.rainbow.UploadSdk;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadParamsTest {
    @After
    public void restore() {
        // Global params and the signer live on the UploadSdk singleton, so each test's entries are
        // removed again.
        UploadSdk.getInstance().getGlobalParams().remove("p1_ver");
        UploadSdk.getInstance().getGlobalParams().remove("p1_method");
        UploadSdk.getInstance().setSigner(null);
    }

    @Test
    public void ownParamsBeatTheGlobalOnesAndTheSignerSeesBothAndHasTheLastWord() {
        UploadSdk.getInstance().getGlobalParams().put("p1_ver", "1");
        UploadSdk.getInstance().getGlobalParams().put("p1_method", "global");
        UploadSdk.getInstance().setSigner((global, own) -> {
            Map<String, String> sign = new HashMap<>();
            sign.put("p1_sign", global.get("p1_ver") + "/" + own.get("p1_method"));
            sign.put("p1_ver", "2");
            return sign;
        });
        UploadParams params = new UploadParams();
        params.put("p1_method", "savefile");
        // A pair with an empty key must not reach the request.
        params.put("", "dropped");

        Map<String, String> sent = params.getParams();
        assertEquals("savefile", sent.get("p1_method"));
        assertEquals("1/savefile", sent.get("p1_sign"));
        assertEquals("2", sent.get("p1_ver"));
        assertFalse(sent.containsKey(""));
    }
}
