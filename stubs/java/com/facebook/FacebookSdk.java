// Stand-in for the Facebook SDK (no Facebook app or servers here): the device's Facebook account is read from the sign-in settings file.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    // Nothing to set up: no app id is checked and no server is reached.
    public static void sdkInitialize(Context context) {
    }

    // The file named by the system property "stubs.signin" (default stubs/signin.properties, from the working directory).
    public static Properties readSignInSettings() {
        Properties settings = new Properties();
        String path = System.getProperty("stubs.signin", "stubs/signin.properties");
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        } catch (IOException e) {
            Log.w(TAG, "No sign-in settings at " + path + ": no Facebook account on this device");
        }
        return settings;
    }
}
