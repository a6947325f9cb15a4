/*
 * Second step of phone verification: it takes the one-time code, sends it with the number from
 * step 1 to the server, and on success marks the user logged in and hands control back to a
 * waiting login screen. The code can arrive three ways: typed into the pin field, typed and
 * confirmed with the button, or delivered by a local broadcast with action "getOtp", which fills
 * the field and clicks confirm two seconds later. A 60-second countdown on the resend button
 * blocks resending until it ends. The countdown is paused and resumed with the activity.
 */
package com.fensazo.src;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.fensazo.R;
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

import org.json.JSONObject;

public class GBSocialLoginVerifyPhoneStep2 extends GBMasterActivity {

    /**
     * Starts as the "IN_OTP_RECEIVED" extra from step 1 and is replaced when a resend succeeds.
     */
    private String IN_OTP_RECEIVED;
    private SmartEditText edtVerificationCode;
    private SmartTextView btnConfirm;
    private GBDataProvider gbDataProvider;
    private SmartTextView btnResend;
    private LinePinField pinOtpView;
    private OtpReceiver otpReceiver;

    @Override
    public int getLayoutID() {
        return R.layout.gb_change_phone_step2;
    }

    @Override
    public void prepareViews() {

    }

    /**
     * Counts down 60 seconds in one-second ticks, writing the time left on the resend button. The
     * text set by onFinish is what makes the resend click active.
     */
    CountDownTimer cutdowntimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            // Pads single digits: 45,000 ms left gives 45 seconds, shown as "00:45", while 7,500
            // ms truncates to 7 seconds, shown as "00:07".
            if (seconds > 9) {
                btnResend.setText("00:" + seconds);
            } else {
                btnResend.setText("00:0" + seconds);
            }
        }

        public void onFinish() {
            btnResend.setText(R.string.resend_code);
        }
    };

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        IN_OTP_RECEIVED = getIntent().getStringExtra("IN_OTP_RECEIVED");
        edtVerificationCode = findViewById(R.id.edtVerificationCode);
        btnResend = findViewById(R.id.btnResend);
        pinOtpView = findViewById(R.id.pinOtp);
        btnConfirm = findViewById(R.id.btnConfirm);
        otpReceiver = new OtpReceiver();
        // Registered here and unregistered in onDestroy, so the receiver can fill in the code for
        // the whole life of the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("getOtp"));

        // The countdown starts as soon as the screen is built, since step 1 has just sent a code.
        cutdowntimer.start();
        smsVerifier();
    }

    /**
     * Stays false until the first onResume, so that call does not resume a timer that was never
     * paused. Every later onResume comes after an onPause.
     */
    boolean isfrist = false;

    @Override
    protected void onPause() {
        super.onPause();
        if (cutdowntimer != null)
            cutdowntimer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cutdowntimer != null && isfrist)
            cutdowntimer.resume();
        isfrist = true;
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        pinOtpView.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String otp) {
                // The pin text is copied into edtVerificationCode because confirmPhoneNumber reads
                // only that field.
                edtVerificationCode.setText(otp);
                confirmPhoneNumber();
                return false;
            }
        });
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the button text with the resend string, so taps during the countdown,
                // while the text is a time, do nothing.
                if (getString(R.string.resend_code).equals(btnResend.getText()))
                    getConfirmationCode();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(edtVerificationCode.getText().toString()))
                    confirmPhoneNumber();
            }
        });
    }

    private void getConfirmationCode() {
        showLoadingDialog();
        // Asks for a fresh code for the same stored user id and the phone number passed from step
        // 1.
        gbDataProvider.changPhoneStep1(SmartApplication.readSharedPreferences().getString("userID", ""), getIntent().getStringExtra("IN_PHONE_NUMBER"), new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object object) {
                if (responseCode == 200) {
                    try {
                        JSONObject json = (JSONObject) object;
                        JSONObject codes = json.getJSONObject("data");
                        IN_OTP_RECEIVED = codes.getString("opt");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The timer restarts on any 200 reply, even when reading the new code fails.
                    // The dialog is hidden after either branch.
                    cutdowntimer.start();
                } else {
                    SmartUtils.getOKDialog(GBSocialLoginVerifyPhoneStep2.this, message, getString(R.string.caption_ok), false, new AlertNeutral() {
                        @Override
                        public void NeutralMathod(DialogInterface dialog, int which) {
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

    private void confirmPhoneNumber() {
        // Calls hideLoadingDialog before showing a new dialog, since confirm can start again
        // before the previous reply arrives, for example through a button tap followed by the
        // receiver's delayed click.
        hideLoadingDialog();
        showLoadingDialog();
        gbDataProvider.confirmChangePhone(SmartApplication.readSharedPreferences().getString("userID", ""), getIntent().getStringExtra("IN_PHONE_NUMBER"), edtVerificationCode.getText().toString().trim(), new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object object) {
                hideLoadingDialog();
                if (responseCode == 200) {
                    try {
                        JSONObject json = (JSONObject) object;
                        JSONObject codes = json.getJSONObject("data");
                        // The returned number is stored as "usermobile" before the login flag is
                        // set and the login screen is told to continue.
                        SmartApplication.writeSharedPreferences("usermobile", codes.getString("mobile"));

                        Toast.makeText(GBSocialLoginVerifyPhoneStep2.this, getString(R.string.mobile_number_changed), Toast.LENGTH_SHORT).show();

                        SmartApplication.writeSharedPreferences("isLoggedIn", true);
                        launchActivity();
                        // Runs whether or not launchActivity found a login screen, so this screen
                        // closes after every successful confirm.
                        supportFinishAfterTransition();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SmartUtils.showSnackBar(GBSocialLoginVerifyPhoneStep2.this, message, Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onProgressUpdate(int percent) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolbar.setTitle(getString(R.string.lable_enter_code));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Static link to the login screen that waits on this flow. launchActivity uses it once and
     * then clears it.
     */
    public static GBLoginActivity gbLoginActivity;

    private void launchActivity() {
        // With no login screen set, nothing is launched here, and only
        // supportFinishAfterTransition in the caller closes this screen.
        if (gbLoginActivity != null) {
            gbLoginActivity.launchActivity();
            finish();
            gbLoginActivity = null;
        }
    }

    private class OtpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an "otp" extra are ignored. The click is posted 2000 ms later to
            // the confirm button, whose handler still requires non-empty text.
            if (intent.getExtras() != null && intent.getExtras().containsKey("otp")) {
                edtVerificationCode.setText(intent.getExtras().getString("otp", ""));
                btnConfirm.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnConfirm.callOnClick();
                    }
                }, 2000);
            }
        }
    }
}
