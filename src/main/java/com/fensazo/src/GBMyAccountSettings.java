/*
 * Account settings screen for the logged-in user. Edit profile, change password and deactivate
 * each open their own screen; the mobile field is checked locally, and a valid number is sent to
 * the server, whose reply supplies the code handed to GBUpdatePhoneStep2 together with the number.
 * Logout asks the server first and, only on success, signs out of Google and Facebook, clears
 * every preference and restarts at login. The code request and logout share one GBDataProvider
 * made in initComponents.
 */
package com.fensazo.src;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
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

/**
 * The logged-in user's account: edit profile, change the mobile number (a code is sent to the new
 * number, then GBUpdatePhoneStep2 checks it), change password, deactivate, and log out.
 */
public class GBMyAccountSettings extends GBMasterActivity {

    /**
     * Made once in initComponents and used by both getConfirmationCode and logout.
     */
    private GBDataProvider gbDataProvider;
    private TextInputLayout mobileLayout;
    private SmartEditText edtMobile;
    private SmartTextView btnEditProfile, btnContinue, btnChangePassword, btnDeactivate, btnLogout;

    @Override
    public int getLayoutID() {
        return R.layout.gb_my_account_settings;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        mobileLayout = findViewById(R.id.mobileLayout);
        edtMobile = findViewById(R.id.edtMobile);
        btnContinue = findViewById(R.id.btnContinue);
        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnDeactivate = findViewById(R.id.btnDeactivate);
        btnLogout = findViewById(R.id.btnLogout);
        // Entry 4 of the drawer is shown as selected while this screen is open.
        selectDrawerItem(4);
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();

        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GBMyAccountSettings.this, GBChangeContactDetails.class));
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GBMyAccountSettings.this, GBChangePassword.class));
            }
        });

        btnDeactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GBMyAccountSettings.this, GBDeactivateAccount.class));
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * The checks run in order and the first failure sets its message on the input layout. For
     * example "98765" fails length (5 < 10), "98765 43210" passes length but fails isDigitsOnly
     * because of the space, and "9876543210" goes on to the request.
     */
    private void sendCode() {
        boolean isCorrect = true;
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

    /**
     * Asks for a code for the new number; on 200 GBUpdatePhoneStep2 takes the number and the code.
     */
    private void getConfirmationCode() {
        showLoadingDialog();
        // The number is sent trimmed, and the same trimmed text is later passed to the next
        // screen.
        gbDataProvider.changPhoneStep1(SmartApplication.readSharedPreferences().getString("userID", ""), edtMobile.getText().toString().trim(), new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object object) {
                // The dialog is closed before the status is checked, so it closes on success and
                // on failure alike.
                hideLoadingDialog();
                if (responseCode == 200) {
                    try {
                        // The code is read from the "opt" key of the reply's "data" object; if the
                        // reply isn't a JSONObject or either key is missing, the exception is
                        // printed and no screen opens.
                        JSONObject codes = ((JSONObject) object).getJSONObject("data");
                        Intent intent = new Intent(GBMyAccountSettings.this, GBUpdatePhoneStep2.class);
                        intent.putExtra("IN_PHONE_NUMBER", edtMobile.getText().toString().trim());
                        // The next screen gets the expected code, so it can check what the user
                        // types against it.
                        intent.putExtra("IN_OTP_RECEIVED", codes.getString("opt"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 shows the server's own message.
                    SmartUtils.showSnackBar(GBMyAccountSettings.this, message, Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onProgressUpdate(int percent) {

            }
        });
    }

    /**
     * On 200 the Google and Facebook sessions end, every preference is cleared and login opens
     * as the only screen.
     */
    private void logout() {
        showLoadingDialog();
        gbDataProvider.logout(SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener() {
            @Override
            public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> data, Object object) {
                hideLoadingDialog();
                if (statusCode == 200) {
                    // Both sign-outs run whichever way the user logged in; a session that isn't
                    // active simply has nothing to end.
                    GoogleSignIn.getClient(GBMyAccountSettings.this, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
                    LoginManager.getInstance().logOut();
                    // Preferences are cleared before the stack is reset, so the login screen opens
                    // with no stored user.
                    SmartApplication.clearAllSharedPreferences();
                    SmartUtils.clearActivityStack(GBMyAccountSettings.this, new Intent(GBMyAccountSettings.this, GBLoginActivity.class));
                } else {
                    // A failed logout keeps the session and shows the server's message with a
                    // single OK button whose handler does nothing more.
                    SmartUtils.getOKDialog(GBMyAccountSettings.this, message, getString(R.string.caption_ok), false, new AlertNeutral() {
                        @Override
                        public void NeutralMathod(DialogInterface dialog, int which) {

                        }
                    });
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
        // Set after super.manageAppBar, so this title replaces any title the base gave the
        // toolbar.
        toolbar.setTitle(getString(R.string.nav_my_account));
    }
}
