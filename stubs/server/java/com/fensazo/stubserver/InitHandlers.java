// Backend stand-in: handlers of initialize/all (also keeps the user's push token) and category/list (category tree with live ad counts, cities, theme).
package com.fensazo.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InitHandlers {
    private InitHandlers() {
    }

    public static void register(BackendServer server) {
        Store store = server.getStore();
        server.register("initialize/all", request -> {
            // The device's push token ("macid") is kept on the user it belongs to.
            JSONObject user = store.findUser(request.str("user"));
            if (user != null && !request.str("macid").isEmpty()) {
                user.put("u_macid", request.str("macid"));
            }
            return Reply.ok(new JSONObject()
                    .put("category", categoryRows(store, store.categories()))
                    .put("citys", store.cities())
                    .put("theme", new JSONObject().put("name", store.theme())));
        });
        server.register("category/list", request -> Reply.ok(categoryRows(store, store.categories())));
    }

    /** Rows {cat_id, cat_name, cat_main_image, cat_thumb_image, cat_ad_count, children[]} of the given nodes. */
    static JSONArray categoryRows(Store store, JSONArray nodes) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            String id = node.getString("cat_id");
            rows.put(new JSONObject()
                    .put("cat_id", id)
                    .put("cat_name", node.getString("cat_name"))
                    .put("cat_main_image", node.optString("cat_main_image"))
                    .put("cat_thumb_image", node.optString("cat_thumb_image"))
                    .put("cat_ad_count", store.countAds(id))
                    .put("children", categoryRows(store, node.optJSONArray("children"))));
        }
        return rows;
    }
}
