/*
 * Lets a logged-in user pick a reason and deactivate their account. setActionListeners first
 * requests the reason list from the server and inserts one radio button per returned string ahead
 * of the existing other option. It then wires the deactivate button, the radio group and the
 * free-text reason field, whose input is shown only while rdBtnOther is checked. A tap on
 * deactivate needs a non-blank other reason when that input is visible and a checked agree box,
 * then sends the stored userID with the reason. On status 200 the login values in shared
 * preferences are reset and an Intent for GBHomeOlxActivity is passed to
 * SmartUtils.clearActivityStack.
 */
package com.fensazo.src;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.fensazo.R;
import com.fensazo.customviews.SmartCheckBox;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartRadioButton;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class GBDeactivateAccount extends GBMasterActivity {
    private GBDataProvider gbDataProvider;
    private SmartTextView btnDeactivate;
    private SmartCheckBox chkAgree;
    /**
     * Holds the fetched reasons followed by the children defined in the layout; deactivateAccount
     * skips the last child when it looks up the checked reason's label.
     */
    private RadioGroup ReasonLayout;
    private LinearLayout lnrdeleteOtherReasonLayout;
    private TextInputLayout deleteOtherReasonLayout;
    private SmartEditText edtdeleteOtherReason;
    /**
     * Shows a gray, error or ok dot depending on the length of the other-reason text.
     */
    private ImageView imgVerifydeleteOtherReason;
    /**
     * Visible only while the other-reason text is non-blank.
     */
    private LinearLayout lnrRemovedeleteOtherReason;

    @Override
    public int getLayoutID() {
        return R.layout.gb_delete_account;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        chkAgree = findViewById(R.id.chkAgree);
        btnDeactivate = findViewById(R.id.btnDeactivate);
        ReasonLayout = findViewById(R.id.ReasonLayout);
        lnrdeleteOtherReasonLayout = findViewById(R.id.lnrdeleteOtherReasonLayout);
        edtdeleteOtherReason = findViewById(R.id.edtdeleteOtherReason);
        deleteOtherReasonLayout = findViewById(R.id.deleteOtherReasonLayout);
        lnrRemovedeleteOtherReason = findViewById(R.id.lnrRemovedeleteOtherReason);
        imgVerifydeleteOtherReason = findViewById(R.id.imgVerifydeleteOtherReason);
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        // Starts the reason request before the listeners below are attached; the fetched buttons
        // are added to ReasonLayout inside its callback.
        deactivateAccountReason();

        btnDeactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other-reason text is required only while its input is visible, and the
                // five-character rule shown by the dot is not checked here. If the agree box is
                // unchecked, the tap does nothing.
                if (lnrdeleteOtherReasonLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edtdeleteOtherReason.getText().toString().trim())) {
                    deleteOtherReasonLayout.setError(getString(R.string.validation_value_required));
                    edtdeleteOtherReason.requestFocus();
                } else if (chkAgree.isChecked()) {
                    deactivateAccount();
                }
            }
        });

        ReasonLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing any reason other than rdBtnOther hides the input, but the text typed
                // into it is kept.
                if (group.getCheckedRadioButtonId() == R.id.rdBtnOther) {
                    lnrdeleteOtherReasonLayout.setVisibility(View.VISIBLE);
                } else {
                    lnrdeleteOtherReasonLayout.setVisibility(View.GONE);
                }
            }
        });

        edtdeleteOtherReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtdeleteOtherReason.getText().toString().trim().length() > 0) {
                    deleteOtherReasonLayout.setError(null);
                    lnrRemovedeleteOtherReason.setVisibility(View.VISIBLE);
                } else {
                    lnrRemovedeleteOtherReason.setVisibility(View.GONE);
                }

                // Worked example: blank text gives the gray dot, "spam" (4 characters) gives the
                // error dot, and "spam!" (5 characters) gives the ok dot.
                if (edtdeleteOtherReason.getText().toString().trim().length() <= 0) {
                    imgVerifydeleteOtherReason.setBackgroundResource(R.drawable.post_gray_dot);
                } else if (edtdeleteOtherReason.getText().toString().trim().length() < 5) {
                    imgVerifydeleteOtherReason.setBackgroundResource(R.drawable.post_error_dot);
                } else {
                    imgVerifydeleteOtherReason.setBackgroundResource(R.drawable.post_ok_dot);
                }
            }
        });

    }

    private void deactivateAccount() {
        showLoadingDialog();
        // Stays empty if no button is checked, because getCheckedRadioButtonId then returns -1 and
        // matches no child.
        String reason = "";
        if (ReasonLayout.getCheckedRadioButtonId() != R.id.rdBtnOther) {
            // Scans every child except the last. For example, with three fetched reasons followed
            // by the other option, indices 0 to 2 are compared with the checked id.
            for (int i = 0; i < ReasonLayout.getChildCount() - 1; i++) {
                if (ReasonLayout.getChildAt(i).getId() == ReasonLayout.getCheckedRadioButtonId()) {
                    reason = ((SmartRadioButton) ReasonLayout.getChildAt(i)).getText().toString();
                    break;
                }
            }
        } else {
            // The other reason is sent untrimmed, while the fetched labels were trimmed when their
            // buttons were made.
            reason = edtdeleteOtherReason.getText().toString();
        }
        // userID falls back to an empty string when none is stored.
        gbDataProvider.deActivateAccount(SmartApplication.readSharedPreferences().getString("userID", ""), reason, new WebCallListener() {
            @Override
            public void onProgressUpdate(int value) {

            }

            @Override
            public void onCallComplete(int statusCode, String statusMessage, ArrayList<HashMap<String, String>> lststatusMessage, Object responeObject) {
                hideLoadingDialog();
                // Only a 200 reply is acted on, while the loading dialog is hidden for every
                // status.
                if (statusCode == 200) {
                    Toast.makeText(GBDeactivateAccount.this, getString(R.string.account_deactivated), Toast.LENGTH_SHORT).show();
                    // Resets the session values before the home activity is started, so later
                    // screens that read these preferences see a logged-out user.
                    SmartApplication.writeSharedPreferences("isLoggedIn", false);
                    SmartApplication.writeSharedPreferences("userID", "");
                    SmartApplication.writeSharedPreferences("usermobile", "");
                    SmartApplication.writeSharedPreferences("unreadmessages", "");
                    SmartUtils.clearActivityStack(GBDeactivateAccount.this, new Intent(GBDeactivateAccount.this, GBHomeOlxActivity.class));

                }
            }
        });
    }

    private void deactivateAccountReason() {
        showLoadingDialog();
        gbDataProvider.deActivateAccountReason(SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener() {
            @Override
            public void onProgressUpdate(int value) {

            }

            @Override
            public void onCallComplete(int statusCode, String statusMessage, ArrayList<HashMap<String, String>> lststatusMessage, Object responeObject) {
                hideLoadingDialog();
                // The list is used only when the reply is a JSONArray; otherwise ReasonLayout
                // keeps only the children from its layout.
                if (statusCode == 200 && responeObject instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) responeObject;
                    LayoutInflater layoutInflater = LayoutInflater.from(GBDeactivateAccount.this);
                    // Server reasons are inserted ahead of the existing "other" option
                    for (int i = 0; i < jsonArray.length(); i++) {
                        System.out.println(jsonArray.optString(i));
                        SmartRadioButton radioButton = (SmartRadioButton) layoutInflater.inflate(R.layout.gb_delete_radio_item, ReasonLayout, false);
                        // optString returns the fallback "" when entry i holds no value, and each
                        // label is trimmed.
                        radioButton.setText(jsonArray.optString(i, "").trim());
                        // Inserting at index i keeps the server order and pushes the layout's own
                        // children after the fetched ones.
                        ReasonLayout.addView(radioButton, i);
                    }
                    // Selects the other option by default, which makes the checked-change listener
                    // show the free-text input.
                    ReasonLayout.check(R.id.rdBtnOther);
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
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolBar.setTitle(getString(R.string.deactivate_account));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GBDeactivateAccount.this.supportFinishAfterTransition();
            }
        });
    }
}
