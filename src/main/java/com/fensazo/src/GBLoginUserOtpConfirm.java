/*
 * Confirms a login code for the mobile number in the JSON "IN_USER_DATA" extra. The code reaches
 * edtOTP from the pin field, from typing, or from a local "getOtp" broadcast, and confirmOtp sends
 * it with the mobile through GBDataProvider. On status 200 the user record is written to shared
 * preferences, and 2.5 seconds later the static gbLoginActivity's launchActivity runs and this
 * screen finishes. A 60-second countdown in the resend label blocks resending until it ends;
 * getConfirmationCode then requests a new code, replaces IN_USER_DATA and restarts the countdown.
 * The caller has to set gbLoginActivity before success, or this screen stays open after login.
 */
package com.fensazo.src;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

public class GBLoginUserOtpConfirm extends GBMasterActivity {
    /**
     * Parsed from the intent by getIntentData and later replaced by the "data" object of a resend
     * reply; only its "mobile" value is read here. If parsing throws JSONException it stays null.
     */
    private JSONObject IN_USER_DATA = null;
    private SmartEditText edtOTP;
    private GBDataProvider gbDataProvider;
    private SmartButton btnConfirm;
    private SmartTextView btnResend;
    private LinePinField pinOtpView;
    /**
     * Ticks every 1000 ms over 60000 ms and writes the remaining seconds as "00:ss": 42000 ms
     * gives 42 and "00:42", while 7000 ms gives 7, padded to "00:07".
     */
    CountDownTimer cutdowntimer = new CountDownTimer(60000L, 1000L) {
        public void onTick(long millisUntilFinished) {
            int sec = (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            if (sec > 9) {
                btnResend.setText("00:" + sec);
            } else {
                btnResend.setText("00:0" + sec);
            }

        }

        public void onFinish() {
            // Setting the resend_code text is what re-enables resending, since the resend listener
            // acts only when the label equals this string.
            btnResend.setText(R.string.resend_code);

        }
    };
    /**
     * Stays false through the first onResume, which follows the timer start in initComponents, so
     * only later resumes call resume after onPause has paused the timer.
     */
    boolean isfrist = false;
    private OtpReceiver otpReceiver;
    private String FROM_ACTIVITY = "";

    /**
     * Static handle to the login screen, set outside this class; launchActivity uses it once and
     * then clears it.
     */
    public static GBLoginActivity gbLoginActivity;

    @Override
    public void initComponents() {
        super.initComponents();
        // Must run before anything reads IN_USER_DATA.
        getIntentData();
        gbDataProvider = new GBDataProvider(this);
        pinOtpView = findViewById(R.id.pinOtp);
        edtOTP = findViewById(R.id.edtOTP);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnResend = findViewById(R.id.btnResend);
        otpReceiver = new OtpReceiver();
        // This listens for local "getOtp" broadcasts that carry an "otp" extra, also while the
        // user reads the SMS elsewhere, until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver,
                new IntentFilter("getOtp"));
        // Listeners are attached only after the views above are found, since each listener
        // dereferences them.
        setActionListeners();
        // Starting the countdown at once keeps resend blocked for the first 60 seconds.
        cutdowntimer.start();
        smsVerifier();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cutdowntimer != null && isfrist) {
            cutdowntimer.resume();
        }
        isfrist = true;

    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_submit_free_ad_confirm;
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        pinOtpView.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String enteredText) {
                // confirmOtp reads the code from edtOTP, so the completed pin is copied there
                // first; unlike the button path, no empty check is made here.
                edtOTP.setText(enteredText);
                confirmOtp();
                return false;
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(edtOTP.getText().toString().trim())) {
                    confirmOtp();
                }
            }
        });
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While counting, the label reads "00:ss" and taps are ignored; only after
                // onFinish does a tap request a new code.
                if(getString(R.string.resend_code).equals(btnResend.getText())) {
                    getConfirmationCode();
                }
            }
        });
    }

    public void getConfirmationCode() {
        showLoadingDialog();
        // Sends the stored mobile, an empty second argument and the stored latitude and longitude,
        // "0" each when unset. On 200 the reply's "data" replaces IN_USER_DATA and the countdown
        // restarts. If reading the reply throws, the timer is not restarted and the label keeps
        // allowing resend. Other statuses show the server message in an OK dialog, and the loading
        // dialog is hidden in every case.
        gbDataProvider.authenticateUser(IN_USER_DATA.optString("mobile", ""), "",
                SmartApplication.readSharedPreferences().getString("latitude", "0"),
                SmartApplication.readSharedPreferences().getString("longitude", "0"),
                new WebCallListener() {
                    @Override
                    public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> data, Object responseObject) {
                        if (statusCode == 200) {
                            try {
                                JSONObject response = (JSONObject) responseObject;
                                GBLoginUserOtpConfirm.this.IN_USER_DATA = response.getJSONObject("data");
                                cutdowntimer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            SmartUtils.getOKDialog(GBLoginUserOtpConfirm.this, message, getString(R.string.caption_ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int whichButton) {
                                }
                            });
                        }
                        hideLoadingDialog();
                    }

                    @Override
                    public void onProgressUpdate(int percent) {

                    }
                });


    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void getIntentData() {
        try {
            this.IN_USER_DATA = new JSONObject(getIntent().getStringExtra("IN_USER_DATA"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A missing "mobile" makes getString throw before any request is sent; the outer catch then
     * shows the exception message in a toast and hides the loading dialog. The code is trimmed
     * before sending.
     */
    private void confirmOtp() {
        try {
            showLoadingDialog();
            gbDataProvider.confirmLoginOtp(IN_USER_DATA.getString("mobile"), edtOTP.getText().toString().trim(), new WebCallListener() {
                @Override
                public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> data, Object responseObject) {
                    // Hidden first, so the dialog closes whether the reply succeeds or fails.
                    hideLoadingDialog();

                    if (statusCode == 200) {
                        try {
                            JSONObject response = (JSONObject) responseObject;

                            // A missing photo or name part is stored as empty. A missing "u_id" or
                            // "u_mobile" throws here and skips the writes after it, including
                            // isLoggedIn. The delayed hand-off below still runs either way.
                            SmartApplication.writeSharedPreferences("u_profilephoto", response.getJSONObject("data").optString("u_profilephoto"));
                            SmartApplication.writeSharedPreferences("user", response.getJSONObject("data").toString());
                            SmartApplication.writeSharedPreferences("userID", response.getJSONObject("data").getString("u_id"));
                            SmartApplication.writeSharedPreferences("usermobile", response.getJSONObject("data").getString("u_mobile"));
                            SmartApplication.writeSharedPreferences("username", response.getJSONObject("data").optString("u_fname") + " " + response.getJSONObject("data").optString("u_lname"));
                            SmartApplication.writeSharedPreferences("password", null);
                            SmartApplication.writeSharedPreferences("isLoggedIn", true);
                            SmartApplication.writeSharedPreferences("allow_fill_suppllier_info", response.getJSONObject("data").optString("allow_fill_suppllier_info", "0"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The Handler posts to the looper of the thread running this callback, and
                        // launchActivity runs 2500 ms after the reply.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                launchActivity();
                            }
                        }, 2500);
                    } else {
                        SmartUtils.getOKDialog(GBLoginUserOtpConfirm.this, message, getString(R.string.caption_ok), false, new AlertNeutral() {
                            @Override
                            public void NeutralMathod(DialogInterface dialog, int whichButton) {
                            }
                        });
                    }
                }

                @Override
                public void onProgressUpdate(int percent) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            hideLoadingDialog();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initComponents, so the receiver stops getting broadcasts
        // once the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cutdowntimer != null) {
            // Paired with resume in onResume, which is guarded there by isfrist.
            cutdowntimer.pause();
        }
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle homeIcon) {
        super.manageAppBar(actionBar, toolbar, homeIcon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.lable_login_details));
        toolbar.setNavigationOnClickListener

                (new View.OnClickListener() {
                    public void onClick(View view) {
                        // The up arrow finishes this screen, running its exit transition if one is
                        // set.
                        supportFinishAfterTransition();
                    }
                });

    }

    /**
     * Puts the broadcast "otp" into edtOTP and clicks the confirm button 2000 ms later, so the
     * button's empty check still applies: an empty "otp" value sends nothing. Broadcasts without
     * an "otp" extra are ignored.
     */
    private class OtpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    return;
                }

                if (intent.getExtras() != null && intent.getExtras().containsKey("otp")) {
                    edtOTP.setText(intent.getExtras().getString("otp", ""));
                    btnConfirm.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnConfirm.callOnClick();
                        }
                    }, 2000);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when gbLoginActivity is null. Otherwise the login screen's launchActivity is
     * called before this screen finishes, and the handle is cleared so a second call does nothing.
     */
    private void launchActivity() {

        if (GBLoginUserOtpConfirm.gbLoginActivity != null) {

            GBLoginUserOtpConfirm.gbLoginActivity.launchActivity();
            finish();
            GBLoginUserOtpConfirm.gbLoginActivity = null;
        }

    }

}
