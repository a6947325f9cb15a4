// Backend stand-in: the ad row the app reads, built from a stored ad, its seller and the viewer.
package com.fensazo.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class AdRows {
    private static final String[] SELLER_KEYS = {"u_id", "u_fname", "u_lname", "u_mobile", "u_whatsapp",
            "hide_my_number", "u_profilephoto", "u_login"};

    private AdRows() {
    }

    /**
     * The stored ad's fields, the seller's public fields, the names along the ad's category route ("cat_name", e.g. "Vehicles > Cars"),
     * whether the viewer keeps it as a favourite ("favourite": "yes"/"no") and its web address ("share").
     */
    public static JSONObject row(Store store, JSONObject ad, String viewerId, String host) throws JSONException {
        JSONObject row = new JSONObject();
        for (Iterator<String> keys = ad.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, ad.get(key));
        }
        JSONObject seller = store.findUser(ad.optString("clad_uid"));
        for (String key : SELLER_KEYS) {
            row.put(key, seller == null ? "" : seller.optString(key));
        }
        StringBuilder categoryPath = new StringBuilder();
        for (String id : ad.optString("clad_category").split("-")) {
            JSONObject category = store.findCategory(id);
            if (category != null) {
                categoryPath.append(categoryPath.length() > 0 ? " > " : "").append(category.optString("cat_name"));
            }
        }
        row.put("cat_name", categoryPath.toString());
        row.put("favourite", isFavourite(store, viewerId, ad.optString("clad_id")) ? "yes" : "no");
        row.put("share", "http://" + host + "/ad/" + ad.optString("clad_id"));
        return row;
    }

    public static boolean isFavourite(Store store, String userId, String adId) {
        for (JSONObject favourite : store.favourites) {
            if (favourite.optString("user").equals(userId) && favourite.optString("adid").equals(adId)) {
                return true;
            }
        }
        return false;
    }
}
