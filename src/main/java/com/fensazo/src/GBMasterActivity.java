/*
 * Base for the app's logged-in screens, extending GBLoginMasterActivity. A screen that implements
 * GBLocationListener gets location fixes once postOnCreate finds location access granted: each fix
 * is stored in the "latitude" and "longitude" preferences, passed to the screen's onReceived, and
 * then reverse-geocoded on a worker thread into Locality. The favourite and report actions wrap a
 * GBDataProvider call in the loading dialog and hide it in the callback. smsVerifier registers its
 * receiver at most once, and onDestroy removes the location listener and that receiver.
 */
package com.fensazo.src;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fensazo.R;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.GBLocationListener;
import com.fensazo.weservice.WebCallListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the app's screens after login: the drawer of GBLoginMasterActivity plus image options,
 * the device's place, analytics, sharing and SMS code reading.
 */
public abstract class GBMasterActivity extends GBLoginMasterActivity {

    /**
     * Shared by the subclasses' image loads: one placeholder drawable covers loading, an empty URI
     * and a failed load, and images are cached in memory and on disk so a repeated URL is not
     * fetched again.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.no_image_available)
            .showImageForEmptyUri(R.drawable.no_image_available)
            .showImageOnFail(R.drawable.no_image_available)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * The device's place as "sub-locality, locality", once a location has been found.
     */
    public String Locality;

    /**
     * Created by the first smsVerifier call and kept, so later calls don't register a second
     * receiver and onDestroy can tell whether there is one to unregister.
     */
    private GBMessageReceiver smsReceiver;

