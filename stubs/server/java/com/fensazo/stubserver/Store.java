// Backend stand-in: the in-memory state, loaded from the seed data file /seed.json on the class path.
package com.fensazo.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are JSONObjects keyed as the app reads them: users by "u_id", ads by "clad_id" with the
 * category route in "clad_category" (e.g. "3-7-12-") and "clad_active" ("1" active).
 * The server runs each handler while holding this object's lock.
 */
public class Store {
    private final JSONArray categories;
    private final JSONArray cities;
    private final String theme;
    private final JSONArray reportTypes;
    private final JSONArray deactivationReasons;
    private final JSONObject paymentSources;

    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> ads = new ArrayList<>();
    public final List<JSONObject> favourites = new ArrayList<>();
    public final List<JSONObject> messages = new ArrayList<>();
    public final List<JSONObject> notifications = new ArrayList<>();
    public final List<JSONObject> reports = new ArrayList<>();
    public final List<JSONObject> suppliers = new ArrayList<>();
    public final List<JSONObject> contacts = new ArrayList<>();
    public final List<JSONObject> referrals = new ArrayList<>();
    public final List<JSONObject> payouts = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public Store() {
        this(readSeed());
    }

    public Store(JSONObject seed) {
        categories = seed.optJSONArray("categories") != null ? seed.optJSONArray("categories") : new JSONArray();
        cities = seed.optJSONArray("cities") != null ? seed.optJSONArray("cities") : new JSONArray();
        theme = seed.optString("theme", "gray");
        reportTypes = seed.optJSONArray("report_types") != null ? seed.optJSONArray("report_types") : new JSONArray();
        deactivationReasons = seed.optJSONArray("deactivation_reasons") != null
                ? seed.optJSONArray("deactivation_reasons") : new JSONArray();
        paymentSources = seed.optJSONObject("payment_sources") != null
                ? seed.optJSONObject("payment_sources") : new JSONObject();
        addRows(seed.optJSONArray("users"), users, "user", "u_id");
        addRows(seed.optJSONArray("ads"), ads, "ad", "clad_id");
    }

    private void addRows(JSONArray rows, List<JSONObject> into, String counter, String idKey) {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            into.add(row);
            counters.put(counter, Math.max(counters.getOrDefault(counter, 0), row.optInt(idKey, 0)));
        }
    }

    private static JSONObject readSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    /** The category tree as seeded: {cat_id, cat_name, cat_main_image?, cat_thumb_image?, children?}. */
    public synchronized JSONArray categories() {
        return categories;
    }

    /** Rows {city_name, city_state}. */
    public synchronized JSONArray cities() {
        return cities;
    }

    public synchronized String theme() {
        return theme;
    }

    public synchronized JSONArray reportTypes() {
        return reportTypes;
    }

    public synchronized JSONArray deactivationReasons() {
        return deactivationReasons;
    }

    /** Object {id: name}. */
    public synchronized JSONObject paymentSources() {
        return paymentSources;
    }

    /** The next id of a kind ("user", "ad", ...), counting on from the seeded rows. */
    public synchronized int nextId(String kind) {
        int id = counters.getOrDefault(kind, 0) + 1;
        counters.put(kind, id);
        return id;
    }

    public synchronized JSONObject findUser(String id) {
        return find(users, "u_id", id);
    }

    public synchronized JSONObject findAd(String id) {
        return find(ads, "clad_id", id);
    }

    private static JSONObject find(List<JSONObject> rows, String key, String id) {
        for (JSONObject row : rows) {
            if (row.optString(key).equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The seeded category node with this id at any depth, or null. */
    public synchronized JSONObject findCategory(String id) {
        return findCategory(categories, id);
    }

    private static JSONObject findCategory(JSONArray nodes, String id) {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            if (node.optString("cat_id").equals(id)) {
                return node;
            }
            JSONObject below = findCategory(node.optJSONArray("children"), id);
            if (below != null) {
                return below;
            }
        }
        return null;
    }

    /** Active ads whose category route ("3-7-12-") holds this category id as a segment. */
    public synchronized int countAds(String categoryId) {
        int count = 0;
        for (JSONObject ad : ads) {
            if ("1".equals(ad.optString("clad_active"))
                    && Arrays.asList(ad.optString("clad_category").split("-")).contains(categoryId)) {
                count++;
            }
        }
        return count;
    }
}
