/*
 * Verifies a newly registered user's mobile number with a one-time code and, on success, stores
 * the session and opens the home screen. The user record arrives as a JSON string in the
 * "IN_USER_DATA" extra and is parsed in initComponents. confirmOtp reads the record's "user" and
 * "mobile" keys, and getConfirmationCode replaces the record with the one a resend returns. The
 * code can be typed, entered in the pin field or delivered by a local "getOtp" broadcast, and each
 * of these paths ends in confirmOtp. A 60-second countdown on btnResend gates resending, and the
 * activity lifecycle pauses and resumes it.
 */
package com.fensazo.src;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.fensazo.R;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertNeutral;
import com.fensazo.utils.CountDownTimer;
import com.fensazo.weservice.WebCallListener;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GBRegisterNewUserConfirm extends GBMasterActivity {

    private GBDataProvider gbDataProvider;
    private SmartEditText edtOTP;
    private SmartButton btnConfirm;
    private OtpReceiver otpReceiver;
    private LinePinField pinOtpView;
    private SmartTextView btnResend;
    /**
     * User record for this verification; it must hold "user" and "mobile" before confirmOtp runs,
     * and it is replaced by the server's "data" object after each successful resend.
     */
    private JSONObject IN_USER_DATA = null;

    @Override
    public int getLayoutID() {
        return R.layout.gb_submit_free_ad_confirm;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        // Parses the extra into IN_USER_DATA; on a JSONException the field keeps its null value.
        getIntentData();
        gbDataProvider = new GBDataProvider(this);
        edtOTP = findViewById(R.id.edtOTP);
        btnConfirm = findViewById(R.id.btnConfirm);
        pinOtpView = findViewById(R.id.pinOtp);
        btnResend = findViewById(R.id.btnResend);
        otpReceiver = new OtpReceiver();
        // Listens for the local "getOtp" broadcast, also while paused. It is unregistered only in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("getOtp"));
        // Starts the first 60-second window, during which btnResend shows the countdown instead of
        // the resend label.
        cutdowntimer.start();

        smsVerifier();
    }

    @Override
    public void prepareViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cutdowntimer != null) {
            // isfrist is false on the first resume after creation, so the timer just started in
            // initComponents is not resumed again; each later resume follows an onPause that
            // paused it.
            if (isfrist) {
                cutdowntimer.resume();
            }
        }
        isfrist = true;
    }

    @Override
    public void setActionListeners() {

        super.setActionListeners();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or blank input is ignored, so a tap with no code sends no request.
                if (!TextUtils.isEmpty(edtOTP.getText().toString().trim())) {
                    confirmOtp();
                }
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the timer's onFinish sets the resend label, so a match means the countdown
                // has run out; while the button shows "00:SS", taps do nothing.
                if (getString(R.string.resend_code).equals(btnResend.getText())) {
                    getConfirmationCode();
                }
            }
        });

        pinOtpView.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String enteredText) {
                // Copies the pin into edtOTP because confirmOtp reads the code only from there.
                edtOTP.setText(enteredText);
                confirmOtp();
                return false;
            }
        });
    }

    public void getConfirmationCode() {
        showLoadingDialog();
        // Requests a new code for the stored mobile with an empty second argument; latitude and
        // longitude fall back to "0" when no location was saved.
        gbDataProvider.authenticateUser(IN_USER_DATA.optString("mobile", ""), "",
                SmartApplication.readSharedPreferences().getString("latitude", "0"),
                SmartApplication.readSharedPreferences().getString("longitude", "0"),
                new WebCallListener() {
                    @Override
                    public void onProgressUpdate(int percent) {
                    }

                    @Override
                    public void onCallComplete(int resultCode, String Response, ArrayList<HashMap<String, String>> data, Object object) {

                        if (resultCode == 200) {

                            try {
                                JSONObject resultObject = (JSONObject) object;

                                // The new record replaces the old one, so later confirmations use
                                // the "user" and "mobile" that the resend returned.
                                IN_USER_DATA = resultObject.getJSONObject("data");

                                // Restarting the timer puts the countdown text back on btnResend,
                                // which blocks another resend for 60 seconds.
                                cutdowntimer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Shows the server's message as it is; the OK button only dismisses
                            // the dialog.
                            SmartUtils.getOKDialog(GBRegisterNewUserConfirm.this, Response, getString(R.string.caption_ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int which) {

                                }
                            });
                        }
                        // Sits after both branches, so the loading dialog is hidden whatever the
                        // result code or parse outcome.
                        hideLoadingDialog();
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * False until the first onResume has run; onResume uses it to skip resuming the timer on that
     * first call.
     */
    boolean isfrist = false;

    private void getIntentData() {
        try {
            this.IN_USER_DATA = new JSONObject(getIntent().getStringExtra("IN_USER_DATA"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cutdowntimer != null) {
            cutdowntimer.pause();
        }
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.lable_signup_details));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Counts down 60 s in 1 s ticks and writes the remaining time onto btnResend as "00:SS".
     */
    CountDownTimer cutdowntimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            // Pads one-digit values: 45 s gives "00:45", and 7 s gives "00:07".
            if (seconds > 9) {
                btnResend.setText("00:" + seconds);
            } else {
                btnResend.setText("00:0" + seconds);
            }
        }

        @Override
        public void onFinish() {
            // Restoring this exact string is what re-enables the resend click handler.
            btnResend.setText(R.string.resend_code);
        }
    };

    private void confirmOtp() {

        try {
            showLoadingDialog();
            // getString throws if "user" or "mobile" is missing, and a null IN_USER_DATA throws as
            // well; the outer catch then hides the loading dialog, and no request is sent.
            gbDataProvider.confirmNewUser(IN_USER_DATA.getString("user"), IN_USER_DATA.getString("mobile")
                    , edtOTP.getText().toString().trim(), new WebCallListener() {
                        @Override
                        public void onProgressUpdate(int percent) {

                        }

                        @Override
                        public void onCallComplete(int resultCode, String Response, ArrayList<HashMap<String, String>> data, Object object) {
                            // Hidden before either branch, so it is gone before the navigation or
                            // the snackbar appears.
                            hideLoadingDialog();
                            if (resultCode == 200) {

                                try {
                                    JSONObject resultObject = (JSONObject) object;
                                    // A missing photo or name part is stored as empty. If "u_id"
                                    // or "u_mobile" is missing, the throw skips the remaining
                                    // writes. The code still goes on to the home screen below,
                                    // because that step sits after the catch.
                                    SmartApplication.writeSharedPreferences("u_profilephoto", resultObject.getJSONObject("data").optString("u_profilephoto"));
                                    SmartApplication.writeSharedPreferences("user", resultObject.getJSONObject("data").toString());
                                    SmartApplication.writeSharedPreferences("userID", resultObject.getJSONObject("data").getString("u_id"));
                                    SmartApplication.writeSharedPreferences("usermobile", resultObject.getJSONObject("data").getString("u_mobile"));
                                    SmartApplication.writeSharedPreferences("username", resultObject.getJSONObject("data").optString("u_fname")+" "+ resultObject.getJSONObject("data").optString("u_lname"));
                                    SmartApplication.writeSharedPreferences("password", null);
                                    SmartApplication.writeSharedPreferences("isLoggedIn", true);

                                    // Defaults to "0" when the server omits this flag.
                                    SmartApplication.writeSharedPreferences("allow_fill_suppllier_info", resultObject.getJSONObject("data").optString("allow_fill_suppllier_info", "0"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(GBRegisterNewUserConfirm.this, GBHomeOlxActivity.class);
                                SmartUtils.clearActivityStack(GBRegisterNewUserConfirm.this, intent);
                            } else {
                                // On any non-200 result the user stays here and sees the server
                                // message, so they can correct the code and try again.
                                SmartUtils.showSnackBar(GBRegisterNewUserConfirm.this, Response, Snackbar.LENGTH_LONG);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingDialog();
        }
    }

    /**
     * Fills in the code from a broadcast's "otp" extra and submits it; broadcasts without that
     * extra are ignored.
     */
    private class OtpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            try {
                if (intent.getExtras() != null && intent.getExtras().containsKey("otp")) {
                    edtOTP.setText(intent.getExtras().getString("otp", ""));
                    // Waits one second before clicking so the filled code is visible; the click
                    // goes through btnConfirm's handler, so an empty "otp" value sends nothing.
                    edtOTP.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnConfirm.callOnClick();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initComponents, so the receiver stays active through
        // pauses until the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

}
