/*
 * Parses a template list with a null item and missing or null text fields, then checks that
 * DataFilter.fieldNullDataFilter cleans the list in place.
 */
package com.uc.base.net.util;

import static org.junit.Assert.assertEquals;

import com.uc.base.net.json.JsonHelper;
import com.uc.base.net.model.RecordMVInfo;
import com.uc.base.net.model.RecordMVResponse;

import org.junit.Test;

/**
 * The MV template list as RecordMVApi cleans it after parsing.
 */
public class DataFilterTest {

    @Test
    public void nullItemsGoAndMissingTextsBecomeEmpty() {
        RecordMVResponse response = JsonHelper.fromJson(
                "{\"status\":1,\"data\":[{\"id\":7,\"name\":\"slideshow\"},null,{\"id\":8,\"img\":null}]}",
                RecordMVResponse.class);
        DataFilter.fieldNullDataFilter(response.data);

        // Three items went in and the null one was removed.
        assertEquals(2, response.data.size());
        RecordMVInfo first = response.data.get(0);
        assertEquals("slideshow", first.name);
        // gifImg, absent from the JSON, becomes an empty string, as does the explicit null img
        // below.
        assertEquals("", first.gifImg);
        assertEquals("", response.data.get(1).img);
        assertEquals(8, response.data.get(1).id);
    }
}
