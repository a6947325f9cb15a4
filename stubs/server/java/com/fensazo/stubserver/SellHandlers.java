// Backend stand-in: handlers of the selling calls (ad photos, add with its confirmation code, update, status, delete, my ads and their counts, suppliers) and the places autocomplete page.
package com.fensazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ads keep clad_active "1" active, "0" inactive, "2" waiting for approval (a new ad) and "3" waiting
 * for the code sent to a mobile number the seller has not confirmed (kept in clad_confirmcode).
 */
public final class SellHandlers {
    private static final String[] AD_FIELDS = {"clad_model", "clad_model_year", "clad_fuel", "clad_driven", "clad_furnished",
            "clad_rooms", "clad_sqft", "clad_job_type", "clad_condition", "supplier_id", "purchase_price"};
    private static final Random RANDOM = new Random();

    private SellHandlers() {
    }

    public static void register(BackendServer server) {
        Store store = server.getStore();
        server.register("classified/uploadimage", request -> {
            if (!request.hasFile()) {
                return Reply.status(400, "No photo was sent.");
            }
            String name = server.saveUpload(request.fileName, request.fileBytes);
            return Reply.ok(new JSONObject().put("image_name", name).put("ad_main_image", request.uploadUrl(name)));
        });
        server.register("classified/add", request -> {
            JSONObject user = store.findUser(request.str("user"));
            if (user == null) {
                return Reply.status(401, "Please log in again.");
            }
            String adId = String.valueOf(store.nextId("ad"));
            JSONObject ad = new JSONObject().put("clad_id", adId).put("clad_uid", user.getString("u_id"))
                    .put("clad_created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .put("clad_total_views", "0").put("is_paid", "0").put("modified_by", user.getString("u_id"));
            fill(store, ad, request);
            String mobile = request.str("mobile").trim();
            JSONObject data = new JSONObject().put("adid", adId).put("mobile", mobile);
            if (!mobile.isEmpty() && !(mobile.equals(user.optString("u_mobile")) && "1".equals(user.optString("u_confirmed")))) {
                String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
                ad.put("clad_active", "3").put("clad_mobile", mobile).put("clad_confirmcode", code);
                System.out.println("[stub-server] SMS to " + mobile + ": " + code + " is the code of your ad");
                data.put("confirmcode", code);
            } else {
                ad.put("clad_active", "2");
            }
            store.ads.add(ad);
            return Reply.ok(data);
        });
        server.register("classified/confirm", request -> {
            JSONObject ad = ownAd(store, request);
            if (ad == null || !"3".equals(ad.optString("clad_active"))) {
                return Reply.status(404, "This ad is not waiting for a code.");
            }
            if (!request.str("confirmcode").equals(ad.optString("clad_confirmcode"))
                    || !request.str("mobile").equals(ad.optString("clad_mobile"))) {
                return Reply.status(400, "The code is wrong. Please check the SMS.");
            }
            ad.remove("clad_confirmcode");
            ad.put("clad_active", "2");
            return Reply.ok(new JSONObject().put("adid", ad.getString("clad_id")));
        });
        server.register("classified/update", request -> {
            JSONObject ad = ownAd(store, request);
            if (ad == null) {
                return Reply.status(404, "This ad was not found.");
            }
            fill(store, ad, request);
            return Reply.okMessage("Your ad is updated.");
        });
        server.register("classified/removeimg", request -> {
            JSONObject ad = store.findAd(request.str("adid"));
            JSONArray images = ad == null ? new JSONArray() : ad.getJSONArray("clad_image");
            for (int i = 0; i < images.length(); i++) {
                if (images.getJSONObject(i).optString("ad_main_image").endsWith("/" + request.str("image"))) {
                    images.remove(i);
                    return Reply.okMessage("The photo is removed.");
                }
            }
            return Reply.status(404, "This photo was not found.");
        });
        server.register("classified/changestatus", request -> {
            JSONObject ad = store.findAd(request.str("adid"));
            if (ad == null || !Arrays.asList("0", "1").contains(ad.optString("clad_active"))) {
                return Reply.status(404, "This ad cannot be changed now.");
            }
            ad.put("clad_active", "Active".equalsIgnoreCase(request.str("status")) ? "1" : "0")
                    .put("modified_by", ad.optString("clad_uid"));
            return Reply.okMessage("The ad is " + request.str("status").toLowerCase(Locale.US) + ".");
        });
        server.register("classified/delete", request -> {
            JSONObject ad = ownAd(store, request);
            if (ad == null) {
                return Reply.status(404, "This ad was not found.");
            }
            store.ads.remove(ad);
            store.favourites.removeIf(favourite -> favourite.optString("adid").equals(ad.optString("clad_id")));
            return Reply.okMessage("Your ad is removed.");
        });
        server.register("classified/myads", request -> myAds(store, request));
        server.register("classified/myadscount", request -> Reply.ok(new JSONObject()
                .put("active", adsOf(store, request.str("user"), "Active", "", "").size())
                .put("inactive", adsOf(store, request.str("user"), "Inactive", "", "").size())));
        server.register("user/getsupplierlist", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject supplier : store.suppliers) {
                if (supplier.optString("user").equals(request.str("user"))) {
                    rows.put(supplier);
                }
            }
            return rows.length() == 0 ? Reply.empty("No suppliers yet.") : Reply.ok(rows, rows.length());
        });
        server.register("user/savesupplier", request -> {
            if (store.findUser(request.str("user")) == null) {
                return Reply.status(401, "Please log in again.");
            }
            if (request.str("supplier_name").trim().isEmpty()) {
                return Reply.status(400, "Please give the supplier's name.");
            }
            JSONObject supplier = new JSONObject().put("id", String.valueOf(store.nextId("supplier"))).put("user", request.str("user"));
            for (String key : new String[]{"supplier_name", "supplier_mobile", "supplier_area", "supplier_city", "supplier_type"}) {
                supplier.put(key, request.str(key).trim());
            }
            store.suppliers.add(supplier);
            return Reply.ok(supplier);
        });
        server.registerGet("/place/autocomplete/json", exchange -> places(store, exchange));
    }

    /** Copies the form's fields into the ad: title, text, category route, price, place, photos and the category's own fields. */
    private static void fill(Store store, JSONObject ad, Request request) throws JSONException {
        ad.put("clad_title", request.str("title")).put("clad_description", request.str("description"))
                .put("clad_category", request.str("category")).put("clad_price", request.str("price"))
                .put("clad_city", request.str("city")).put("clad_locality", request.str("locality"))
                .put("latitude", request.str("latitude")).put("longitude", request.str("longitude"));
        for (String key : AD_FIELDS) {
            ad.put(key, request.str(key));
        }
        JSONObject supplier = null;
        for (JSONObject row : store.suppliers) {
            if (row.optString("id").equals(request.str("supplier_id")) && !request.str("supplier_id").isEmpty()) {
                supplier = row;
            }
        }
        ad.put("supplier_name", supplier == null ? "" : supplier.optString("supplier_name"));
        JSONArray images = new JSONArray();
        for (String name : request.str("images").split(",")) {
            if (!name.trim().isEmpty()) {
                String url = request.uploadUrl(name.trim());
                images.put(new JSONObject().put("ad_thumb_image", url).put("ad_main_image", url));
            }
        }
        ad.put("clad_image", images);
    }

    private static JSONObject ownAd(Store store, Request request) {
        JSONObject ad = store.findAd(request.str("adid"));
        return ad != null && ad.optString("clad_uid").equals(request.str("user")) ? ad : null;
    }

    /**
     * A seller's ads, newest first: "Active" the live ones, "Inactive" those switched off or waiting
     * for approval; optionally within a category and holding a text.
     */
    private static List<JSONObject> adsOf(Store store, String seller, String status, String category, String text) {
        List<String> states = "Active".equalsIgnoreCase(status) ? List.of("1") : List.of("0", "2");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject ad : store.ads) {
            if (ad.optString("clad_uid").equals(seller) && states.contains(ad.optString("clad_active"))
                    && (category.isEmpty() || ad.optString("clad_category").startsWith(category))
                    && (ad.optString("clad_title") + " " + ad.optString("clad_description")).toLowerCase(Locale.US)
                    .contains(text.toLowerCase(Locale.US))) {
                found.add(ad);
            }
        }
        found.sort(Comparator.comparing((JSONObject ad) -> ad.optString("clad_created_date"))
                .thenComparingInt(ad -> ad.optInt("clad_id")).reversed());
        return found;
    }

    /**
     * Without uid: the user's own ads by status. With uid: the active ads of the seller "user" as the
     * viewer uid sees them. One page from the row offset start, with the total.
     */
    private static Reply myAds(Store store, Request request) throws JSONException {
        boolean ownAds = request.str("uid").isEmpty();
        List<JSONObject> found = adsOf(store, request.str("user"), ownAds ? request.str("status") : "Active",
                request.str("category"), request.str("srchtxt"));
        int start = Math.max(0, request.data.optInt("start", 0));
        int limit = request.data.optInt("limit", 10) > 0 ? request.data.optInt("limit", 10) : 10;
        if (start >= found.size()) {
            return Reply.empty("No ads found.");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject ad : found.subList(start, Math.min(found.size(), start + limit))) {
            JSONObject row = AdRows.row(store, ad, ownAds ? request.str("user") : request.str("uid"), request.host);
            int favourites = 0;
            for (JSONObject favourite : store.favourites) {
                favourites += favourite.optString("adid").equals(ad.optString("clad_id")) ? 1 : 0;
            }
            rows.put(row.put("received_call_total", ad.optString("clad_total_calls", "0"))
                    .put("received_whatsapp_chat", ad.optString("clad_total_whatsapp", "0"))
                    .put("user_added_as_favorite", String.valueOf(favourites)));
        }
        return Reply.ok(rows, found.size());
    }

    /** GET ?input=text: {"predictions": [{"description"}]} of the ad localities and cities holding the text. */
    private static void places(Store store, HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String input = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("input=")) {
                input = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8).trim().toLowerCase(Locale.US);
            }
        }
        Set<String> places = new TreeSet<>();
        JSONArray predictions = new JSONArray();
        try {
            synchronized (store) {
                for (JSONObject ad : store.ads) {
                    if (!ad.optString("clad_locality").isEmpty()) {
                        places.add(ad.optString("clad_locality") + ", " + ad.optString("clad_city"));
                    }
                }
                for (int i = 0; i < store.cities().length(); i++) {
                    places.add(store.cities().getJSONObject(i).optString("city_name"));
                }
            }
            for (String place : places) {
                if (!input.isEmpty() && place.toLowerCase(Locale.US).contains(input)) {
                    predictions.put(new JSONObject().put("description", place));
                }
            }
            byte[] body = new JSONObject().put("predictions", predictions).put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS")
                    .toString().getBytes(StandardCharsets.UTF_8);
            BackendServer.send(exchange, 200, "application/json; charset=utf-8", body);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
