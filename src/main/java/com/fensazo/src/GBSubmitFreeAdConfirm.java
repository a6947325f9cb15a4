/*
 * Two input paths lead to the same confirmation call. The pin field calls confirmAd() as soon as
 * its last digit is entered. The Confirm button calls it when the code is not blank, whether
 * pressed by hand or by the receiver 2 s after an "otp" broadcast fills the code. confirmAd()
 * sends the stored user id, the ad id and mobile from IN_AD_DATA, and the trimmed code. A 200
 * reply leads through an OK dialog to My Ads; any other reply shows the server message and keeps
 * the screen open for another try. The receiver registered in initComponents is unregistered in
 * onDestroy.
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

import com.fensazo.R;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertNeutral;
import com.fensazo.weservice.WebCallListener;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Confirms a newly submitted ad with the code sent by SMS to the mobile number in IN_AD_DATA (the
 * submit reply's data, with adid and mobile). A confirmed ad opens My Ads.
 */
public class GBSubmitFreeAdConfirm extends GBMasterActivity {
    /**
     * Starts empty, so optString gives empty strings for adid and mobile when the extra cannot be
     * parsed.
     */
    private JSONObject IN_AD_DATA = new JSONObject();
    /**
     * Holds the code that confirmAd() sends; the pin field and the broadcast both write into it.
     */
    private SmartEditText edtOTP;
    private GBDataProvider gbDataProvider;
    private SmartButton btnConfirm;
    private LinePinField pinOtpView;
    private OtpReceiver otpReceiver;

    @Override
    public void initComponents() {
        super.initComponents();
        getIntentData();
        gbDataProvider = new GBDataProvider(this);
        pinOtpView = findViewById(R.id.pinOtp);
        edtOTP = findViewById(R.id.edtOTP);
        btnConfirm = findViewById(R.id.btnConfirm);
        // No call sends the ad's code again, so the resend button is not offered here.
        findViewById(R.id.btnResend).setVisibility(View.GONE);
        otpReceiver = new OtpReceiver();
        // Listens for local "getOtp" broadcasts that carry an "otp" extra.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("getOtp"));
        smsVerifier();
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
                // The pin is copied into edtOTP because confirmAd() reads the code only from
                // there.
                edtOTP.setText(enteredText);
                // This path calls confirmAd() directly, without the blank check that the button
                // applies.
                confirmAd();
                return false;
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only codes are ignored.
                if (!TextUtils.isEmpty(edtOTP.getText().toString().trim())) {
                    confirmAd();
                }
            }
        });
    }

    private void getIntentData() {
        try {
            // A missing or malformed extra leaves the empty object, and confirmAd() then sends an
            // empty ad id and mobile.
            IN_AD_DATA = new JSONObject(getIntent().getStringExtra("IN_AD_DATA"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void confirmAd() {
        showLoadingDialog();
        // The code is read from edtOTP at call time, so a retry after an error sends whatever has
        // been typed since.
        gbDataProvider.confirmAd(SmartApplication.readSharedPreferences().getString("userID", ""),
                IN_AD_DATA.optString("adid"),
                edtOTP.getText().toString().trim(),
                IN_AD_DATA.optString("mobile"), new WebCallListener() {
                    @Override
                    public void onCallComplete(int responseCode, String statusMessage, ArrayList<HashMap<String, String>> data, Object errorResponce) {
                        // Closed first, so neither outcome leaves the loading dialog on screen.
                        hideLoadingDialog();

                        if (responseCode == 200) {
                            SmartUtils.getOKDialog(GBSubmitFreeAdConfirm.this, getString(R.string.ad_submitted_successfully), getString(R.string.caption_ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int id) {
                                    // OK opens My Ads with IN_SELECTION 1 and then finishes this
                                    // screen, so going back from My Ads does not return to the
                                    // confirmation.
                                    Intent myAdsIntent = new Intent(GBSubmitFreeAdConfirm.this, GBMyAdsActivity.class);
                                    myAdsIntent.putExtra("IN_SELECTION", 1);
                                    startActivity(myAdsIntent);
                                    supportFinishAfterTransition();
                                }
                            });
                        } else {
                            // On failure the screen stays open with the code still entered, so the
                            // user can correct it and confirm again.
                            SmartUtils.getOKDialog(GBSubmitFreeAdConfirm.this, statusMessage, getString(R.string.caption_ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int whichButton) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgressUpdate(int progressMsg) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initComponents; without it the process-wide manager would
        // keep a reference to this finished activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle homeIcon) {
        super.manageAppBar(actionBar, toolbar, homeIcon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.sell_label_confirm_ad));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });
    }

    private class OtpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The code is filled in and Confirm is pressed 2 s later, so it goes through the same
            // blank check as a manual tap.
            if (intent.getExtras() != null && intent.getExtras().containsKey("otp")) {
                // If the otp extra holds null, the code is set to the empty string, and the
                // delayed click then does nothing because of the blank check.
                edtOTP.setText(intent.getExtras().getString("otp", ""));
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
