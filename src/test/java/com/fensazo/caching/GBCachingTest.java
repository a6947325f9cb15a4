/*
 * Checks GBCaching on JSON input. parseData turns a JSON array, or a single object, into rows of
 * string values. cacheData fills a named table, and getDataFromCache reads its rows back, either
 * whole or through a raw select.
 */
package com.fensazo.caching;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GBCachingTest {

    private final GBCaching caching = new GBCaching(RuntimeEnvironment.getApplication());

    @Test
    public void parsedRowsKeepNestedValuesAsJsonText() throws Exception {
        // The row mixes a number, a nested array and a JSON null. The number 5 comes back as "5",
        // the array as JSON text that parses again, and the null as no value at all.
        ArrayList<HashMap<String, String>> rows = caching.parseData(new JSONArray(
                "[{\"clad_id\":5,\"clad_image\":[{\"ad_main_image\":\"a.jpg\"}],\"clad_price\":null}]"));

        assertEquals("5", rows.get(0).get("clad_id"));
        assertEquals("a.jpg", new JSONArray(rows.get(0).get("clad_image")).getJSONObject(0).getString("ad_main_image"));
        assertNull(rows.get(0).get("clad_price"));
        // The returned list can grow: inserting at index 0 leaves two rows.
        rows.add(0, null);
        assertEquals(2, rows.size());
        // A lone object, not wrapped in an array, gives a one-row list.
        assertEquals("7", caching.parseData(new JSONObject("{\"clad_id\":\"7\"}")).get(0).get("clad_id"));
    }

    @Test
    public void cachedRowsReplaceTheTableAndAnswerSelects() throws Exception {
        caching.cacheData(new JSONArray("[{\"city_name\":\"Surat\",\"city_state\":\"Gujarat\"},{\"city_name\":\"Pune\",\"city_state\":\"Maharashtra\",\"city_id\":3}]"), false, "fensazo_cities");
        // Caching with false a second time replaces the first batch. Appending would leave 4 rows,
        // and merging by name would leave 3 (Surat, Pune, Rajkot); the count of 2 rules out both.
        caching.cacheData(new JSONArray("[{\"city_name\":\"Surat\",\"city_state\":\"Gujarat\"},{\"city_name\":\"Rajkot\",\"city_state\":\"Gujarat\"}]"), false, "fensazo_cities");

        assertEquals(2, caching.getDataFromCache("fensazo_cities").size());
        // The LIKE pattern '%raj%' matches Rajkot but not Surat.
        ArrayList<HashMap<String, String>> found = caching.getDataFromCache("fensazo_cities", "select * from fensazo_cities where city_name like '%raj%'");
        assertEquals(1, found.size());
        assertEquals("Rajkot", found.get(0).get("city_name"));
        // The Rajkot row has two entries, even though the replaced batch held a row with a city_id
        // field.
        assertEquals(2, found.get(0).size());
    }
}
