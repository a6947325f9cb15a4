// Stand-in for the Facebook SDK GraphRequest (no Facebook servers here): the "me" request answers the account of the sign-in settings file.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    // The answer comes on the main thread once the looper runs.
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = readMe();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    // The token's user id plus each asked-for field ("fields", default "id,name") that the settings file sets;
    // "picture.width(200)" asks for picture.data.url.
    private JSONObject readMe() {
        Properties settings = FacebookSdk.readSignInSettings();
        List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split(","));
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            for (String field : fields) {
                String name = field.trim().split("[.(]")[0];
                String value = settings.getProperty("facebook." + name, "").trim();
                if (name.equals("id") || value.isEmpty()) {
                    continue;
                }
                if (name.equals("picture")) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", value)));
                } else {
                    me.put(name, value);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
