// Backend stand-in: one call as the server received it (taskData, uploaded file, Host header).
package com.fensazo.stubserver;

import org.json.JSONObject;

public final class Request {
    public final String view;
    public final String task;
    public final JSONObject data;
    /** Name and bytes of the uploaded file part, or null when the call carries no file. */
    public final String fileName;
    public final byte[] fileBytes;
    /** Host header of the call, e.g. "localhost:8089". */
    public final String host;

    public Request(String view, String task, JSONObject data, String fileName, byte[] fileBytes, String host) {
        this.view = view;
        this.task = task;
        this.data = data;
        this.fileName = fileName;
        this.fileBytes = fileBytes;
        this.host = host;
    }

    /** The taskData value under key as text, "" when absent. */
    public String str(String key) {
        Object value = data.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    public boolean hasFile() {
        return fileBytes != null;
    }

    /** The URL under which this server serves a kept upload. */
    public String uploadUrl(String storedName) {
        return "http://" + host + "/uploads/" + storedName;
    }
}
