package com.fensazo.library;

import com.fensazo.BackendTestCase;
import com.fensazo.caching.GBCaching;
import com.fensazo.smart.SmartApplication;
import com.fensazo.weservice.WebCallListener;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GBDataProviderTest extends BackendTestCase {

    /**
     * A one-element array, so the anonymous listener can write to it. 0 means no answer yet; the
     * calls here answer 200 or 504.
     */
    private final int[] responseCode = {0};

    private void getInitialData() {
        // Cleared first, so the second call's wait cannot pass on the first call's code.
        responseCode[0] = 0;
        new GBDataProvider(RuntimeEnvironment.getApplication()).getInitialData("1", "", new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
            }

            @Override
            public void onCallComplete(int code, String errorMessage, ArrayList<HashMap<String, String>> data1, Object data2) {
                responseCode[0] = code;
            }
        });
        // Runs the main looper until the listener has fired, and fails after 10 seconds.
        waitFor(() -> responseCode[0] != 0);
    }

    @Test
    public void initialDataFillsTheCacheAndAFailedReplyKeepsIt() throws Exception {
        getInitialData();

        assertEquals(200, responseCode[0]);
        GBCaching caching = new GBCaching(RuntimeEnvironment.getApplication());
        ArrayList<HashMap<String, String>> categories = caching.getDataFromCache("fensazo_categories");
        ArrayList<HashMap<String, String>> cities = caching.getDataFromCache("fensazo_cities");
        assertEquals(server.getStore().categories().length(), categories.size());
        assertEquals(server.getStore().cities().length(), cities.size());
        assertEquals(server.getStore().cities().getJSONObject(0).getString("city_name"), cities.get(0).get("city_name"));
        // The children column holds the nested array as JSON text, so it is parsed to compare its
        // length with the store's first category.
        JSONArray children = new JSONArray(categories.get(0).get("children"));
        assertEquals(server.getStore().categories().getJSONObject(0).getJSONArray("children").length(), children.length());
        assertEquals(server.getStore().theme(), SmartApplication.readSharedPreferences().getString("theme", ""));

        server.stop();
        getInitialData();

        assertEquals(504, responseCode[0]);
        // The failed call must neither clear nor rewrite the tables: the categories match row for
        // row.
        assertEquals(categories, caching.getDataFromCache("fensazo_categories"));
        assertEquals(cities.size(), caching.getDataFromCache("fensazo_cities").size());
    }
}
