/*
 * Shows one of the user's own ads, received as a string map in the launching intent, and lets the
 * user edit, view, remove, activate or deactivate it. The class overrides GBMasterActivity hooks.
 * initComponents loads the map, binds the views and picks which action controls appear from the
 * ad's status. prepareViews fills the views from the same map, and setActionListeners either opens
 * other screens or calls GBDataProvider. IN_MYACTIVE_ADS is the state shared by every step. Any
 * successful server change or non-cancelled edit ends this screen with RESULT_OK.
 */
package com.fensazo.src;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.fensazo.R;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertMagnatic;
import com.fensazo.weservice.WebCallListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GBMyActiveAdInfo extends GBMasterActivity {
    private SmartTextView txtCategoryName, txtAdID, txtAdPrice, txtAdAdded,txtreceivecall,txtwhtsappclick,txtaddedfav;
    private SmartTextView txtWaitingForApproval, txtContactAdmin;
    private SmartButton btnEditAd, btnShowAd, btnActivate, btnRemoveAd;
    private ImageView imgProduct;
    /**
     * Holds the ad's fields as strings keyed by server field names; the empty map is replaced by
     * the intent extra in getIntentData.
     */
    private HashMap<String, String> IN_MYACTIVE_ADS = new HashMap<>();
    private ImageLoader imageLoader;
    private GBDataProvider gbDataProvider;
    /**
     * Request code for the edit screen, matched again in onActivityResult.
     */
    private final int EDIT_AD = 1;
    private SmartTextView txtAdPurchasePrice;
    private SmartTextView txtAdSupplierName;
    private ProgressBar progressBar;

    @Override
    public void initComponents() {
        super.initComponents();
        // Must run before the status checks below, which call equalsIgnoreCase on map values; if
        // the extra or the "clad_active" key is absent, the map or value is null and those checks
        // throw NullPointerException.
        getIntentData();
        imageLoader = ImageLoader.getInstance();
        gbDataProvider = new GBDataProvider(this);
        progressBar = findViewById(R.id.progressBar);
        imgProduct = findViewById(R.id.imgProduct);
        txtCategoryName = findViewById(R.id.txtCategoryName);
        txtAdID = findViewById(R.id.txtAdID);
        txtAdPrice = findViewById(R.id.txtAdPrice);
        txtAdAdded = findViewById(R.id.txtAdAdded);
        txtWaitingForApproval = findViewById(R.id.txtWaitingForApproval);
        txtAdPurchasePrice = findViewById(R.id.txtAdPurchasePrice);
        txtAdSupplierName = findViewById(R.id.txtAdSupplierName);
        txtAdSupplierName = findViewById(R.id.txtAdSupplierName);
        txtreceivecall = findViewById(R.id.txtreceivecall);
        txtwhtsappclick = findViewById(R.id.txtwhtsappclick);
        txtaddedfav = findViewById(R.id.txtaddedfav);

        btnEditAd = findViewById(R.id.btnEditAd);
        btnShowAd = findViewById(R.id.btnShowAd);
        btnActivate = findViewById(R.id.btnActivate);
        btnRemoveAd = findViewById(R.id.btnRemoveAd);
        txtContactAdmin = findViewById(R.id.txtContactAdmin);
        // clad_active drives the controls: "1" offers inactivate; "0" offers activate, but when
        // modified_by is also "0" the button is hidden and the contact-admin text shown; "2" hides
        // activate and show and displays waiting-for-approval. Any other value keeps the layout
        // defaults.
        if (IN_MYACTIVE_ADS.get("clad_active").equalsIgnoreCase("1")) {
            btnActivate.setText(getString(R.string.inactivate));
        } else if (IN_MYACTIVE_ADS.get("clad_active").equalsIgnoreCase("0")) {
            btnActivate.setText(getString(R.string.activate));
            if (IN_MYACTIVE_ADS.get("modified_by").equalsIgnoreCase("0")) {
                btnActivate.setVisibility(View.GONE);
                txtContactAdmin.setVisibility(View.VISIBLE);
            }
        } else if (IN_MYACTIVE_ADS.get("clad_active").equalsIgnoreCase("2")) {
            btnActivate.setVisibility(View.GONE);
            btnShowAd.setVisibility(View.GONE);
            txtWaitingForApproval.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareViews() {
        try {
            // clad_image is a JSON array in string form; only element 0's ad_main_image is
            // displayed. A parse error is caught and logged, leaving the image view and progress
            // bar as they were.
            JSONArray images = new JSONArray(IN_MYACTIVE_ADS.get("clad_image"));
            if (images.length() > 0) {
                // The progress bar is shown when loading starts and hidden on every ending
                // (failure, completion, cancellation), so it cannot stay visible after a finished
                // load.
                imageLoader.displayImage(images.getJSONObject(0).getString("ad_main_image"), imgProduct, imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                progressBar.setVisibility(View.GONE);
                imageLoader.displayImage("drawable://" + R.drawable.no_image_available, imgProduct, imageOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtCategoryName.setText(IN_MYACTIVE_ADS.get("cat_name"));
        txtAdID.setText(IN_MYACTIVE_ADS.get("clad_id"));
        // The currency string is joined directly to the price with no space, unlike the purchase
        // price below.
        txtAdPrice.setText(getString(R.string.app_currency) + IN_MYACTIVE_ADS.get("clad_price"));
        // Supplier fields are shown only when the shared preference allow_fill_suppllier_info is
        // "1"; the default "0" hides both layouts.
        if (SmartApplication.readSharedPreferences().getString("allow_fill_suppllier_info", "0").equals("1")) {
            String purchasePrice = IN_MYACTIVE_ADS.get("purchase_price");
            String supplierName = IN_MYACTIVE_ADS.get("supplier_name");
            if (purchasePrice != null) {
                // Removes every occurrence of the text "null", so a stored value of "null" becomes
                // "" and is treated as empty below; it would also strip those letters from inside
                // a longer value.
                purchasePrice = purchasePrice.replaceAll("null", "");
            }
            if (supplierName != null) {
                supplierName = supplierName.replaceAll("null", "");
            }
            //Purchase Price
            if (!TextUtils.isEmpty(purchasePrice)) {
                txtAdPurchasePrice.setText(getString(R.string.app_currency) + " " + purchasePrice);
            } else {
                txtAdPurchasePrice.setText(getString(R.string.app_currency) + " 0");
                // The zero text is set but the view is then hidden, so nothing is shown when no
                // purchase price exists.
                txtAdPurchasePrice.setVisibility(View.GONE);
            }
            // Supplier Name
            if (!TextUtils.isEmpty(supplierName)) {
                txtAdSupplierName.setText(" " + supplierName);
            } else {
                txtAdSupplierName.setText("");
            }
        } else {
            // Hide Supplier Name and Purchase Price Layout
            findViewById(R.id.LayoutSupplierName).setVisibility(View.GONE);
            findViewById(R.id.LayoutPurchasePrice).setVisibility(View.GONE);
        }
        try {
            // Parses with the device's default time zone and hands epoch milliseconds to
            // calculateAdPostTime. A null or badly formatted date is caught, leaving txtAdAdded
            // unchanged.
            Date createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(IN_MYACTIVE_ADS.get("clad_created_date"));
            txtAdAdded.setText(calculateAdPostTime(createdDate.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String recvcall = IN_MYACTIVE_ADS.get("received_call_total");
        String whatsappclick = IN_MYACTIVE_ADS.get("received_whatsapp_chat");
        String fav = IN_MYACTIVE_ADS.get("user_added_as_favorite");


        // Each counter falls back to "0" when its key is missing or empty, e.g. an absent
        // received_call_total shows 0.
        if (TextUtils.isEmpty(recvcall)) {
            txtreceivecall.setText("0");
        } else {
            txtreceivecall.setText(recvcall);
            }

        if (TextUtils.isEmpty(whatsappclick)) {
            txtwhtsappclick.setText("0");
        } else {
            txtwhtsappclick.setText(whatsappclick);
        }

        if (TextUtils.isEmpty(fav)) {
            txtaddedfav.setText("0");
        } else {
            txtaddedfav.setText(fav);
        }
    }


    /**
     * Requests current counters for this ad, sending the stored userID (default "0"), and
     * overwrites the three counter views. The callback expects data to be a JSONObject with a
     * "data" object; a missing counter key is shown as "0", and a JSONException is only logged.
     */
    private  void Myadsstatistics(){

        gbDataProvider.MyadsStatistics(
                SmartApplication.readSharedPreferences().getString("userID", "0"),
                IN_MYACTIVE_ADS.get("clad_id"),
                new WebCallListener() {
                    @Override
                    public void onCallComplete(int resultCode, String message, ArrayList<HashMap<String, String>> resultHash, Object data) {

                        try {
                            JSONObject jsonObject = (JSONObject) data;
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            String recvcall = jsonObjectData.optString("received_call_total", "0");
                            String whatsappclick = jsonObjectData.optString("received_whatsapp_chat", "0");
                            String fav = jsonObjectData.optString("user_added_as_favorite", "0");

                            txtreceivecall.setText(recvcall);
                            txtwhtsappclick.setText(whatsappclick);
                            txtaddedfav.setText(fav);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgressUpdate(int percentage) {

                    }
                });
    }

@Override
public void setActionListeners() {
    super.setActionListeners();
    btnEditAd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the submit screen in edit mode with the full map and waits for a result under
            // EDIT_AD.
            Intent intent = new Intent(GBMyActiveAdInfo.this, GBSubmitFreeAdActivity.class);
            intent.putExtra("IN_EDIT_MODE", true);
            intent.putExtra("IN_AD_DETAILS", IN_MYACTIVE_ADS);
            startActivityForResult(intent, EDIT_AD);
        }
    });
    btnShowAd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the details screen, passing the title separately and the whole map as product
            // data.
            Intent intent = new Intent(GBMyActiveAdInfo.this, GbMyActiveAdDetails.class);
            intent.putExtra("IN_AD_TITLE", IN_MYACTIVE_ADS.get("clad_title"));
            intent.putExtra("IN_PRODUCT_DATA", IN_MYACTIVE_ADS);
            startActivity(intent);
        }
    });
    btnRemoveAd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Deletion runs only from the dialog's positive button; the negative button does
            // nothing and the screen stays open.
            SmartUtils.getConfirmDialog(GBMyActiveAdInfo.this
                    , getString(R.string.remove_ad)
                    , getString(R.string.remove_ad_message)
                    , getString(R.string.yes)
                    , getString(R.string.no)
                    , true
                    , new AlertMagnatic() {
                        @Override
                        public void PositiveMethod(DialogInterface dialog, int id) {
                            // REMOVE AD AND CLOSE THE VIEW.
                            showLoadingDialog();
                            // Sends the stored userID, defaulting to "" here. Only a 200 result
                            // sets RESULT_OK and closes the screen; any other code just dismisses
                            // the loading dialog.
                            gbDataProvider.deleteAd(
                                    SmartApplication.readSharedPreferences().getString("userID", ""),
                                    IN_MYACTIVE_ADS.get("clad_id"), new WebCallListener() {
                                        @Override
                                        public void onCallComplete(int resultCode, String message, ArrayList<HashMap<String, String>> resultHash, Object data) {
                                            hideLoadingDialog();
                                            if (resultCode == 200) {
                                                setResult(RESULT_OK);
                                                GBMyActiveAdInfo.this.supportFinishAfterTransition();
                                            }
                                        }

                                        @Override
                                        public void onProgressUpdate(int percentage) {

                                        }
                                    });
                        }

                        @Override
                        public void NegativeMethod(DialogInterface dialog, int id) {

                        }
                    });
        }
    });
    btnActivate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ACTIVE DEACTIVATE ADS
            showLoadingDialog();
            // The requested state is the opposite of the current one: "1" sends "Inactive", any
            // other value (in practice "0", since status "2" hides the button) sends "Active". As
            // with deletion, only a 200 result closes the screen with RESULT_OK.
            gbDataProvider.activeInactiveAd(IN_MYACTIVE_ADS.get("clad_id"),
                    (IN_MYACTIVE_ADS.get("clad_active").equalsIgnoreCase("1")) ? "Inactive" : "Active",
                    new WebCallListener() {
                        @Override
                        public void onCallComplete(int resultCode, String message, ArrayList<HashMap<String, String>> resultHash, Object data) {
                            hideLoadingDialog();
                            if (resultCode == 200) {
                                setResult(RESULT_OK);
                                GBMyActiveAdInfo.this.supportFinishAfterTransition();
                            }
                        }

                        @Override
                        public void onProgressUpdate(int percentage) {

                        }
                    });
        }
    });
}

