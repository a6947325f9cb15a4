/*
 * Confirms a change of the user's phone number with a verification code. Setup reads the code
 * passed in the intent, finds the views, registers a local broadcast receiver for "getOtp", starts
 * a 60-second countdown that drives the resend button, and calls smsVerifier. A code reaches
 * confirmPhoneNumber in three ways: the confirm button, a completed pin field, or a broadcast
 * carrying an "otp" extra. All three go through edtVerificationCode, which is the only field the
 * confirm call reads. onPause and onResume pause and resume the countdown, and onDestroy
 * unregisters the receiver that setup registered.
 */
package com.fensazo.src;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.fensazo.utils.CountDownTimer;
import com.fensazo.weservice.WebCallListener;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GBUpdatePhoneStep2 extends GBMasterActivity {

    private SmartTextView otpmessage;
    private SmartEditText edtVerificationCode;
    private SmartTextView btnResend;
    private SmartTextView btnConfirm;

    private GBDataProvider gbDataProvider;

    /**
     * Holds the code from the intent extra at setup, and is replaced by the "opt" field of each
     * successful resend response.
     */
    private String IN_OTP_RECEIVED;

    /**
     * Created and registered in initComponents and unregistered in onDestroy, so both calls act on
     * this one instance.
     */
    private OtpReceiver otpReceiver;

    private LinePinField pinOtpView;

    // Pausable countdown shown on the resend button
    CountDownTimer cutdowntimer = new CountDownTimer(60000,1000) {
        // While the countdown runs, the resend button shows the remaining time instead of the
        // resend text. That is what keeps resend clicks inert until onFinish.
        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining milliseconds are truncated to whole seconds, so 45800 ms gives 45.
            int seconds=(int)TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

            // Single digits get a leading zero: 45 shows "00:45" and 7 shows "00:07". The minutes
            // part is fixed at 00.
            if(seconds > 9){
                btnResend.setText("00:" + seconds);
            }
            else {
                btnResend.setText("00:0" + seconds);
            }
        }

        public void onFinish() {
            // Restoring the resend text re-enables the resend click handler, which compares the
            // button text with this same string.
            btnResend.setText(R.string.resend_code);
        }
    };

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(GBUpdatePhoneStep2.this);
        IN_OTP_RECEIVED = getIntent().getStringExtra("IN_OTP_RECEIVED");
        edtVerificationCode = (SmartEditText) findViewById(R.id.edtVerificationCode);
        btnResend = (SmartTextView) findViewById(R.id.btnResend);
        btnConfirm = (SmartTextView) findViewById(R.id.btnConfirm);
        otpmessage = (SmartTextView) findViewById(R.id.otpsendtxt);
        pinOtpView = (LinePinField) findViewById(R.id.pinOtp);
        otpReceiver = new OtpReceiver();
        // The receiver is registered before smsVerifier is called, so it is already listening for
        // "getOtp" when that call runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("getOtp"));
        cutdowntimer.start();
        smsVerifier();
    }

    /**
     * Stays false until the first onResume ends, so that first resume leaves the countdown to the
     * start() call made in initComponents. Each later resume undoes the pause made in onPause.
     */
    boolean isfrist = false;

    @Override
    protected void onResume() {
        super.onResume();
        if(cutdowntimer != null && isfrist){
            cutdowntimer.resume();
        }

        isfrist = true;
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only once the countdown has put the resend text back.
                if (getString(R.string.resend_code).equals(btnResend.getText())) {
                    getConfirmationCode();
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field does nothing. The delayed click from OtpReceiver is also stopped
                // here when the broadcast carried an empty code.
                if (!TextUtils.isEmpty(edtVerificationCode.getText().toString())) {
                    confirmPhoneNumber();
                }
            }
        });

        pinOtpView.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String enteredText) {
                // The confirm call reads edtVerificationCode, not the pin field, so the entered
                // text must be copied there first.
                edtVerificationCode.setText(enteredText);
                confirmPhoneNumber();
                return false; //  true to keep the keyboard open else false;
            }
        });
    }

    /**
     * Asks the server to send a new code for the same phone number. On 200 it stores the returned
     * code and restarts the countdown, which hides the resend text again. A parse failure is only
     * printed, and the countdown restarts anyway. On other statuses the button keeps showing the
     * resend text, so the user can press it again. The loading dialog is hidden on every status.
     */
    private void getConfirmationCode() {
        showLoadingDialog();
        gbDataProvider.changPhoneStep1(SmartApplication.readSharedPreferences().getString("userID", ""), getIntent().getStringExtra("IN_PHONE_NUMBER"), new WebCallListener() {
            @Override
            public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> arrayList, Object response) {
                if (statusCode == 200) {
                    try {
                        JSONObject jResp= (JSONObject) response;
                        JSONObject jData=jResp.getJSONObject("data");
                        IN_OTP_RECEIVED=jData.getString("opt");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cutdowntimer.start();
                }
                hideLoadingDialog();
            }

            @Override
            public void onProgressUpdate(int percent) {

            }
        });
    }

    /**
     * Sends the trimmed code. On 200 it stores the returned number and closes the screen, and on
     * other statuses it shows the message from the call.
     */
    private void confirmPhoneNumber() {
        showLoadingDialog();
        // The user ID comes from shared preferences and defaults to an empty string. The phone
        // number comes from the IN_PHONE_NUMBER intent extra on each call.
        gbDataProvider.confirmChangePhone(SmartApplication.readSharedPreferences().getString("userID", ""), getIntent().getStringExtra("IN_PHONE_NUMBER"), edtVerificationCode.getText().toString().trim(), new WebCallListener() {
            @Override
            public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> arrayList, Object response) {
                hideLoadingDialog();
                // If the data object or its "mobile" field is missing, the exception is printed
                // and the screen stays open with no message shown.
                if (statusCode == 200) {
                    try {
                        JSONObject jObj = (JSONObject) response;
                        JSONObject jData = jObj.getJSONObject("data");
                        String mobileNumber = jData.getString("mobile");
                        SmartApplication.writeSharedPreferences("usermobile", mobileNumber);
                        Toast.makeText(GBUpdatePhoneStep2.this, getString(R.string.mobile_number_changed), Toast.LENGTH_SHORT).show();
                        supportFinishAfterTransition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SmartUtils.showSnackBar(GBUpdatePhoneStep2.this, message, Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onProgressUpdate(int percent) {

            }
        });
    }

    /**
     * Handles "getOtp" local broadcasts. A broadcast with an "otp" extra fills the code field, and
     * 2 seconds later it clicks confirm through that button's own listener, so the non-empty check
     * still applies. Broadcasts without extras or without an "otp" key are ignored.
     */
    private class OtpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("otp")) {
                    edtVerificationCode.setText(intent.getExtras().getString("otp", ""));
                    // Posting on btnConfirm runs the click on the UI thread after 2000 ms.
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

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume keeps the countdown from ticking while the screen
        // is not in front.
        if(cutdowntimer != null){
            cutdowntimer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        // Shows a close icon whose press finishes the screen with its exit transition.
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

    @Override
    public int getLayoutID() {
        return R.layout.gb_change_phone_step2;
    }
}
