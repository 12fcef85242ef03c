/*
 * Round-trips a JSON text with a non-ASCII character through AesCipher: the sealed form must
 * differ from the input and decrypt back to exactly that input.
 */
package com.uc.vmlite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {
    @Test
    public void encryptedDataFieldDecryptsToItsText() {
        String json = "{\"list\":[{\"id\":\"v1\",\"title\":\"über\"}]}";
        String sealed = AesCipher.encrypt(json);
        assertNotEquals(json, sealed);
        assertEquals(json, AesCipher.decrypt(sealed));
    }
}
