// Stand-in for Google Sign-In (no Play services app or Google account here): the device's account is read from the sign-in settings file.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class GoogleSignIn {
    private static final String TAG = "GoogleSignIn";
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    // A result without data, or a device without a Google account in the settings file, is a cancelled sign-in.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Properties settings = readSettings();
        String id = settings.getProperty("google.id", "").trim();
        if (data == null || id.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        String photo = settings.getProperty("google.photo", "").trim();
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                settings.getProperty("google.name", "").trim(),
                settings.getProperty("google.email", "").trim(),
                photo.isEmpty() ? null : Uri.parse(photo));
        synchronized (GoogleSignIn.class) {
            lastSignedInAccount = account;
        }
        return Tasks.forResult(account);
    }

    static synchronized void signOut() {
        lastSignedInAccount = null;
    }

    // The file named by the system property "stubs.signin" (default stubs/signin.properties, from the working directory).
    private static Properties readSettings() {
        Properties settings = new Properties();
        String path = System.getProperty("stubs.signin", "stubs/signin.properties");
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        } catch (IOException e) {
            Log.w(TAG, "No sign-in settings at " + path + ": no Google account on this device");
        }
        return settings;
    }
}
