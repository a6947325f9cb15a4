// Backend stand-in: handlers of messages/list, messages/detail and messages/send (chats between a buyer and an ad's seller).
package com.fensazo.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Messages are stored as {msg_id, adid, msg_from, msg_to, message, date "yyyy-MM-dd HH:mm:ss"}, in the
 * order they were sent.
 */
public final class ChatHandlers {
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private ChatHandlers() {
    }

    public static void register(BackendServer server) {
        Store store = server.getStore();

        // One row per (ad, other user), newest first: the ad row, "image", "name" (ad title), the other
        // user ("userto", "username", "userto_login") and the last message ("message", "adposttime").
        server.register("messages/list", request -> {
            String user = request.str("user");
            Map<String, JSONObject> lastOfThread = new LinkedHashMap<>();
            for (int i = store.messages.size() - 1; i >= 0; i--) {
                JSONObject message = store.messages.get(i);
                String other = otherParty(message, user);
                if (other != null) {
                    lastOfThread.putIfAbsent(message.optString("adid") + "/" + other, message);
                }
            }
            JSONArray rows = new JSONArray();
            for (JSONObject last : lastOfThread.values()) {
                JSONObject ad = store.findAd(last.optString("adid"));
                JSONObject other = store.findUser(otherParty(last, user));
                if (ad == null || other == null) {
                    continue;
                }
                JSONArray images = ad.optJSONArray("clad_image");
                rows.put(AdRows.row(store, ad, user, request.host)
                        .put("image", images != null && images.length() > 0
                                ? images.getJSONObject(0).optString("ad_thumb_image") : "")
                        .put("name", ad.optString("clad_title"))
                        .put("userto", other.optString("u_id"))
                        .put("username", fullName(other))
                        .put("userto_login", other.optString("u_login"))
                        .put("message", last.optString("message"))
                        .put("adposttime", shortDate(last.optString("date"))));
            }
            return rows.length() == 0 ? Reply.empty("No chats yet") : Reply.ok(rows, rows.length());
        });

        // The thread of one ad between user and userto, oldest first, each message with its sender's "name".
        server.register("messages/detail", request -> {
            String user = request.str("user");
            String userto = request.str("userto");
            JSONArray rows = new JSONArray();
            for (JSONObject message : store.messages) {
                if (message.optString("adid").equals(request.str("adid")) && userto.equals(otherParty(message, user))) {
                    JSONObject sender = store.findUser(message.optString("msg_from"));
                    rows.put(new JSONObject(message.toString()).put("name", sender == null ? "" : fullName(sender)));
                }
            }
            return rows.length() == 0 ? Reply.empty("No messages yet") : Reply.ok(rows, rows.length());
        });

        // Keeps a message between an ad's seller and another user, and records a notification for the addressee.
        server.register("messages/send", request -> {
            String user = request.str("user");
            String userto = request.str("userto");
            String text = request.str("message").trim();
            JSONObject sender = store.findUser(user);
            JSONObject ad = store.findAd(request.str("adid"));
            if (sender == null || store.findUser(userto) == null || ad == null || user.equals(userto)
                    || !(ad.optString("clad_uid").equals(user) || ad.optString("clad_uid").equals(userto))) {
                return Reply.status(400, "No such chat");
            }
            if (text.isEmpty()) {
                return Reply.status(400, "The message is empty");
            }
            String now = new SimpleDateFormat(DATE, Locale.US).format(new Date());
            store.messages.add(new JSONObject()
                    .put("msg_id", String.valueOf(store.nextId("message")))
                    .put("adid", ad.optString("clad_id"))
                    .put("msg_from", user)
                    .put("msg_to", userto)
                    .put("message", text)
                    .put("date", now));
            BrowseHandlers.notify(store, userto, ad.optString("clad_id"), fullName(sender) + ": " + text);
            return Reply.okMessage("Message sent");
        });
    }

    /** The other user of a message that user sent or received, else null. */
    private static String otherParty(JSONObject message, String user) {
        if (user.equals(message.optString("msg_from"))) {
            return message.optString("msg_to");
        }
        return user.equals(message.optString("msg_to")) ? message.optString("msg_from") : null;
    }

    private static String fullName(JSONObject user) {
        return (user.optString("u_fname") + " " + user.optString("u_lname")).trim();
    }

    /** "yyyy-MM-dd HH:mm:ss" as "Mon 14, 02:04 PM". */
    private static String shortDate(String date) {
        try {
            return new SimpleDateFormat("EEE dd, hh:mm a", Locale.US).format(new SimpleDateFormat(DATE, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
