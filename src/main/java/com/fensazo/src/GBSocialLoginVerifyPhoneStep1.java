/*
 * First step of phone verification after a social login: it checks the typed number, asks the
 * server for a code and moves to GBSocialLoginVerifyPhoneStep2 with that code. A tap on Continue
 * runs sendCode, and its validation gates getConfirmationCode. A granted SMS permission result
 * also reruns sendCode. The request reads the stored "userID" preference, and the response may
 * overwrite it before the next screen starts.
 */
package com.fensazo.src;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.fensazo.R;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertNeutral;
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GBSocialLoginVerifyPhoneStep1 extends GBMasterActivity {

    /**
     * Matched in onRequestPermissionsResult to pick out this screen's SMS permission result; all
     * other request codes go to the superclass.
     */
    private static final int REQUEST_CODE_ASK_SMS_PERMISSIONS = 702;
    private GBDataProvider gbDataProvider;

    private TextInputLayout mobileLayout;
    private SmartEditText edtMobile;
    private SmartTextView btnContinue;

    @Override
    public int getLayoutID() {
        return R.layout.gb_change_phone_step1;
    }

    @Override
    public void prepareViews() {
    }

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        mobileLayout = findViewById(R.id.mobileLayout);
        edtMobile = findViewById(R.id.edtMobile);
        btnContinue = findViewById(R.id.btnContinue);
    }


    @Override
    public void setActionListeners() {
        super.setActionListeners();


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }


    private void sendCode() {
        boolean isCorrect = true;
        // The checks run in order and stop at the first failure: empty, then fewer than 10
        // characters after trimming, then any non-digit in the untrimmed text. For " 9876543210"
        // the trimmed length is 10, but the leading space fails isDigitsOnly, so the invalid
        // number error is shown.
        if (TextUtils.isEmpty(edtMobile.getText().toString())) {
            mobileLayout.setError(getString(R.string.validation_value_required));
            isCorrect = false;
        } else if (edtMobile.getText().toString().trim().length() < 10) {
            mobileLayout.setError(getString(R.string.validation_invlaid_mobile_number));
            isCorrect = false;
        } else if (!TextUtils.isDigitsOnly(edtMobile.getText().toString())) {
            mobileLayout.setError(getString(R.string.validation_invlaid_mobile_number));
            isCorrect = false;
        }

        if (isCorrect)
            getConfirmationCode();
    }

    private void getConfirmationCode() {
        showLoadingDialog();
        // Sends the stored user id, or an empty string if none is stored, with the trimmed number.
        gbDataProvider.changSocialPhoneStep1(SmartApplication.readSharedPreferences().getString("userID", ""), edtMobile.getText().toString().trim(), new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object object) {
                // Hiding the dialog first means it goes away on every path, including a JSON parse
                // failure.
                hideLoadingDialog();
                if (responseCode == 200) {
                    try {
                        JSONObject json = (JSONObject) object;
                        JSONObject codes = json.getJSONObject("data");
                        // The response may carry a replacement user id. Storing it here means step
                        // 2, which reads "userID" again, sends the new id.
                        if (codes.has("user")) {
                            SmartApplication.writeSharedPreferences("userID", codes.getString("user"));
                        }
                        Intent intent = new Intent(GBSocialLoginVerifyPhoneStep1.this, GBSocialLoginVerifyPhoneStep2.class);
                        intent.putExtra("IN_PHONE_NUMBER", edtMobile.getText().toString().trim());
                        // A missing "otp" key throws into the catch, so no navigation happens and
                        // this screen stays open with nothing shown to the user.
                        intent.putExtra("IN_OTP_RECEIVED", codes.getString("otp"));
                        startActivity(intent);
                        // Finishing here takes this screen off the back stack, so going back from
                        // step 2 does not return to it.
                        supportFinishAfterTransition();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 replies show the server's message and leave the entered number in
                    // place for editing.
                    SmartUtils.showSnackBar(GBSocialLoginVerifyPhoneStep1.this, message, Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onProgressUpdate(int percent) {

            }
        });
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Both the close icon and the navigation click end the screen with
        // supportFinishAfterTransition rather than going up a level.
        toolbar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolbar.setTitle(getString(R.string.lable_verify_phone_number));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_SMS_PERMISSIONS) {
            // Only the first grant result is read. A grant reruns the whole validation and
            // request, while a denial only shows an OK dialog that does nothing when closed.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendCode();
            } else {
                SmartUtils.getOKDialog(this, "Sms Permission required for mobile verification", getString(R.string.caption_ok), false, new AlertNeutral() {
                    @Override
                    public void NeutralMathod(DialogInterface dialog, int which) {
                    }
                });
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