private void getIntentData() {
    // Unchecked cast of the serializable extra; getSerializableExtra returns null when the extra
    // is absent, which later map reads then dereference.
    IN_MYACTIVE_ADS = (HashMap<String, String>) getIntent().getSerializableExtra("IN_MYACTIVE_ADS");
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result except RESULT_CANCELED from the edit screen passes RESULT_OK upward and closes
    // this screen instead of refreshing the values it shows.
    if (resultCode != RESULT_CANCELED) {
        switch (requestCode) {
            case EDIT_AD: {
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }
}

@Override
public void manageAppBar(final ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle toggle) {
    super.manageAppBar(actionBar, toolbar, toggle);
    actionBar.setDisplayHomeAsUpEnabled(true);
    // The title is a fixed string; the subtitle comes from a separate IN_AD_TITLE extra, not from
    // the ad map.
    toolbar.setTitle(getString(R.string.lable_myad_detail));
    toolbar.setSubtitle(getIntent().getStringExtra("IN_AD_TITLE"));
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The navigation icon closes the screen with its transition and sets no result.
            GBMyActiveAdInfo.this.supportFinishAfterTransition();
        }
    });
}

@Override
public int getLayoutID() {
    // Layout that must contain every view id looked up in initComponents and prepareViews.
    return R.layout.gb_my_ads_info;
}
}
