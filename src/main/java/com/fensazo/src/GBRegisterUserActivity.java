/*
 * Collects a new user's name, mobile number, city and optional email, validates them and creates
 * the account on the server. Each field with a text watcher clears its error and shows its clear
 * button while it holds non-blank text. The city is filled through GBSelectCityActivity and
 * onActivityResult. Submitting runs a validation chain that stops at the first failure and then
 * calls CreateNewUser, which on success passes the response as a JSON string in "IN_USER_DATA" to
 * GBRegisterNewUserConfirm, where the code sent to the mobile is checked.
 */
package com.fensazo.src;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.fensazo.R;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.SmartCheckBox;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertNeutral;
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GBRegisterUserActivity extends GBMasterActivity {

    private GBDataProvider gbDataProvider;
    private SmartEditText edtMobileNumber, edtCity, edtName, edtEmailAddress, edtwhatsapp;
    private LinearLayout lnrRemoveMobile, lnrRemoveCity, lnrRemoveName, lnrRemoveEmail, lnrRemovewhatsapp;
    private SmartButton btnSubmit;
    private TextInputLayout mobileLayout, cityLayout, nameLayout, emailLayout, whatsappLayout;
    private SmartCheckBox chkWhatsappnumber;
    /**
     * Request code that ties the city picker launched in setActionListeners to its result in
     * onActivityResult.
     */
    private final int SELECT_LOCATION = 1;

    @Override
    public int getLayoutID() {
        return R.layout.gb_user_register;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        nameLayout = findViewById(R.id.nameLayout);
        mobileLayout = findViewById(R.id.mobileLayout);
        cityLayout = findViewById(R.id.cityLayout);
        emailLayout = findViewById(R.id.emailLayout);
        whatsappLayout = findViewById(R.id.whatsappLayout);
        edtMobileNumber = findViewById(R.id.edtMobileNumber);
        edtCity = findViewById(R.id.edtCity);
        edtName = findViewById(R.id.edtName);
        edtEmailAddress = findViewById(R.id.edtEmailAddress);
        edtwhatsapp = findViewById(R.id.edtWhatsappNumber);
        lnrRemoveMobile = findViewById(R.id.lnrRemoveMobile);
        lnrRemoveCity = findViewById(R.id.lnrRemoveCity);
        lnrRemoveName = findViewById(R.id.lnrRemoveName);
        lnrRemoveEmail = findViewById(R.id.lnrRemoveEmail);
        lnrRemovewhatsapp = findViewById(R.id.lnrRemoveWhatsapp);
        btnSubmit = findViewById(R.id.btnSubmit);
        chkWhatsappnumber = findViewById(R.id.chk_whatsappnumber);
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();

        // Only the trimmed length matters: spaces alone keep the clear button hidden, while any
        // real character removes the error set by the submit check.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (edtName.getText().toString().trim().length() > 0) {
                    nameLayout.setError(null);
                    lnrRemoveName.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveName.setVisibility(View.GONE);
                }
            }
        });

        edtMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (edtMobileNumber.getText().toString().trim().length() > 0) {
                    mobileLayout.setError(null);
                    lnrRemoveMobile.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveMobile.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the city field opens GBSelectCityActivity with "Register" in FROM_ACTIVITY; the
        // chosen city comes back through onActivityResult under SELECT_LOCATION.
        edtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startLocation = new Intent(GBRegisterUserActivity.this, GBSelectCityActivity.class);
                startLocation.putExtra("FROM_ACTIVITY", "Register");
                startActivityForResult(startLocation, SELECT_LOCATION);
            }
        });

        edtEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (edtEmailAddress.getText().toString().trim().length() > 0) {
                    emailLayout.setError(null);
                    lnrRemoveEmail.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveEmail.setVisibility(View.GONE);
                }
            }
        });

        // This watcher only toggles the WhatsApp field's error and clear button; CreateNewUser
        // sends the mobile number, not this field's text, as the WhatsApp number.
        edtwhatsapp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (edtwhatsapp.getText().toString().trim().length() > 0) {
                    whatsappLayout.setError(null);
                    lnrRemovewhatsapp.setVisibility(View.VISIBLE);
                } else {
                    lnrRemovewhatsapp.setVisibility(View.GONE);
                }
            }
        });

        // The city has no watcher, so this handler must hide its clear button itself; the other
        // clear handlers also hide theirs, and their watchers would do the same once the text is
        // empty.
        lnrRemoveCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtCity.setText(null);
                lnrRemoveCity.setVisibility(View.GONE);
            }
        });

        lnrRemoveName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtName.setText(null);
                lnrRemoveName.setVisibility(View.GONE);
            }
        });

        lnrRemoveMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtMobileNumber.setText(null);
                lnrRemoveMobile.setVisibility(View.GONE);
            }
        });

        lnrRemoveEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtEmailAddress.setText(null);
                lnrRemoveEmail.setVisibility(View.GONE);
            }
        });

        lnrRemovewhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtwhatsapp.setText(null);
                lnrRemovewhatsapp.setVisibility(View.GONE);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The else-if chain stops at the first failure, so only one field shows an error
                // per tap: with an empty name and a 9-digit mobile, only the name error appears.
                boolean isDataAvailable = true;

                if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
                    nameLayout.setError(getString(R.string.validation_value_required));
                    isDataAvailable = false;
                } else if (TextUtils.isEmpty(edtMobileNumber.getText().toString())) {
                    mobileLayout.setError(getString(R.string.validation_value_required));
                    isDataAvailable = false;
                } else if (edtMobileNumber.getText().toString().trim().length() < 10) {
                    mobileLayout.setError(getString(R.string.validation_invlaid_mobile_number));
                    isDataAvailable = false;
                } else if (!TextUtils.isDigitsOnly(edtMobileNumber.getText().toString())) {
                    mobileLayout.setError(getString(R.string.validation_invlaid_mobile_number));
                    isDataAvailable = false;
                } else if (TextUtils.isEmpty(edtCity.getText().toString())) {
                    cityLayout.setError(getString(R.string.validation_value_required));
                    isDataAvailable = false;
                } else if (!TextUtils.isEmpty(edtEmailAddress.getText().toString()) && !SmartUtils.emailValidator(edtEmailAddress.getText().toString())) {
                    emailLayout.setError(getString(R.string.validation_invlaid_email_address));
                    isDataAvailable = false;
                }

                if (isDataAvailable) {
                    CreateNewUser();
                }

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning on a cancel keeps the current city and avoids reading extras from a result
        // that may carry no Intent.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {

            case SELECT_LOCATION:
                cityLayout.setError(null);
                // The picker returns the chosen city under "LOCATION"; setting it clears an
                // earlier required-field error, and the clear button is shown here because the
                // city field has no watcher to do it.
                edtCity.setText(data.getStringExtra("LOCATION"));
                lnrRemoveCity.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void CreateNewUser() {
        showLoadingDialog();
        // All values are trimmed; when the checkbox is ticked the mobile number doubles as the
        // WhatsApp number, otherwise an empty string is sent, and latitude and longitude default
        // to "0" if none were saved.
        gbDataProvider.createNewUser(edtName.getText().toString().trim(),
                edtMobileNumber.getText().toString().trim(),
                edtCity.getText().toString().trim(),
                edtEmailAddress.getText().toString().trim(), chkWhatsappnumber.isChecked() ? edtMobileNumber.getText().toString().trim() : "",
                SmartApplication.readSharedPreferences().getString("latitude", "0"),
                SmartApplication.readSharedPreferences().getString("longitude", "0")
                , new WebCallListener() {
                    @Override
                    public void onProgressUpdate(int percent) {

                    }

                    @Override
                    public void onCallComplete(int resultCode, String Response, ArrayList<HashMap<String, String>> data, Object object) {
                        // Hidden first, so neither the next screen nor the error dialog opens over
                        // it.
                        hideLoadingDialog();
                        if (resultCode == 200) {
                            try {
                                JSONObject resultObject = (JSONObject) object;
                                Intent iGetOTP = new Intent(GBRegisterUserActivity.this, GBRegisterNewUserConfirm.class);
                                // The response's "data" object is passed as a string, which the
                                // confirm screen parses back and reads "user" and "mobile" from.
                                iGetOTP.putExtra("IN_USER_DATA", resultObject.getJSONObject("data").toString());
                                startActivity(iGetOTP);
                                // Finishing removes the form from the back stack, so going back
                                // from the confirm screen does not return here; if "data" is
                                // missing, the exception is caught before this line and the form
                                // stays open.
                                supportFinishAfterTransition();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Non-200 results show the server's message in a dialog whose OK
                            // button only dismisses it, leaving the entered values for another
                            // attempt.
                            SmartUtils.getOKDialog(GBRegisterUserActivity.this, Response, getString(R.string.caption_ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    }
                });
    }


    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Uses a close icon instead of the default up arrow; tapping it finishes the screen
        // without submitting.
        toolbar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolbar.setTitle(getString(R.string.lable_signup_details));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                supportFinishAfterTransition();
            }
        });
    }
}
