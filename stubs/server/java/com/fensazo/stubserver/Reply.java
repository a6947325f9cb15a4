// Backend stand-in: the JSON envelope of a reply {status, message, data, total}.
package com.fensazo.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Reply {
    public final int status;
    public final String message;
    public final Object data;
    public final Integer total;

    public Reply(int status, String message, Object data, Integer total) {
        this.status = status;
        this.message = message;
        this.data = data;
        this.total = total;
    }

    public static Reply ok(Object data) {
        return new Reply(200, "Success", data, null);
    }

    public static Reply ok(Object data, int total) {
        return new Reply(200, "Success", data, total);
    }

    /** 200 with a message and no data. */
    public static Reply okMessage(String message) {
        return new Reply(200, message, null, null);
    }

    public static Reply status(int code, String message) {
        return new Reply(code, message, null, null);
    }

    /** 403: nothing found, with an empty list and total 0. */
    public static Reply empty(String message) {
        return new Reply(403, message, new JSONArray(), 0);
    }

    /** The same status and message carrying data. */
    public Reply withData(Object data) {
        return new Reply(status, message, data, total);
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("message", message == null ? "" : message);
            if (data != null) {
                json.put("data", data);
            }
            if (total != null) {
                json.put("total", total.intValue());
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
