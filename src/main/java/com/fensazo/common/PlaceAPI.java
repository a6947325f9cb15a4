/*
 * Builds a GET URL from the configured service address plus the URL-encoded input, reads the whole
 * reply into memory, and collects the description field of each entry in its predictions array.
 * Any exception, whether from the network or the JSON, is printed and swallowed, so a caller
 * cannot tell a failure from a search with no matches.
 */
package com.fensazo.common;

import com.fensazo.R;
import com.fensazo.smart.SmartApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Place-name suggestions from the places service named by R.string.places_api_url. Blocking:
 * call it off the main thread. On any failure the list is empty.
 */
public class PlaceAPI {

    public ArrayList<String> autocomplete(String input) {
        ArrayList<String> resultList = new ArrayList<>();
        try {
            URL url = new URL(SmartApplication.REF_SMART_APPLICATION.getString(R.string.places_api_url)
                    + "?input=" + URLEncoder.encode(input, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and each pass copies only the bytes just
            // read.
            for (int read; (read = in.read(buffer)) != -1; ) {
                json.write(buffer, 0, read);
            }
            in.close();
            connection.disconnect();
            // The bytes are decoded only after the whole body has arrived, so a multi-byte UTF-8
            // character split across two buffers stays intact.
            JSONArray predictions = new JSONObject(json.toString("UTF-8")).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                resultList.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
