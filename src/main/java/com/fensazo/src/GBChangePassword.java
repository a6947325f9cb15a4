/*
 * Lets the signed-in user set a new password by typing it twice, then logs them out. Each field
 * has a clear button that shows only while the field holds non-space text. Typing clears that
 * field's error. The change button checks the fields in turn and, only if every check passes,
 * calls changePassword. A successful reply wipes the stored login state and opens the login
 * screen. Any other reply leaves the user here with the server's message.
 */
package com.fensazo.src;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GBChangePassword extends GBMasterActivity {

    private GBDataProvider gbDataProvider;
    private TextInputLayout passwordLayout, rPasswordLayout;
    private SmartEditText edtpassword, edtrPassword;
    /**
     * Clear buttons for the password and repeat fields, shown and hidden by the text watchers
     * below.
     */
    private LinearLayout lnrRemovePassword, lnrRemoverPassword;
    private SmartTextView btnChangePassword;


    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        passwordLayout = (TextInputLayout) findViewById(R.id.passwordLayout);
        edtpassword = (SmartEditText) findViewById(R.id.edtpassword);
        edtrPassword = (SmartEditText) findViewById(R.id.edtrPassword);
        rPasswordLayout = (TextInputLayout) findViewById(R.id.rPasswordLayout);
        lnrRemovePassword = (LinearLayout) findViewById(R.id.lnrRemovePassword);
        lnrRemoverPassword = (LinearLayout) findViewById(R.id.lnrRemoverPassword);
        btnChangePassword = (SmartTextView) findViewById(R.id.btnChangePassword);
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();

        edtpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed length, so a field of spaces only keeps its clear button hidden
                // and keeps any error. Any non-space text removes the error set by the change
                // button.
                if (edtpassword.getText().toString().trim().length() > 0) {
                    passwordLayout.setError(null);
                    lnrRemovePassword.setVisibility(View.VISIBLE);
                } else {
                    lnrRemovePassword.setVisibility(View.GONE);
                }
            }
        });
        lnrRemovePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting null text empties the field, which also fires afterTextChanged. Hiding
                // the button here gives the same result right away.
                edtpassword.setText(null);
                lnrRemovePassword.setVisibility(View.GONE);
            }
        });

        edtrPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the repeat field. This also clears the mismatch error set below as
                // soon as the user edits the repeat field.
                if (edtrPassword.getText().toString().trim().length() > 0) {
                    rPasswordLayout.setError(null);
                    lnrRemoverPassword.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoverPassword.setVisibility(View.GONE);
                }
            }
        });
        lnrRemoverPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtrPassword.setText(null);
                lnrRemoverPassword.setVisibility(View.GONE);
            }
        });
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays true only if the field-empty checks and the match check all pass, and only
                // then is the request sent.
                boolean isValid = true;
                // The checks stop at the first failure, so each tap shows at most one error. The
                // emptiness checks use the trimmed text, as it is sent.
                if (TextUtils.isEmpty(edtpassword.getText().toString().trim())) {
                    passwordLayout.setError(getString(R.string.validation_value_required));
                    isValid = false;
                } else if (TextUtils.isEmpty(edtrPassword.getText().toString().trim())) {
                    rPasswordLayout.setError(getString(R.string.validation_value_required));
                    isValid = false;
                } else if (!TextUtils.isEmpty(edtpassword.getText().toString()) &&
                        !TextUtils.isEmpty(edtrPassword.getText().toString()) &&
                        !edtrPassword.getText().toString().trim().equals(edtpassword.getText().toString().trim())) {
                    // Reached only when both trimmed fields are non-empty, so the two isEmpty
                    // tests above it always pass here. The match test compares trimmed text, so
                    // "abc " and "abc" count as equal. The error goes on the repeat field.
                    rPasswordLayout.setError(getString(R.string.password_not_matches));
                    isValid = false;
                }

                if (isValid) {
                    changePassword();
                }
            }
        });
    }

    /**
     * Sends the trimmed password with the stored userID, which is "" if none is stored. Any status
     * other than 200 dismisses the dialog and shows the server's message.
     */
    private void changePassword() {
        // The callback hides this dialog before looking at the status, so it closes on success and
        // failure alike.
        showLoadingDialog();

        gbDataProvider.changePassword(edtpassword.getText().toString().trim(),
                SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener() {
                    @Override
                    public void onProgressUpdate(int progress) {

                    }

                    @Override
                    public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> data, Object webServiceParsed) {

                        hideLoadingDialog();

                        if (statusCode == 200) {
                            Toast.makeText(GBChangePassword.this, getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
                            // Clearing isLoggedIn, userID and unreadmessages ends the session, so
                            // the next use of the app needs the new password.
                            SmartApplication.writeSharedPreferences("isLoggedIn", false);
                            SmartApplication.writeSharedPreferences("userID", "");
                            SmartApplication.writeSharedPreferences("unreadmessages", "");
                            // The login screen is started with FROMACTIVITY set to "MyAccount" and
                            // handed to SmartUtils.clearActivityStack, not to startActivity.
                            Intent intent = new Intent(GBChangePassword.this, GBLoginActivity.class);
                            intent.putExtra("FROMACTIVITY", "MyAccount");
                            SmartUtils.clearActivityStack(GBChangePassword.this, intent);
                        } else {
                            SmartUtils.showSnackBar(GBChangePassword.this, message, Snackbar.LENGTH_LONG);
                        }

                    }
                });
    }

    @Override
    public void manageAppBar(ActionBar supportActionBar, Toolbar toolbar, ActionBarDrawerToggle toggle) {
        super.manageAppBar(supportActionBar, toolbar, toggle);
        // The up button shows a close icon and finishes the screen with its exit transition. No
        // password is sent.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolbar.setTitle(getString(R.string.nav_change_password));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_change_password;
    }

    @Override
    public void prepareViews() {

    }
}
