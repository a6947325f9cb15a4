/*
 * Static helpers only. The snackbar and the progress dialog are each kept in a static field, so a
 * new one replaces the reference to the last, and the hide methods act on whichever was shown most
 * recently from any screen. The reload flag is a plain static switch that lasts as long as the
 * process.
 */
package com.fensazo.smart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.util.Patterns;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fensazo.smartListeners.AlertMagnatic;
import com.fensazo.smartListeners.AlertNeutral;
import com.fensazo.smartListeners.SnackbarListener;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dialogs, snackbars, toasts and small conversions shared by the screens.
 */
public class SmartUtils {

    private static Snackbar snackbar;
    private static ProgressDialog progressDialog;
    private static boolean isReloadRequired;

    public static String getCurrentDate() {
        // Local time in 24-hour form; Locale.US keeps the digits Western whatever the device
        // language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static int convertSizeToDeviceDependent(Context context, int dp) {
        // dp times the screen density, rounded: 10 dp at density 2.75 gives 27.5, which rounds to
        // 28 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showSnackBar(Activity activity, String message, int duration) {
        // String.valueOf turns a null message into the text "null".
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), String.valueOf(message), duration);
        snackbar.show();
    }

    public static void showSnackBar(Activity activity, String message, int duration, String actionText, final SnackbarListener listener) {
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), String.valueOf(message), duration);
        snackbar.setAction(actionText, v -> listener.onButtonClick());
        snackbar.show();
    }

    /**
     * Dismisses the last snackbar shown, whichever activity it belongs to.
     */
    public static void hideSnackBar(Activity activity) {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public static void getOKDialog(Context context, String message, String buttonCaption, boolean cancelable, final AlertNeutral listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNeutralButton(buttonCaption, (dialog, which) -> listener.NeutralMathod(dialog, which))
                .show();
    }

    /**
     * The positive and negative clicks go to the listener's two methods; a cancel by back or an
     * outside touch, where allowed, calls neither.
     */
    public static void getConfirmDialog(Context context, String title, String message, String positiveCaption, String negativeCaption, boolean cancelable, final AlertMagnatic listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveCaption, (dialog, id) -> listener.PositiveMethod(dialog, id))
                .setNegativeButton(negativeCaption, (dialog, id) -> listener.NegativeMethod(dialog, id))
                .show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        // Any dialog still open is dismissed first, so only one is tracked at a time.
        hideProgressDialog();
        progressDialog = ProgressDialog.show(context, null, message, true, cancelable);
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            // dismiss can throw if the dialog's activity is gone; the error is only printed, and
            // the reference is cleared anyway.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * Starts intent as the only screen of a new task and finishes activity.
     */
    public static void clearActivityStack(Activity activity, Intent intent) {
        // CLEAR_TASK acts only together with NEW_TASK, and the pair removes every screen of the
        // task before the new one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static boolean emailValidator(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The first place the geocoder finds for address, or null.
     */
    public static Address getLatLongFromAddress(Context context, String address) {
        try {
            // Asks for at most one match; the geocoder can block on the network, and an I/O
            // failure or an empty result returns null.
            List<Address> addresses = new Geocoder(context).getFromLocationName(address, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFileName(String path) {
        // With no '/', lastIndexOf gives -1 and the whole path is returned; "a/b/c.jpg" gives
        // "c.jpg", and a trailing '/' gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isReloadRequired() {
        return isReloadRequired;
    }

    public static void setIsReloadRequired(boolean reloadRequired) {
        isReloadRequired = reloadRequired;
    }
}
