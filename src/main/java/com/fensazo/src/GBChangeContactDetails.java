/*
 * Loads the signed-in user's profile from the server and shows it in an editable form with name,
 * city, email, WhatsApp number, gender, occupation, industry and an optional new password, then
 * sends edits back. initComponents binds every view and the data provider that the other methods
 * use, so it must run before prepareViews or setActionListeners touch them. getUserDetails fills
 * both the fields and the three choice lists that the pick dialogs read. Until that response
 * arrives, those dialogs have no items. The city comes back from a separate picker screen through
 * onActivityResult. Saving checks the form, then starts the profile update and, if a password was
 * typed, a separate password call.
 */
package com.fensazo.src;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.fensazo.R;
import com.fensazo.customviews.SmartCheckBox;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class GBChangeContactDetails extends GBMasterActivity {

    /**
     * Each of these rows is the clear button for one field. The field's text watcher shows it
     * while the trimmed text is non-empty and hides it otherwise.
     */
    private LinearLayout lnrRemoveCity, lnrRemoveName, lnrRemoveEmail, lnrRemovewhatsapp, lnrRemoveGender,
            lnrRemoveOccupation, lnrRemoveIndustries, lnrRemovePassword, lnrRemoverPassword;
    /**
     * Request code passed to the city picker and matched again in onActivityResult.
     */
    private final int SELECT_LOCATION = 1;
    private SmartEditText edtCity, edtName, edtEmailAddress, edtwhatsapp, edtGender,
            edtOccupation, edtIndustries, edtpassword, edtrPassword;
    private TextInputLayout cityLayout, nameLayout, emailLayout, whatsappLayout, genderLayout,
            occupationLayout, industriesLayout, passwordLayout, rPasswordLayout;
    private CardView industriesCardLayout;
    private SmartTextView btnSave;
    private GBDataProvider gbDataProvider;
    /**
     * The three choice lists start empty and are cleared and refilled only in getUserDetails.
     * Clearing first means a second response replaces the entries instead of adding duplicates.
     */
    private ArrayList<String> genderList = new ArrayList<>();
    private ArrayList<String> OccupationList = new ArrayList<>();
    private ArrayList<String> IndustriesList = new ArrayList<>();
    private ImageView imagProfileAddEdit;
    private FrameLayout btnRemovePhotos;
    /**
     * chkHideMynumber is sent to the server as "1" or "0" in saveDetails. Both boxes are set from
     * the profile response.
     */
    private SmartCheckBox chkHideMynumber, chkWhatsappnumber;


    @Override
    public void initComponents() {
        // The base class's setup runs first, and then this screen's own views are looked up.
        super.initComponents();
        // Created with this activity. Every web call below goes through this one provider.
        gbDataProvider = new GBDataProvider(this);

        // Each TextInputLayout shows the validation error for the SmartEditText it wraps, while
        // the value itself is read from the edit text.
        cityLayout = (TextInputLayout) findViewById(R.id.cityLayout);

        nameLayout = (TextInputLayout) findViewById(R.id.nameLayout);
        emailLayout = (TextInputLayout) findViewById(R.id.emailLayout);
        whatsappLayout = (TextInputLayout) findViewById(R.id.whatsappLayout);
        genderLayout = (TextInputLayout) findViewById(R.id.genderLayout);
        occupationLayout = (TextInputLayout) findViewById(R.id.occupationLayout);
        industriesLayout = (TextInputLayout) findViewById(R.id.industriesLayout);

        edtCity = findViewById(R.id.edtCity);
        edtName = findViewById(R.id.edtName);
        edtEmailAddress = findViewById(R.id.edtEmailAddress);
        edtwhatsapp = findViewById(R.id.edtwhatsapp);
        edtGender = findViewById(R.id.edtGender);
        edtOccupation = findViewById(R.id.edtOccupation);
        edtIndustries = findViewById(R.id.edtIndustries);

        lnrRemoveCity = (LinearLayout) findViewById(R.id.lnrRemoveCity);
        lnrRemoveName = (LinearLayout) findViewById(R.id.lnrRemoveName);
        lnrRemoveEmail = (LinearLayout) findViewById(R.id.lnrRemoveEmail);
        lnrRemovewhatsapp = (LinearLayout) findViewById(R.id.lnrRemovewhatsapp);
        lnrRemoveGender = (LinearLayout) findViewById(R.id.lnrRemoveGender);
        lnrRemoveOccupation = (LinearLayout) findViewById(R.id.lnrRemoveOccupation);
        lnrRemoveIndustries = (LinearLayout) findViewById(R.id.lnrRemoveIndustries);

        // The password views are bound here as well, because the save handler and the password
        // watchers read them.
        btnSave = (SmartTextView) findViewById(R.id.btnSave);
        passwordLayout = (TextInputLayout) findViewById(R.id.passwordLayout);
        edtpassword = findViewById(R.id.edtpassword);
        lnrRemovePassword = (LinearLayout) findViewById(R.id.lnrRemovePassword);
        edtrPassword = findViewById(R.id.edtrPassword);
        rPasswordLayout = (TextInputLayout) findViewById(R.id.rPasswordLayout);
        lnrRemoverPassword = (LinearLayout) findViewById(R.id.lnrRemoverPassword);
        btnRemovePhotos = (FrameLayout) findViewById(R.id.btnRemovephotos);
        imagProfileAddEdit = (ImageView) findViewById(R.id.imgprofileAddEdit);
        industriesCardLayout = (CardView) findViewById(R.id.industriesCardLayout);
        chkHideMynumber = (SmartCheckBox) findViewById(R.id.chk_hideMynumber);
        chkWhatsappnumber = (SmartCheckBox) findViewById(R.id.chk_whatsappnumber);


    }

    @Override
    public void prepareViews() {
        // The only preparation step is the profile request. The form stays empty until its
        // callback fills it.
        getUserDetails();
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        // The icon shows add or edit depending on whether a profile photo path is stored; the
        // remove-photo button shows only when there is one.
        if (TextUtils.isEmpty(SmartApplication.readSharedPreferences().getString("u_profilephoto", ""))) {
            btnRemovePhotos.setVisibility(View.GONE);
            imagProfileAddEdit.setImageResource(R.drawable.ic_add);
        } else {
            btnRemovePhotos.setVisibility(View.VISIBLE);
            imagProfileAddEdit.setImageResource(R.drawable.ic_edit);
        }

        // Each text watcher below follows the same rule. Once the trimmed text is non-empty, it
        // clears that field's error and shows its clear button. Whitespace-only text hides the
        // button but leaves any error in place.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtName.getText().toString().trim().length() > 0) {
                    nameLayout.setError(null);
                    lnrRemoveName.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveName.setVisibility(View.GONE);
                }
            }
        });

        // The city cannot be typed here. Tapping the field opens the picker, and the chosen value
        // returns through onActivityResult under SELECT_LOCATION.
        edtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectLocation = new Intent(GBChangeContactDetails.this, GBSelectCityActivity.class);
                // Tells the picker which screen opened it.
                selectLocation.putExtra("FROM_ACTIVITY", "Change Contact");
                startActivityForResult(selectLocation, SELECT_LOCATION);

            }
        });


        edtEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtEmailAddress.getText().toString().trim().length() > 0) {
                    emailLayout.setError(null);
                    lnrRemoveEmail.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveEmail.setVisibility(View.GONE);
                }
            }
        });

        edtwhatsapp.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtwhatsapp.getText().toString().trim().length() > 0) {
                    whatsappLayout.setError(null);
                    lnrRemovewhatsapp.setVisibility(View.VISIBLE);
                } else {
                    lnrRemovewhatsapp.setVisibility(View.GONE);
                }
            }
        });

        // Gender, occupation and industry are filled only by picking from the lists that
        // getUserDetails loaded. With an empty list, the dialog shows just its title.
        edtGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChoiceDialog("Select Gender", genderList, edtGender);
            }
        });
        edtOccupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChoiceDialog("Select Occupation", OccupationList, edtOccupation);
            }
        });

        edtIndustries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChoiceDialog("Select Industries", IndustriesList, edtIndustries);
            }
        });

        edtGender.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtGender.getText().toString().trim().length() > 0) {
                    genderLayout.setError(null);
                    lnrRemoveGender.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveGender.setVisibility(View.GONE);
                }
            }
        });

        edtOccupation.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtOccupation.getText().toString().trim().length() > 0) {
                    occupationLayout.setError(null);
                    lnrRemoveOccupation.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveOccupation.setVisibility(View.GONE);
                }
                // Occupation text equal to "business" in any letter case shows the industry card.
                // Any other value hides the card and empties the industry field, so a stale
                // industry is not sent by saveDetails. Emptying it also fires the industry
                // watcher, which hides that clear button.
                if (edtOccupation.getText().toString().equalsIgnoreCase("business")) {
                    industriesCardLayout.setVisibility(View.VISIBLE);
                } else {
                    industriesCardLayout.setVisibility(View.GONE);
                    edtIndustries.setText("");
                }

            }
        });
        edtIndustries.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtIndustries.getText().toString().trim().length() > 0) {
                    industriesLayout.setError(null);
                    lnrRemoveIndustries.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveIndustries.setVisibility(View.GONE);
                }
            }
        });


        // Setting null text also fires the field's watcher. The clear button is hidden here
        // directly as well.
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
        lnrRemoveGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtGender.setText(null);
                lnrRemoveGender.setVisibility(View.GONE);
            }
        });
        lnrRemoveOccupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtOccupation.setText(null);
                lnrRemoveOccupation.setVisibility(View.GONE);
            }
        });
        lnrRemoveIndustries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtIndustries.setText(null);
                lnrRemoveIndustries.setVisibility(View.GONE);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks form an else-if chain, so at most one field gets an error per tap, in
                // this order: name, city, email, WhatsApp, gender, occupation, industry, password
                // match. For example, with an empty name and a bad email, only the name error
                // appears.
                boolean isValidate = true;
                if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
                    nameLayout.setError(getString(R.string.validation_value_required));
                    isValidate = false;

                } else if (TextUtils.isEmpty(edtCity.getText().toString())) {
                    cityLayout.setError(getString(R.string.validation_value_required));
                    isValidate = false;
                } else if (!TextUtils.isEmpty(edtEmailAddress.getText().toString()) && !SmartUtils.emailValidator(edtEmailAddress.getText().toString())) {
                    emailLayout.setError(getString(R.string.validation_invlaid_email_address));
                    isValidate = false;
                } else if (!TextUtils.isEmpty(edtwhatsapp.getText().toString()) && edtwhatsapp.getText().toString().trim().length() < 10) {
                    whatsappLayout.setError(getString(R.string.validation_value_phone));
                    isValidate = false;
                } else if (TextUtils.isEmpty(edtGender.getText().toString())) {
                    genderLayout.setError(getString(R.string.validation_value_required));
                    isValidate = false;
                } else if (TextUtils.isEmpty(edtOccupation.getText().toString())) {
                    occupationLayout.setError(getString(R.string.validation_value_required));
                    isValidate = false;
                } else if (TextUtils.isEmpty(edtIndustries.getText().toString()) && industriesCardLayout.getVisibility() == View.VISIBLE) {
                    industriesLayout.setError(getString(R.string.validation_value_required));
                    isValidate = false;

                } else if (!TextUtils.isEmpty(edtpassword.getText().toString()) && !TextUtils.isEmpty(edtrPassword.getText().toString())) {
                    if (!edtrPassword.getText().toString().trim().equals(edtpassword.getText().toString().trim())) {
                        rPasswordLayout.setError(getString(R.string.password_not_matches));
                        isValidate = false;
                    }
                }
                // The profile save and the password change are two independent calls started back
                // to back. A 200 from saveDetails closes the screen without waiting for the
                // password call.
                if (isValidate) {
                    saveDetails();
                    // This test does not trim, so whitespace-only text reaches changePassword,
                    // whose own trimmed check then skips the request.
                    if (!TextUtils.isEmpty(edtpassword.getText().toString())) {
                        changePassword();
                    }
                }


            }
        });
        // Same watcher rule as the other fields, applied to the new password.
        edtpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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
            public void onClick(View v) {
                edtpassword.setText(null);
                lnrRemovePassword.setVisibility(View.GONE);
            }
        });
        // Same watcher rule for the repeated password. It also clears the mismatch error set by
        // the save handler once text is typed.
        edtrPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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
            public void onClick(View v) {
                edtrPassword.setText(null);
                lnrRemoverPassword.setVisibility(View.GONE);
            }
        });
        // The remove button is hidden as soon as it is tapped, without waiting for the server's
        // answer.
        btnRemovePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeProfileImage();
                btnRemovePhotos.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result except a cancel is handled. For the city request, this means data must
        // carry a "LOCATION" extra.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {

                case SELECT_LOCATION:
                    cityLayout.setError(null);
                    // The picked city replaces the field text. The error is cleared first so a
                    // message from an earlier failed save does not stay on screen.
                    edtCity.setText(data.getStringExtra("LOCATION"));
                    lnrRemoveCity.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    private void getUserDetails() {
        // The loading dialog is hidden after the try block, so it closes for every status and also
        // when parsing fails partway. Fields filled before the failure keep their values.
        showLoadingDialog();
        // The user ID comes from preferences; an empty string is sent when none is stored.
        gbDataProvider.getUserDetails(SmartApplication.readSharedPreferences().getString("userID",""),
                new WebCallListener() {
                    @Override
                    public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> lists, Object response) {
                        if (statusCode == 200) {
                            try {
                                // The response object is cast to JSONObject, and every value is
                                // read from its "data" object. A getString on a missing key throws
                                // and stops the rest of the filling.
                                JSONObject data = ((JSONObject) response).getJSONObject("data");
                                // The city is only written when non-empty, so its clear button
                                // stays hidden for a blank city.
                                if (!TextUtils.isEmpty(data.getString("city"))) {
                                    edtCity.setText(data.getString("city"));
                                    lnrRemoveCity.setVisibility(View.VISIBLE);
                                }

                                edtName.setText(data.getString("name"));
                                // The loaded name is also cached under "username", the same key
                                // that saveDetails updates after a successful save.
                                SmartApplication.writeSharedPreferences("username", data.getString("name"));
                                edtEmailAddress.setText(data.getString("email"));
                                String whatsapp = data.optString("whatsapp", "");

                                // The stored WhatsApp number is shown only when it is exactly 10
                                // characters and not JSON null. Otherwise, the mobile number fills
                                // the field. For example, an empty or 12-character whatsapp value
                                // falls back to mobile.
                                if (whatsapp != null && whatsapp.length() == 10 && !data.isNull("whatsapp")) {
                                    edtwhatsapp.setText(data.optString("whatsapp"));
                                } else {
                                    edtwhatsapp.setText(data.optString("mobile"));
                                }

                                // The gender is shown capitalised; for example, "MALE" becomes
                                // "Male". Its clear button appears only when a gender was loaded.
                                if (!TextUtils.isEmpty(data.optString("gender", "")) && !data.isNull("gender")) {
                                    edtGender.setText(getWordCapital(data.getString("gender")));
                                    lnrRemoveGender.setVisibility(View.VISIBLE);
                                }


                                // The gender choices are rebuilt from the "gender_type" array,
                                // with each entry capitalised the same way.
                                if (data.optJSONArray("gender_type") != null && !data.isNull("gender_type")) {
                                    genderList.clear();
                                    for (int i = 0; i < data.optJSONArray("gender_type").length(); i++) {
                                        genderList.add(getWordCapital(data.optJSONArray("gender_type").get(i).toString()));
                                    }
                                }
                                // "profession_type" maps keys to occupation labels. Only the
                                // labels go into the choice list, in the object's key iteration
                                // order, and null values are skipped.
                                if (data.optJSONObject("profession_type") != null && !data.isNull("profession_type")) {
                                    OccupationList.clear();
                                    Iterator<String> keys = data.optJSONObject("profession_type").keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        if (!data.optJSONObject("profession_type").isNull(key)) {
                                            OccupationList.add(getWordCapital(data.optJSONObject("profession_type").optString(key)));
                                        }
                                    }
                                    // "profession" holds a key into profession_type, and the label
                                    // behind it is what is shown. For example, key "2" with
                                    // {"2":"business"} shows "Business". Setting it fires the
                                    // occupation watcher, which shows or hides the industry card.
                                    // This is why occupation must be filled before the industry
                                    // below, or the watcher would empty it again.
                                    if (!TextUtils.isEmpty(data.getString("profession")) && !data.isNull("profession")) {
                                        edtOccupation.setText(getWordCapital(data.optJSONObject("profession_type").optString(data.getString("profession"))));
                                        lnrRemoveOccupation.setVisibility(View.VISIBLE);
                                    }
                                }

                                // The industry choices are built the same way from
                                // "business_type", skipping null values.
                                if (data.optJSONObject("business_type") != null && !data.isNull("business_type")) {
                                    IndustriesList.clear();
                                    Iterator<String> keys = data.optJSONObject("business_type").keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        if (!data.optJSONObject("business_type").isNull(key)) {
                                            IndustriesList.add(getWordCapital(data.optJSONObject("business_type").optString(key)));
                                        }
                                    }

                                    // The stored industry key is resolved to its label and shown
                                    // only when the occupation now reads "business" in any case.
                                    // The card is also made visible here.
                                    if (!TextUtils.isEmpty(data.getString("profession_business")) && !data.isNull("profession_business") && edtOccupation.getText().toString().toLowerCase().equals("business")) {
                                        edtIndustries.setText(getWordCapital(data.optJSONObject("business_type").optString(data.getString("profession_business"))));
                                        lnrRemoveIndustries.setVisibility(View.VISIBLE);
                                        industriesCardLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                                // A missing "hide_my_number" defaults to "0", so the box is
                                // checked only for "1".
                                chkHideMynumber.setChecked(data.optString("hide_my_number", "0").equals("1"));
                                // The WhatsApp box is checked when the whatsapp value equals the
                                // mobile number. When whatsapp is missing, the default "1" is
                                // compared instead.
                                chkWhatsappnumber.setChecked(data.optString("whatsapp", "1").equals(data.optString("mobile")));

                                // The box label starts with the mobile number, followed by the
                                // question text on separate lines.
                                chkWhatsappnumber.setText(String.format("%s\nIs your Whatsapp number ?\n(શું તમારો whatsapp નંબર છે?)", data.optString("mobile")));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        hideLoadingDialog();
                    }

                    @Override
                    public void onProgressUpdate(int percent) {

                    }
                });
    }

    private void saveDetails() {
        showLoadingDialog();
        // Values are sent trimmed, and gender, occupation and industry are lowercased; for
        // example, "Business" is sent as "business". Occupation and industry are sent as their
        // labels, not keys. The industry is an empty string when its card was hidden. The user ID
        // comes from preferences, as in getUserDetails.
        gbDataProvider.updateUserDetails(edtCity.getText().toString().trim(),
                edtName.getText().toString().trim(),
                edtEmailAddress.getText().toString().trim(),
                SmartApplication.readSharedPreferences().getString("userID", ""),
                edtwhatsapp.getText().toString().trim(),
                edtGender.getText().toString().trim().toLowerCase(),
                edtOccupation.getText().toString().trim().toLowerCase(),
                edtIndustries.getText().toString().trim().toLowerCase(),
                chkHideMynumber.isChecked() ? "1" : "0",
                new WebCallListener() {
                    @Override
                    public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> lists, Object response) {

                        // The loading dialog is hidden for every status. Only 200 stores the new
                        // name and city in preferences and closes the screen; any other status
                        // shows the server's message and leaves the form open with what was typed.
                        hideLoadingDialog();
                        if (statusCode == 200) {
                            // Only after a 200 are the cached name and current location
                            // overwritten with what was saved.
                            SmartApplication.writeSharedPreferences("username", edtName.getText().toString().trim());
                            SmartApplication.writeSharedPreferences("currentLocation", edtCity.getText().toString().trim());
                            Toast.makeText(GBChangeContactDetails.this, getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
                            supportFinishAfterTransition();
                        } else {
                            SmartUtils.showSnackBar(GBChangeContactDetails.this, message, Snackbar.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onProgressUpdate(int percent) {

                    }
                });
    }

    private void changePassword() {
        // Re-checked after trimming, so a password of only spaces sends nothing. No loading dialog
        // is shown for this call, and its listener takes no action on the result.
        if (!TextUtils.isEmpty(edtpassword.getText().toString().trim())) {
            gbDataProvider.changePassword(edtpassword.getText().toString().trim(),
                    SmartApplication.readSharedPreferences().getString("userID", ""),
                    new WebCallListener() {
                        @Override
                        public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> lists, Object response) {

                        }

                        @Override
                        public void onProgressUpdate(int percent) {

                        }
                    });
        }
    }

    /**
     * Deletes the stored profile photo on the server; on 200 the add icon is shown again.
     */
    private void removeProfileImage() {
        showLoadingDialog();
        gbDataProvider.removeProfileImage(new WebCallListener() {
            @Override
            public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> lists, Object response) {
                // On 200, the stored photo path is emptied. A later setActionListeners then shows
                // the add icon and keeps the remove button hidden.
                hideLoadingDialog();
                if (statusCode == 200) {
                    SmartApplication.writeSharedPreferences("u_profilephoto", "");
                    imagProfileAddEdit.setImageResource(R.drawable.ic_add);
                }
            }

            @Override
            public void onProgressUpdate(int percent) {

            }
        });
    }


    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle toggle) {
        super.manageAppBar(actionBar, toolbar, toggle);
        // Both the up arrow and the close icon finish the screen through
        // supportFinishAfterTransition, just as a successful save does.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolbar.setTitle(getString(R.string.nav_change_contact_details));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        // The layout that holds every view ID looked up in initComponents.
        return R.layout.gb_change_contact_details;
    }

    /**
     * Shows a one-choice list built from the items at the moment of the tap. Choosing an item
     * writes it into inputView, which fires that field's text watcher; for occupation, this can
     * show or hide the industry card.
     */
    public void getChoiceDialog(final String header, final ArrayList<String> items, final EditText inputView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(header);
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index in the array built above, so it matches the same
                // position in items.
                inputView.setText(items.get(which));
            }
        });
        builder.create().show();
    }

    /**
     * Returns the first character upper-cased and the rest lower-cased; for example, "bUSINESS"
     * becomes "Business" and "m" becomes "M". Null or empty input returns "".
     */
    public String getWordCapital(String word) {
        if (TextUtils.isEmpty(word)) {
            return "";
        } else {
            return word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
        }
    }
}
