// Stand-in for Google Play services CredentialsApi (no Play services app here): makes the PendingIntent of the hint picker.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class CredentialsApi {
    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.HINT_PICKER";
    public static final String EXTRA_PHONE_NUMBER_SUPPORTED = "com.google.android.gms.auth.api.credentials.PHONE_NUMBER_SUPPORTED";

    // The picker is the device's account chooser; nothing on this machine answers the Intent, so the
    // caller's activity result carries the Credential (Credential.EXTRA_KEY) the user would pick.
    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        Context context = client.getContext();
        Intent intent = new Intent(ACTION_HINT_PICKER)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PHONE_NUMBER_SUPPORTED, request.isPhoneNumberIdentifierSupported());
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
