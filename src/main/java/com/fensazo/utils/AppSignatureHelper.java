/*
 * getAppSignatures() reads every signing certificate of the installed package and turns each one
 * into a code, so a package with several signers gives several codes. Any failure in lookup or
 * hashing is logged, and the list gathered so far is returned, which may be empty.
 */
package com.fensazo.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The 11-character app hashes that an SMS must end with for the SMS retriever to hand it to this
 * app: SHA-256 of "package signature", first 9 bytes, Base64.
 */
public class AppSignatureHelper extends ContextWrapper {

    public AppSignatureHelper(Context context) {
        super(context);
    }

    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                // The package name and the hex text of the signature are joined with one space
                // before hashing; changing either part gives a different code.
                messageDigest.update((getPackageName() + " " + signature.toCharsString()).getBytes(StandardCharsets.UTF_8));
                byte[] hash = Arrays.copyOfRange(messageDigest.digest(), 0, 9);
                // 9 bytes are 72 bits, which Base64 writes as exactly 12 characters, and the first
                // 11 are kept.
                String appCode = Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
                Log.d("AppSignatureHelper", "Hash: " + appCode);
                appCodes.add(appCode);
            }
        } catch (Exception e) {
            Log.e("AppSignatureHelper", "Unable to find the app hash", e);
        }
        return appCodes;
    }
}