    /**
     * Held in a field rather than built per call, so the same instance given to
     * requestLocationUpdates is the one removed in onDestroy.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void preOnCreate() {
    }

    /**
     * Screens that listen for the location get the device's place when location access is granted.
     */
    @Override
    public void postOnCreate() {
        // This check guards the cast in setLocation, because this listener is registered only here
        // and setLocation is called only from here and from that listener.
        if (this instanceof GBLocationListener
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // getProviders(true) returns only enabled providers; each hands over its cached fix at
            // once, if it has one, so a screen can receive several onReceived calls in a row, one
            // per provider.
            for (String provider : locationManager.getProviders(true)) {
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null) {
                    setLocation(lastKnown);
                }
                // Updates come at most about every 60000 ms and only after 50 m of movement, and
                // are delivered on the main looper, so onReceived runs on the UI thread.
                locationManager.requestLocationUpdates(provider, 60000, 50, locationListener, Looper.getMainLooper());
            }
        }
    }

    /**
     * The coordinates are stored and the screen is notified before geocoding starts, so Locality
     * may still hold an earlier value, or null, while onReceived runs.
     */
    private void setLocation(final Location location) {
        SmartApplication.writeSharedPreferences("latitude", String.valueOf(location.getLatitude()));
        SmartApplication.writeSharedPreferences("longitude", String.valueOf(location.getLongitude()));
        ((GBLocationListener) this).onReceived(location);
        // Geocoder's lookup blocks and may use the network, so it runs on its own thread instead
        // of the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one address; an empty result or an exception leaves
                    // Locality as it was.
                    List<Address> addresses = new Geocoder(GBMasterActivity.this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        // For a sub-locality A and a locality B this gives "A, B".
                        Locality = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public String calculateAdPostTime(long postTime) {
        // Minute resolution: a post made 90 minutes ago reads "1 hour ago", one made 5 minutes ago
        // "5 minutes ago".
        return DateUtils.getRelativeTimeSpanString(postTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public int convertSizeToDeviceDependent(int dp) {
        return SmartUtils.convertSizeToDeviceDependent(this, dp);
    }

    public void sendAnalyticsInfo(String screenName) {
        Tracker tracker = ((SmartApplication) getApplication()).getDefaultTracker();
        // The screen name stays set on the shared tracker, so later hits sent through it carry
        // this name as well.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEventTrackingInfo(String category, String action, String label) {
        ((SmartApplication) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * The favourite and report actions of the ad detail screens (one ad, or the pager of ads).
     */
    protected void addToFavourites(final HashMap<String, String> selectedProductObject, String selectedProductId) {
        // The dialog is hidden in the callback whatever the status; only a 200 marks the caller's
        // ad map "favourite" = "yes" and rebuilds the options menu so it can show the new state.
        showLoadingDialog();
        // The user is taken from the "userID" preference that login stores.
        new GBDataProvider(this).addtoFavoutite(SmartApplication.readSharedPreferences().getString("userID", ""), selectedProductId, new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> responseList, Object responseObject) {
                if (responseCode == 200) {
                    selectedProductObject.put("favourite", "yes");
                    invalidateOptionsMenu();
                    SmartUtils.showShortToast(GBMasterActivity.this, getString(R.string.added_to_favourites));
                }
                hideLoadingDialog();
            }

            @Override
            public void onProgressUpdate(int percentageCompleted) {

            }
        });
    }

    protected void removeFromFavourites(final HashMap<String, String> selectedProductObject, String selectedProductId) {
        showLoadingDialog();
        new GBDataProvider(this).removeFromFavoutite(SmartApplication.readSharedPreferences().getString("userID", ""), selectedProductId, new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> responseList, Object responseObject) {
                if (responseCode == 200) {
                    // The caller's ad map is changed in place, so whoever holds that map sees "no"
                    // at once.
                    selectedProductObject.put("favourite", "no");

                    // When the screen was opened with FROM_ACTIVITY "favourite" (any case), the
                    // shared reload flag is set so a screen that checks it on resume, as the chat
                    // list does, loads its data again.
                    if (getIntent().getStringExtra("FROM_ACTIVITY") != null && getIntent().getStringExtra("FROM_ACTIVITY").equalsIgnoreCase("favourite"))
                        SmartUtils.setIsReloadRequired(true);

                    invalidateOptionsMenu();
                    SmartUtils.showShortToast(GBMasterActivity.this, getString(R.string.removed_from_favourites));
                }
                hideLoadingDialog();
            }

            @Override
            public void onProgressUpdate(int percentageCompleted) {

            }
        });
    }

    /**
     * Reached only through ShowReportThisAdDialog; on success a long snackbar confirms, and the
     * dialog is hidden in either case.
     */
    private void reportAd(String reason, String clad_id) {
        showLoadingDialog();
        new GBDataProvider(this).reportAd(SmartApplication.readSharedPreferences().getString("userID", ""), clad_id, reason, new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> responseList, Object responseObject) {
                if (responseCode == 200) {
                    SmartUtils.showSnackBar(GBMasterActivity.this, getString(R.string.report_submitted_successfully), Snackbar.LENGTH_LONG);
                }
                hideLoadingDialog();
            }

            @Override
            public void onProgressUpdate(int percentageCompleted) {

            }
        });
    }

    public void ShowReportThisAdDialog(final String clad_id) {
        // The reasons come from the reports_type array, and the tapped entry's text, not its
        // index, is sent as the reason.
        final String[] list = getResources().getStringArray(R.array.reports_type);
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.nav_report)
                .setItems(list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int chosenItem) {
                        dialog.dismiss();
                        reportAd(list[chosenItem], clad_id);
                    }
                }).show();
    }

    public void onShareClick(String shareText) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        // Wrapping the intent in a chooser shows the app picker each time, even when the user has
        // set a default app for sharing text.
        startActivity(Intent.createChooser(share, getString(R.string.share_via)));
    }

    /**
     * Waits for the SMS with the code; GBMessageReceiver hands it on as the local "getOtp" broadcast.
     */
    public void smsVerifier() {
        // The retriever is restarted on every call, while the receiver is registered only on the
        // first one.
        SmsRetriever.getClient(this).startSmsRetriever();
        if (smsReceiver == null) {
            smsReceiver = new GBMessageReceiver();
            registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        // Only a receiver that smsVerifier registered is unregistered.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }
}
