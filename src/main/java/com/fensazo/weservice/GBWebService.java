/*
 * Callers fill the parameter map with addWSParam(), run WSCall() on a thread that may block, and
 * then read the result with getJsonObject(). reset() clears both the map and the last reply, for
 * reusing one instance. WSCall() builds the whole body in memory, posts it in 8 KB chunks, and
 * reports progress from 0 to 50 while sending and 100 once the reply is parsed. Any exception,
 * including a reply that is not a JSON object, is turned into the 504 reply by failure().
 */
package com.fensazo.weservice;

import android.content.Context;

import com.fensazo.smart.SmartApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One synchronous request to the server named by SmartApplication.getDomainName(). The parameters
 * are posted as form fields (a JSONObject as its text); with a file the post is multipart and the
 * file goes as the part "image". The reply is a JSON object; a transport failure becomes a reply
 * with status 504, so getJsonObject() never returns null.
 */
public class GBWebService {

    private static final int TIMEOUT = 30000;
    private static final String BOUNDARY = "----GBWebServiceBoundary";

    /**
     * Keeps insertion order, so the fields are sent in the order they were added; adding a key
     * again replaces its value in its first place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private JSONObject jsonObject;

    public GBWebService(Context context) {
    }

    public void reset() {
        params.clear();
        jsonObject = null;
    }

    public void addWSParam(String key, Object value) {
        // String.valueOf turns a null value into the text "null".
        params.put(key, String.valueOf(value));
    }

    public void WSCall(ProgressListener listener) {
        WSCall(null, listener);
    }

    public void WSCall(String filePath, ProgressListener listener) {
        HttpURLConnection connection = null;
        try {
            byte[] body = filePath == null ? formBody() : multipartBody(new File(filePath));
            connection = (HttpURLConnection) new URL(SmartApplication.getDomainName()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", filePath == null
                    ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=" + BOUNDARY);
            // The exact length must be known before writing, which is why the body is built in
            // full first.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            for (int sent = 0; sent < body.length; sent += 8192) {
                out.write(body, sent, Math.min(8192, body.length - sent));
                // Progress is the share sent, scaled to 0..50; for example, a 20000-byte body
                // reports 20, 40 and 50 after its three chunks, and an empty body skips the loop
                // and so never divides by zero.
                listener.transferred(50L * Math.min(body.length, sent + 8192) / body.length);
            }
            out.close();
            // The reply is decoded as UTF-8 and must parse as a JSON object; anything else throws
            // and becomes the failure reply.
            jsonObject = new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
            listener.transferred(100);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = failure(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public JSONObject getJsonObject() {
        // Before any call, or after reset(), this gives a 504 reply with the message "No
        // response".
        return jsonObject != null ? jsonObject : failure("No response");
    }

    private byte[] formBody() throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are percent-encoded as UTF-8; for example, a=1 and b="x y" become
            // a=1&b=x+y.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString().getBytes("UTF-8");
    }

    private byte[] multipartBody(File file) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Each field is a part of its own, with its value written as raw UTF-8 text and not
            // encoded.
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                    + param.getValue() + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(readAll(new FileInputStream(file)));
        // The closing delimiter is the boundary followed by two dashes, which ends the multipart
        // body.
        body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return body.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        // Closes the stream it was given, which includes the file stream from multipartBody.
        in.close();
        return bytes.toByteArray();
    }

    private static JSONObject failure(String message) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", 504);
            // Some exceptions carry no message, and then fixed text is stored in its place.
            reply.put("message", message == null ? "Server timeout" : message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply;
    }
}
