/*
 * Collects a contact message (name, email, mobile, city and text), checks the fields when send is
 * tapped, and posts them through GBDataProvider.contactUs. setActionListeners and
 * sendContactDetails both use the views that initComponents binds, so initComponents has to run
 * before them. Text watchers clear a field's error once it holds non-blank text. The send handler
 * sets at most one error per tap. A 200 result shows a toast and closes the screen, while any
 * other status shows the server message in a snackbar.
 */
package com.fensazo.src;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.fensazo.smart.SmartUtils;
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GBContactUsActivity extends GBMasterActivity {
    /**
     * Created in initComponents and used for one contactUs request per tap that passes validation.
     */
    private GBDataProvider gbDataProvider;
    /**
     * Each layout shows the validation error for the edit field of the same name; the send handler
     * sets these errors and the text watchers clear them.
     */
    private TextInputLayout nameLayout, emailLayout, mobileLayout, cityLayout, messageLayout;
    private SmartEditText edtName, edtEmailAddress, edtMobile, edtCity, edtMessage;
    private SmartTextView btnSend;

    @Override
    public int getLayoutID() {
        return R.layout.gb_contact_us;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        nameLayout = findViewById(R.id.nameLayout);
        edtName = findViewById(R.id.edtName);
        emailLayout = findViewById(R.id.emailLayout);
        edtEmailAddress = findViewById(R.id.edtEmailAddress);
        mobileLayout = findViewById(R.id.mobileLayout);
        edtMobile = findViewById(R.id.edtMobile);
        cityLayout = findViewById(R.id.cityLayout);
        edtCity = findViewById(R.id.edtCity);
        messageLayout = findViewById(R.id.messageLayout);
        edtMessage = findViewById(R.id.edtMessage);
        btnSend = findViewById(R.id.btnSend);
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        // The five watchers only clear errors and never set them, so a field that is emptied again
        // shows no error until the next tap on send.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so typing only spaces leaves an existing error in
                // place.
                if (edtName.getText().toString().trim().length() > 0) {
                    nameLayout.setError(null);
                }
            }
        });

        edtEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtEmailAddress.getText().toString().trim().length() > 0) {
                    emailLayout.setError(null);
                }
            }
        });

        edtCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtCity.getText().toString().trim().length() > 0) {
                    cityLayout.setError(null);
                }
            }
        });

        edtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtMobile.getText().toString().trim().length() > 0) {
                    mobileLayout.setError(null);
                }
            }
        });

        edtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtMessage.getText().toString().trim().length() > 0) {
                    messageLayout.setError(null);
                }
            }
        });


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chain stops at the first failing check, so one tap marks at most one field,
                // and fields further down are not checked until that one passes.
                boolean isValidated = false;
                if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
                    nameLayout.setError(getString(R.string.validation_value_required));
                } else if (!TextUtils.isEmpty(edtEmailAddress.getText().toString()) && !SmartUtils.emailValidator(edtEmailAddress.getText().toString())) {
                    emailLayout.setError(getString(R.string.validation_invlaid_email_address));
                } else if (TextUtils.isEmpty(edtMobile.getText().toString())) {
                    mobileLayout.setError(getString(R.string.validation_value_required));
                } else if (edtMobile.getText().toString().trim().length() < 10) {
                    mobileLayout.setError(getString(R.string.validation_value_phone));
                } else if (!TextUtils.isDigitsOnly(edtMobile.getText().toString())) {
                    mobileLayout.setError(getString(R.string.validation_invlaid_mobile_number));
                } else if (TextUtils.isEmpty(edtCity.getText().toString())) {
                    cityLayout.setError(getString(R.string.validation_value_required));
                } else if (TextUtils.isEmpty(edtMessage.getText().toString())) {
                    messageLayout.setError(getString(R.string.validation_value_required));
                } else {
                    isValidated = true;
                }

                if (isValidated) {
                    // Reached only when every check above has passed.
                    sendContactDetails();
                }
            }
        });
    }

    private void sendContactDetails() {
        // The loading dialog stays up until onCallComplete hides it, on success and failure alike.
        showLoadingDialog();
        // All five values are trimmed before sending, so leading and trailing spaces never reach
        // the server.
        gbDataProvider.contactUs(edtName.getText().toString().trim(), edtEmailAddress.getText().toString().trim(), edtMobile.getText().toString().trim(), edtCity.getText().toString().trim(), edtMessage.getText().toString().trim(), new WebCallListener() {
            @Override
            public void onProgressUpdate(int value) {

            }

            @Override
            public void onCallComplete(int statusCode, String statusMessage, ArrayList<HashMap<String, String>> lststatusMessage, Object responeObject) {
                hideLoadingDialog();
                // Only status 200 counts as success; any other code shows the server's
                // statusMessage for a long snackbar duration.
                if (statusCode == 200) {
                    Toast.makeText(GBContactUsActivity.this, getString(R.string.contact_us_success), Toast.LENGTH_SHORT).show();
                    // Finishes this activity after the toast is queued, so the toast still appears
                    // once the screen closes.
                    GBContactUsActivity.this.supportFinishAfterTransition();
                } else {
                    SmartUtils.showSnackBar(GBContactUsActivity.this, statusMessage, Snackbar.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolBar, ActionBarDrawerToggle barDrawerToggle) {
        super.manageAppBar(actionBar, toolBar, barDrawerToggle);
        // The up button shows a close icon, and the listener below finishes this activity instead
        // of using default up navigation.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolBar.setTitle(getString(R.string.contact_us));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GBContactUsActivity.this.supportFinishAfterTransition();
            }
        });
    }
}
