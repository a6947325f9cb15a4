// Backend stand-in: handlers of the browsing calls (search, one ad, view and click counters, favourites, reports, notifications, a seller's ads).
package com.fensazo.stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BrowseHandlers {
    /** The city choice that means every city. */
    static final String ALL_CITIES = "All Gujarat";

    private BrowseHandlers() {
    }

    public static void register(BackendServer server) {
        Store store = server.getStore();
        server.register("classified/search", request -> search(store, request));
        server.register("classified/detail", request -> {
            JSONObject ad = store.findAd(request.str("adid"));
            return ad == null ? Reply.status(404, "No such ad")
                    : Reply.ok(AdRows.row(store, ad, request.str("user"), request.host));
        });
        server.register("classified/changecount", request -> count(store, request, "clad_total_views"));
        server.register("classified/trackcallclick", request -> count(store, request, "clad_total_calls"));
        server.register("classified/trackbuynowclick", request -> count(store, request, "clad_total_buynow"));
        server.register("classified/trackwhatsappclick", request -> count(store, request, "clad_total_whatsapp"));
        server.register("classified/addfavourite", request -> {
            JSONObject user = store.findUser(request.str("user"));
            JSONObject ad = store.findAd(request.str("adid"));
            if (user == null || ad == null) {
                return user == null ? Reply.status(401, "Unknown user") : Reply.status(404, "No such ad");
            }
            if (!AdRows.isFavourite(store, request.str("user"), request.str("adid"))) {
                store.favourites.add(new JSONObject().put("user", request.str("user")).put("adid", request.str("adid")));
                if (!ad.optString("clad_uid").equals(request.str("user"))) {
                    notify(store, ad.optString("clad_uid"), request.str("adid"), user.optString("u_fname")
                            + " added your ad \"" + ad.optString("clad_title") + "\" to favourites");
                }
            }
            return Reply.okMessage("Added to favourites");
        });
        server.register("classified/rmfavourite", request -> store.findUser(request.str("user")) == null
                ? Reply.status(401, "Unknown user")
                : Reply.okMessage(removeFavourites(store, request.str("user"), request.str("adid")) + " removed"));
        server.register("classified/rmfavouriteall", request -> store.findUser(request.str("user")) == null
                ? Reply.status(401, "Unknown user")
                : Reply.okMessage(removeFavourites(store, request.str("user"), null) + " removed"));
        server.register("classified/favouritelist", request -> {
            if (store.findUser(request.str("user")) == null) {
                return Reply.status(401, "Unknown user");
            }
            JSONArray rows = new JSONArray();
            for (int i = store.favourites.size() - 1; i >= 0; i--) {
                JSONObject ad = store.findAd(store.favourites.get(i).optString("adid"));
                if (ad != null && store.favourites.get(i).optString("user").equals(request.str("user"))) {
                    rows.put(AdRows.row(store, ad, request.str("user"), request.host));
                }
            }
            return rows.length() == 0 ? Reply.empty("No favourites") : Reply.ok(rows, rows.length());
        });
        server.register("classified/report", request -> {
            JSONObject ad = store.findAd(request.str("adid"));
            if (store.findUser(request.str("user")) == null || ad == null) {
                return ad != null ? Reply.status(401, "Unknown user") : Reply.status(404, "No such ad");
            }
            store.reports.add(new JSONObject().put("id", store.nextId("report")).put("user", request.str("user"))
                    .put("adid", request.str("adid")).put("report", request.str("report")).put("created_on", now()));
            notify(store, ad.optString("clad_uid"), request.str("adid"),
                    "Your ad \"" + ad.optString("clad_title") + "\" was reported: " + request.str("report"));
            return Reply.okMessage("Report submitted");
        });
        server.register("classified/notificationlist", request -> {
            if (store.findUser(request.str("user")) == null) {
                return Reply.status(401, "Unknown user");
            }
            JSONArray rows = new JSONArray();
            for (int i = store.notifications.size() - 1; i >= 0; i--) {
                JSONObject notification = store.notifications.get(i);
                if (notification.optString("user").equals(request.str("user"))) {
                    JSONObject ad = store.findAd(notification.optString("adid"));
                    JSONArray images = ad == null ? null : ad.optJSONArray("clad_image");
                    JSONObject image = images == null ? null : images.optJSONObject(0);
                    rows.put(new JSONObject(notification.toString())
                            .put("clad_image", image == null ? "" : image.optString("ad_thumb_image")));
                }
            }
            return rows.length() == 0 ? Reply.empty("No notifications") : Reply.ok(rows, rows.length());
        });
    }

    /**
     * Records a notification for userId about the ad adId (null or "0": none); notificationlist shows it.
     */
    public static void notify(Store store, String userId, String adId, String remarks) throws JSONException {
        synchronized (store) {
            store.notifications.add(new JSONObject().put("id", store.nextId("notification")).put("user", userId)
                    .put("adid", adId == null ? "0" : adId).put("remarks", remarks).put("created_on", now()));
        }
    }

    /**
     * The rows of ads from the row offset on, "limit" of them (10 when absent), with the total;
     * 403 when there are none.
     */
    public static Reply page(Store store, Request request, List<JSONObject> ads, int offset, String viewerId)
            throws JSONException {
        if (ads.isEmpty()) {
            return Reply.empty("No ads found");
        }
        JSONArray rows = new JSONArray();
        int end = Math.min(ads.size(), Math.max(offset, 0) + request.data.optInt("limit", 10));
        for (int i = Math.max(offset, 0); i < end; i++) {
            rows.put(AdRows.row(store, ads.get(i), viewerId, request.host));
        }
        return Reply.ok(rows, ads.size());
    }

    /**
     * Active ads matching every word of srchtxt (title or description), the city "location"
     * (none or ALL_CITIES: any), the category route prefix, lowprice/highprice; sorted by "filter"
     * ("price_asc", "price_desc", else newest first); "start" is the 1-based page.
     */
    private static Reply search(Store store, Request request) throws JSONException {
        String city = request.str("location");
        String[] words = request.str("srchtxt").trim().toLowerCase().split("\\s+");
        long low = number(request.str("lowprice"), Long.MIN_VALUE);
        long high = number(request.str("highprice"), Long.MAX_VALUE);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject ad : store.ads) {
            String text = (ad.optString("clad_title") + " " + ad.optString("clad_description")).toLowerCase();
            boolean matches = "1".equals(ad.optString("clad_active"))
                    && (city.isEmpty() || city.equalsIgnoreCase(ALL_CITIES) || city.equalsIgnoreCase(ad.optString("clad_city")))
                    && ad.optString("clad_category").startsWith(request.str("category"))
                    && number(ad.optString("clad_price"), 0) >= low && number(ad.optString("clad_price"), 0) <= high;
            for (int i = 0; matches && i < words.length; i++) {
                matches = text.contains(words[i]);
            }
            if (matches) {
                found.add(ad);
            }
        }
        Comparator<JSONObject> order = Comparator.comparing((JSONObject ad) -> ad.optString("clad_created_date")).reversed();
        if (request.str("filter").equals("price_asc") || request.str("filter").equals("price_desc")) {
            order = Comparator.comparingLong((JSONObject ad) -> number(ad.optString("clad_price"), 0));
            order = request.str("filter").equals("price_asc") ? order : order.reversed();
        }
        found.sort(order);
        int limit = request.data.optInt("limit", 10);
        return page(store, request, found, (Math.max(request.data.optInt("start", 1), 1) - 1) * limit, request.str("user"));
    }

    /** Adds one to the ad's counter named key. */
    private static Reply count(Store store, Request request, String key) throws JSONException {
        JSONObject ad = store.findAd(request.str("adid"));
        if (ad == null) {
            return Reply.status(404, "No such ad");
        }
        ad.put(key, String.valueOf(number(ad.optString(key), 0) + 1));
        return Reply.ok(new JSONObject().put(key, ad.getString(key)));
    }

    /** Removes the user's favourite of adId (null: all of them) and returns how many went. */
    private static int removeFavourites(Store store, String userId, String adId) {
        int before = store.favourites.size();
        store.favourites.removeIf(favourite -> favourite.optString("user").equals(userId)
                && (adId == null || favourite.optString("adid").equals(adId)));
        return before - store.favourites.size();
    }

    private static long number(String text, long otherwise) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
