/*
 * Form screen that collects a supplier's name, city and mobile number and sends them through
 * GBDataProvider.addSupplier. The city is never typed: tapping the field opens
 * GBSelectCityActivity for a result, and onActivityResult writes the returned value back. Text
 * watchers and the clear buttons keep each field's error and its clear button in step with its
 * content. The save button validates, shows a loading dialog and calls the server; a 200 reply
 * finishes with RESULT_OK, while the close icon and back finish with RESULT_CANCELED.
 * setActionListeners and onActivityResult use the views found in initComponents, so initComponents
 * must run first.
 */
package com.fensazo.src;

import android.app.Activity;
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

import com.google.android.material.textfield.TextInputLayout;
import com.fensazo.R;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GBAddSuppliers extends GBMasterActivity {

    /**
     * Request code for the city picker, matched in onActivityResult so only that result fills the
     * city field.
     */
    private final int SELECT_LOCATION = 1;
    
    private TextInputLayout cityLayout,nameLayout,mobileLayout;
    private SmartEditText edtCity,edtName,edtMobileNumber;
    private SmartTextView btnSave;

    /**
     * Tappable clear buttons, one per field, shown only while their field holds a value.
     */
    private LinearLayout lnrRemoveCity,lnrRemoveName,lnrRemoveMobile;

    private GBDataProvider gbDataProvider;

    @Override
    public int getLayoutID() {
        return R.layout.gb_add_suppliers;
    }

    @Override
    public void initComponents() {
        super.initComponents();

        gbDataProvider = new GBDataProvider(this);

        cityLayout = (TextInputLayout) findViewById(R.id.cityLayout);
        nameLayout = (TextInputLayout) findViewById(R.id.nameLayout);
        mobileLayout = (TextInputLayout) findViewById(R.id.mobileLayout);

        edtCity = (SmartEditText) findViewById(R.id.edtCity);
        edtName = (SmartEditText) findViewById(R.id.edtName);
        edtMobileNumber = (SmartEditText) findViewById(R.id.edtMobileNumber);

        lnrRemoveCity = (LinearLayout) findViewById(R.id.lnrRemoveCity);
        lnrRemoveName = (LinearLayout) findViewById(R.id.lnrRemoveName);
        lnrRemoveMobile = (LinearLayout) findViewById(R.id.lnrRemoveMobile);

        btnSave = (SmartTextView) findViewById(R.id.btnSave);
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        edtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trimmed length is tested, so a name of spaces hides the clear button. Typing
                // real text also removes an error left by an earlier save attempt.
                if(edtName.getText().toString().trim().length()>0){
                    nameLayout.setError(null);
                    lnrRemoveName.setVisibility(View.VISIBLE);
                }else{
                    lnrRemoveName.setVisibility(View.GONE);
                }
            }
        });
        // Opens the city picker instead of taking typed input; the chosen value arrives in
        // onActivityResult under request code SELECT_LOCATION.
        edtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GBAddSuppliers.this, GBSelectCityActivity.class);
                intent.putExtra("FROM_ACTIVITY", "Change Contact");
                startActivityForResult(intent, SELECT_LOCATION);
            }
        });
        edtMobileNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(edtMobileNumber.getText().toString().trim().length()>0){
                    mobileLayout.setError(null);
                    lnrRemoveMobile.setVisibility(View.VISIBLE);
                }else{
                    lnrRemoveMobile.setVisibility(View.GONE);
                }
            }
        });
        // The city field has no text watcher, so this handler must hide its own clear button after
        // emptying the field.
        lnrRemoveCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtCity.setText(null);
                lnrRemoveCity.setVisibility(View.GONE);
            }
        });
        lnrRemoveName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field also fires the name watcher, which hides the button through
                // its empty-text branch.
                edtName.setText(null);
                lnrRemoveName.setVisibility(View.GONE);
            }
        });
        lnrRemoveMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtMobileNumber.setText(null);
                lnrRemoveMobile.setVisibility(View.GONE);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The else-if chain checks name, then city, then mobile, and flags only the first
                // failing field. The name is tested trimmed, so spaces alone fail, as it is sent
                // trimmed; the city is tested as picked.
                // Mobile must be exactly 10 characters after trimming: " 9876543210 " passes,
                // "987654321" fails.
                boolean isValid = true;

                if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
                    nameLayout.setError(getString(R.string.validation_value_required));
                    isValid = false;
                } else if (TextUtils.isEmpty(edtCity.getText().toString())) {
                    cityLayout.setError(getString(R.string.validation_value_required));
                    isValid = false;
                } else if (!(edtMobileNumber.getText().toString().trim().length() == 10)) {
                    mobileLayout.setError(getString(R.string.validation_invlaid_mobile_number));
                    isValid = false;
                }

                if (isValid) {
                    addSupliers();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current city and any error unchanged.
        if (resultCode == RESULT_CANCELED) {

        } else {
            if (requestCode == SELECT_LOCATION) {
                // Any other result for SELECT_LOCATION takes the city from the "LOCATION" extra,
                // clears an earlier "required" error and shows the clear button.
                cityLayout.setError(null);
                edtCity.setText(data.getStringExtra("LOCATION"));
                lnrRemoveCity.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addSupliers() {
        // The loading dialog is shown before the call and hidden first in the callback, on success
        // and on failure alike.
        showLoadingDialog();
        // All three values are sent trimmed, with the mobile number before the city.
        gbDataProvider.addSupplier(edtName.getText().toString().trim(), edtMobileNumber.getText().toString().trim(), edtCity.getText().toString().trim(), new WebCallListener() {
            @Override
            public void onProgressUpdate(int percent) {

            }

            @Override
            public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> arrayList, Object response) {
                hideLoadingDialog();
                // Only status 200 counts as saved. Any other status shows the server's message and
                // keeps the form and its input, so the user can correct it and tap save again.
                if (statusCode == 200) {
                    Toast.makeText(GBAddSuppliers.this, getString(R.string.suppliers_saved), Toast.LENGTH_SHORT).show();
                    // RESULT_OK lets the calling screen tell that a supplier was added, as opposed
                    // to the RESULT_CANCELED set on close and back.
                    GBAddSuppliers.this.setResult(Activity.RESULT_OK);
                    GBAddSuppliers.this.finish();
                    GBAddSuppliers.this.supportFinishAfterTransition();
                } else {
                    Toast.makeText(GBAddSuppliers.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolBar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolBar, actionBarDrawerToggle);
        // A close icon replaces the back arrow, and tapping it leaves with RESULT_CANCELED, the
        // same as the back key.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolBar.setTitle(getString(R.string.nav_add_suppliers));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GBAddSuppliers.this.setResult(RESULT_CANCELED);
                GBAddSuppliers.this.finish();
                GBAddSuppliers.this.supportFinishAfterTransition();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back reports the same RESULT_CANCELED as the toolbar close icon, so both ways out look
        // alike to the caller.
        GBAddSuppliers.this.setResult(RESULT_CANCELED);
        GBAddSuppliers.this.finish();
        GBAddSuppliers.this.supportFinishAfterTransition();
    }
}
