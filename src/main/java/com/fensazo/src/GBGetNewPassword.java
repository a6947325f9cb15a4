/*
 * Asks the server for a one-time code for the entered mobile number. A tap on confirm with
 * non-blank text calls requestForOtp, which shows the loading dialog and sends the trimmed number
 * through GBDataProvider.requestForOtp. On status 200 it stores data.opt from the JSON reply under
 * the "password" preference, shows a toast and closes the screen. Any other status shows the
 * server message in an OK dialog that does nothing more when dismissed.
 */
package com.fensazo.src;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.fensazo.R;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertNeutral;
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GBGetNewPassword extends GBMasterActivity {
    private SmartEditText edtMobile;
    private GBDataProvider gbDataProvider;
    private SmartButton btnConfirm;

    @Override
    public int getLayoutID() {
        return R.layout.gb_get_new_password;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        edtMobile = findViewById(R.id.edtMobile);
        btnConfirm = findViewById(R.id.btnConfirm);
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or spaces-only number is ignored with no error shown, so no request is
                // made.
                if (!TextUtils.isEmpty(edtMobile.getText().toString().trim())) {
                    requestForOtp();
                }
            }
        });
    }

    private void requestForOtp() {
        showLoadingDialog();
        gbDataProvider.requestForOtp(edtMobile.getText().toString().trim(), new WebCallListener() {
            @Override
            public void onProgressUpdate(int value) {

            }

            @Override
            public void onCallComplete(int statusCode, String statusMessage, ArrayList<HashMap<String, String>> lists, Object responeObject) {
                if (statusCode == 200) {
                    // If the reply is not a JSONObject or lacks data.opt, the exception is printed
                    // and the toast and close still happen.
                    try {
                        SmartApplication.writeSharedPreferences("password", ((JSONObject) responeObject).getJSONObject("data").getString("opt"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SmartUtils.showShortToast(GBGetNewPassword.this, getString(R.string.otp_sent));
                    GBGetNewPassword.this.supportFinishAfterTransition();
                } else {
                    // The false argument is passed to SmartUtils.getOKDialog together with an
                    // empty neutral handler, so dismissing the dialog leaves the user on this
                    // screen to retry.
                    SmartUtils.getOKDialog(GBGetNewPassword.this, statusMessage, getString(R.string.caption_ok), false, new AlertNeutral() {
                        @Override
                        public void NeutralMathod(DialogInterface dialog, int which) {
                        }
                    });
                }
                // Hides the dialog on both paths, after the screen has already been asked to
                // finish on success.
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolBar, ActionBarDrawerToggle barDrawerToggle) {
        super.manageAppBar(actionBar, toolBar, barDrawerToggle);
        // Up navigation is handled by the listener below, which finishes this activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolBar.setTitle(getString(R.string.get_new_password));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GBGetNewPassword.this.supportFinishAfterTransition();
            }
        });
    }
}
