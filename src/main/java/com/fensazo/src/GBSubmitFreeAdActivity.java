/*
 * Runs the form for posting a new classified ad or editing an existing one, chosen by the
 * IN_EDIT_MODE intent extra together with an IN_AD_DETAILS map. Picker screens started for result
 * fill the category, city, locality, supplier and photos, and the chosen category decides which
 * extra field rows appear. Photos are uploaded one by one as soon as they join selectedImages, and
 * submitting waits until every photo is marked uploaded. It then validates the fields and calls
 * submitFreeAd or updateAd on GBDataProvider. For new ads, leaving the screen saves a JSON draft
 * in shared preferences under storedAdDetails, which prepareViews offers to restore on the next
 * visit and a successful submit clears.
 */
package com.fensazo.src;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.fensazo.R;
import com.fensazo.caching.GBCaching;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartRadioButton;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.ImageSaveTask;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertMagnatic;
import com.fensazo.smartListeners.AlertNeutral;
import com.fensazo.smartListeners.GBLocationListener;
import com.fensazo.weservice.WebCallListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements GBLocationListener so that onReceived can record the device position. submitFreeAd
 * sends that position with a new ad, while updateAd sends no coordinates at all.
 */
public class GBSubmitFreeAdActivity extends GBMasterActivity implements GBLocationListener {

    /**
     * Request codes for startActivityForResult. Each picker screen has its own value so
     * onActivityResult can tell the answers apart. PICK_PHOTOS and VIEW_PHOTOS both hand back a
     * complete replacement photo list under the extra named data, and both are handled the same
     * way apart from one flag reset.
     */
    private final int PICK_PHOTOS = 1;
    private final int SELECT_CATEGORY = 2;
    private final int SELECT_SUPPLIERS = 7;
    private final int SELECT_LOCALITY = 3;
    private final int SELECT_LOCATION = 4;
    private final int VIEW_PHOTOS = 6;

    /**
     * Wrappers that show validation messages under their fields. processSubmitAd sets an error on
     * the first failing one, and most TextWatchers clear their own layout's error as soon as
     * non-blank text is typed.
     */
    private TextInputLayout titleLayout;
    private TextInputLayout categoryLayout;
    private TextInputLayout SupplierLayout;
    private TextInputLayout descLayout;
    private TextInputLayout priceLayout;
    private TextInputLayout SupplierpriceLayout;
    private TextInputLayout yearLayout;
    private TextInputLayout modelLayout;
    private TextInputLayout locationLayout;
    private TextInputLayout localityLayout;
    private TextInputLayout mobileLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout kmLayout;
    private TextInputLayout squareFeetLayout;
    private TextInputLayout roomsLayout;

    /**
     * Several of these fields are not typed into. Category, supplier, location and locality open
     * picker screens when clicked, and fuel and furnished open choice dialogs, so their text only
     * changes through results, dialogs, remove buttons, or the fill-in methods.
     */
    private SmartEditText edtTitle;
    private SmartEditText edtCategory;
    private SmartEditText edtSupplier;
    private SmartEditText edtDesc;
    private SmartEditText edtPrice;
    private SmartEditText edtSupplierPrice;
    private SmartEditText edtYear;
    private SmartEditText edtModel;
    private SmartEditText edtLocation;
    private SmartEditText edtLocality;
    private SmartEditText edtMobile;
    private SmartEditText edtName;
    private SmartEditText edtKmDriven;
    private SmartEditText edtSquareFeet;
    private SmartEditText edtRooms;
    private SmartEditText edtFurnished;
    private SmartEditText edtFuel;

    /**
     * Status dots beside the fields. Gray means empty, the error dot means a length minimum is not
     * yet met, and the ok dot means filled. Location and locality use their own location drawables
     * instead of the gray and ok dots.
     */
    private ImageView imgVerifyTitle;
    private ImageView imgVerifyCategory;
    private ImageView imgVerifySupplier;
    private ImageView imgVerifyDesc;
    private ImageView imgVerifyPrice;
    private ImageView imgVerifySupplierPrice;
    private ImageView imgVerifyLocation;
    private ImageView imgVerifyLocality;
    private ImageView imgVerifyName;
    private ImageView imgVerifyMobile;
    private ImageView imgVerifyModel;
    private ImageView imgVerifyYear;
    private ImageView imgVerifyKm;
    private ImageView imgVerifyFuel;
    private ImageView imgVerifyFurnished;
    private ImageView imgVerifyRooms;
    private ImageView imgVerifySquareFeet;

    /**
     * Two radio pairs. The condition pair is sent as clad_condition, 1 when New is checked and 0
     * otherwise. The job pair is sent as the visible text of the checked button.
     */
    private SmartRadioButton rbOfferingJob;
    private SmartRadioButton rbSeekingJob;
    private SmartRadioButton rbNewCondition;
    private SmartRadioButton rbUsedCondition;

    /**
     * Small remove buttons, one per field. Each is shown only while its field holds text, and
     * clicking one clears that field and hides the button again.
     */
    private LinearLayout lnrAddMore;
    private LinearLayout lnrUploadPhoto;
    private LinearLayout lnrRemoveTitle;
    private LinearLayout lnrRemoveCategory;
    private LinearLayout lnrRemoveSupplier;
    private LinearLayout lnrRemoveDesc;
    private LinearLayout lnrRemovePrice;
    private LinearLayout lnrRemoveSupplierPrice;
    private LinearLayout lnrRemoveYear;
    private LinearLayout lnrRemoveModel;
    private LinearLayout lnrRemoveLocation;
    private LinearLayout lnrRemoveLocality;
    private LinearLayout lnrRemoveMobile;
    private LinearLayout lnrRemoveName;
    private LinearLayout lnrRemoveKm;
    private LinearLayout lnrRemoveFuel;
    private LinearLayout lnrRemoveFurnished;
    private LinearLayout lnrRemoveRooms;
    private LinearLayout lnrRemoveSquareFeet;

    private NestedScrollView nestedScrollView;
    private SmartButton btnSubmitAd;
    private SmartButton btnGetMyLocation;

    /**
     * Rows that appear only for some categories. updateView hides all of them, and then the branch
     * for the chosen category shows the ones it needs.
     */
    private LinearLayout lnrAdPhotos;
    private LinearLayout lnrPhotosGallary;
    private LinearLayout lnrPriceLayout;
    private LinearLayout lnrModelLayout;
    private LinearLayout lnrYearLayout;
    private LinearLayout lnrKmLayout;
    private LinearLayout lnrFuelLayout;
    private LinearLayout lnrFurnishedLayout;
    private LinearLayout lnrRoomsLayout;
    private LinearLayout lnrSquareFeetLayout;
    private LinearLayout lnrConditionLayout;
    private LinearLayout lnrJobTypeLayout;
    private CardView cardNamePhone;
    private CardView cardViewSupplierLayout;

    /**
     * txtCategoryNotChanged is shown only in edit mode, next to the locked category field.
     */
    private SmartTextView txtUploadedphotos;
    private SmartTextView txtCategoryNotChanged;
    private SmartTextView txtSupplierNotChanged;

    private GBDataProvider gbDataProvider;
    private GBCaching gbCaching;

    /**
     * Name and mobile rows. initComponents hides each one when shared preferences already hold a
     * username or usermobile, and processSubmitAd only demands these fields while their rows are
     * visible.
     */
    private LinearLayout lnrUserName;
    private LinearLayout lnrUserMobile;

    /**
     * The ad being edited, read from the IN_AD_DETAILS extra. In edit mode prepareViews replaces
     * it with the first row fetched from the server for its clad_id. It is null when the extra is
     * absent, which is why every edit-mode test here also checks it for null.
     */
    private HashMap<String, String> IN_AD_DETAILS = new HashMap<>();
    /**
     * Server ids of the chosen category and supplier. These ids are sent with the ad, while the
     * edit texts only show the names.
     */
    private String selected_categoryID = "";
    private String selected_supplierId = "";
    /**
     * The server file names of all uploaded photos joined by commas, for example a.jpg,b.jpg.
     * processSubmitAd builds it just before sending the ad.
     */
    private String uploadAdImages = "";
    private ImageLoader imageLoader;
    /**
     * Device position set by onReceived. Both values stay 0.0 until the first position arrives.
     */
    double latitude, longitude;
    /**
     * Draft of a new ad, in the key layout that restoreAdInfo reads back. The remove buttons blank
     * single keys in it at once, and storeAdInfo writes every key before saving the whole object
     * as text.
     */
    private JSONObject IN_STORED_AD_DETAILS = new JSONObject();
    /**
     * One code shared by requestPermissions and onRequestPermissionsResult, so the answer can be
     * matched to this request.
     */
    public final int PERMISSIONS_REQUEST_CODE = 601;
    /**
     * One map per photo. ad_main_image holds a local path or a server URL, ad_image_name holds the
     * server file name once known, and isUploaded becomes 1 after a successful upload; isMain and
     * an optional rotation angle travel with it. The list order is the order of the gallery tiles
     * and of the names sent.
     */
    private ArrayList<HashMap<String, String>> selectedImages = new ArrayList<>();
    /**
     * Supplier rows received by getSuppliers when its request returns 200.
     */
    private ArrayList<HashMap<String, String>> suppliersData = new ArrayList<>();

    @Override
    public void initComponents() {
        super.initComponents();

        // Loads IN_AD_DETAILS from the intent. prepareViews, manageAppBar, processSubmitAd and the
        // photo tiles all test it to decide whether the screen is editing an existing ad.
        getIntentData();

        // ImageLoader is the shared instance that preparePhotosGallery uses for both local and
        // remote photos. GBDataProvider carries every server call made here, and GBCaching turns a
        // saved image array back into the photo list.
        imageLoader = ImageLoader.getInstance();
        gbDataProvider = new GBDataProvider(this);
        gbCaching = new GBCaching(this);

        nestedScrollView = findViewById(R.id.nestedScrollView);
        txtUploadedphotos = findViewById(R.id.txtUploadedphotos);

        imgVerifyTitle = findViewById(R.id.imgVerifyTitle);
        titleLayout = findViewById(R.id.titleLayout);
        edtTitle = findViewById(R.id.edtTitle);
        lnrRemoveTitle = findViewById(R.id.lnrRemoveTitle);

        imgVerifyCategory = findViewById(R.id.imgVerifyCategory);
        categoryLayout = findViewById(R.id.categoryLayout);
        edtCategory = findViewById(R.id.edtCategory);
        lnrRemoveCategory = findViewById(R.id.lnrRemoveCategory);
        txtCategoryNotChanged = findViewById(R.id.txtCategoryNotChanged);

        imgVerifySupplier = findViewById(R.id.imgVerifySupplier);
        SupplierLayout = findViewById(R.id.SupplierLayout);
        edtSupplier = findViewById(R.id.edtSupplier);
        lnrRemoveSupplier = findViewById(R.id.lnrRemoveSupplier);
        txtSupplierNotChanged = findViewById(R.id.txtSupplierNotChanged);

        imgVerifyDesc = findViewById(R.id.imgVerifyDesc);
        descLayout = findViewById(R.id.descLayout);
        edtDesc = findViewById(R.id.edtDesc);
        lnrRemoveDesc = findViewById(R.id.lnrRemoveDesc);

        imgVerifyPrice = findViewById(R.id.imgVerifyPrice);
        priceLayout = findViewById(R.id.priceLayout);
        edtPrice = findViewById(R.id.edtPrice);
        lnrRemovePrice = findViewById(R.id.lnrRemovePrice);


        imgVerifySupplierPrice = findViewById(R.id.imgVerifySupplierPrice);
        SupplierpriceLayout = findViewById(R.id.SupplierpriceLayout);
        edtSupplierPrice = findViewById(R.id.edtSupplierPrice);
        lnrRemoveSupplierPrice = findViewById(R.id.lnrRemoveSupplierPrice);

        imgVerifyLocation = findViewById(R.id.imgVerifyLocation);
        locationLayout = findViewById(R.id.locationLayout);
        edtLocation = findViewById(R.id.edtLocation);
        lnrRemoveLocation = findViewById(R.id.lnrRemoveLocation);

        localityLayout = findViewById(R.id.localityLayout);
        imgVerifyLocality = findViewById(R.id.imgVerifyLocality);
        edtLocality = findViewById(R.id.edtLocality);
        lnrRemoveLocality = findViewById(R.id.lnrRemoveLocality);

        imgVerifyName = findViewById(R.id.imgVerifyName);
        nameLayout = findViewById(R.id.nameLayout);
        edtName = findViewById(R.id.edtName);
        lnrRemoveName = findViewById(R.id.lnrRemoveName);

        imgVerifyMobile = findViewById(R.id.imgVerifyMobile);
        mobileLayout = findViewById(R.id.mobileLayout);
        edtMobile = findViewById(R.id.edtMobile);
        lnrRemoveMobile = findViewById(R.id.lnrRemoveMobile);

        imgVerifyModel = findViewById(R.id.imgVerifyModel);
        modelLayout = findViewById(R.id.modelLayout);
        edtModel = findViewById(R.id.edtModel);
        lnrRemoveModel = findViewById(R.id.lnrRemoveModel);

        imgVerifyYear = findViewById(R.id.imgVerifyYear);
        yearLayout = findViewById(R.id.yearLayout);
        edtYear = findViewById(R.id.edtYear);
        lnrRemoveYear = findViewById(R.id.lnrRemoveYear);

        imgVerifyKm = findViewById(R.id.imgVerifyKm);
        kmLayout = findViewById(R.id.kmLayout);
        edtKmDriven = findViewById(R.id.edtKm);
        lnrRemoveKm = findViewById(R.id.lnrRemoveKm);

        imgVerifyFuel = findViewById(R.id.imgVerifyFuel);
        edtFuel = findViewById(R.id.edtFuel);
        lnrRemoveFuel = findViewById(R.id.lnrRemoveFuel);

        imgVerifyFurnished = findViewById(R.id.imgVerifyFurnished);
        edtFurnished = findViewById(R.id.edtFurnished);
        lnrRemoveFurnished = findViewById(R.id.lnrRemoveFurnished);

        imgVerifyRooms = findViewById(R.id.imgVerifyRooms);
        roomsLayout = findViewById(R.id.roomsLayout);
        edtRooms = findViewById(R.id.edtRooms);
        lnrRemoveRooms = findViewById(R.id.lnrRemoveRooms);

        imgVerifySquareFeet = findViewById(R.id.imgVerifySquareFeet);
        squareFeetLayout = findViewById(R.id.squareFeetLayout);
        edtSquareFeet = findViewById(R.id.edtSquareFeet);
        lnrRemoveSquareFeet = findViewById(R.id.lnrRemoveSquareFeet);

        rbOfferingJob = findViewById(R.id.rbOfferingJob);
        rbSeekingJob = findViewById(R.id.rbSeekingJob);
        rbNewCondition = findViewById(R.id.rbNewCondition);
        rbUsedCondition = findViewById(R.id.rbUsedCondition);

        lnrAddMore = findViewById(R.id.lnrAddMore);
        lnrUploadPhoto = findViewById(R.id.lnrUploadPhoto);
        lnrAdPhotos = findViewById(R.id.lnrAdPhotos);
        lnrPhotosGallary = findViewById(R.id.lnrPhotosGallary);

        lnrPriceLayout = findViewById(R.id.lnrPriceLayout);
        lnrModelLayout = findViewById(R.id.lnrModelLayout);
        lnrYearLayout = findViewById(R.id.lnrYearLayout);
        lnrKmLayout = findViewById(R.id.lnrKmLayout);
        lnrFuelLayout = findViewById(R.id.lnrFuelLayout);
        lnrFurnishedLayout = findViewById(R.id.lnrFurnishedLayout);
        lnrRoomsLayout = findViewById(R.id.lnrRoomsLayout);
        lnrSquareFeetLayout = findViewById(R.id.lnrSquareFeetLayout);
        lnrConditionLayout = findViewById(R.id.lnrConditionLayout);
        lnrJobTypeLayout = findViewById(R.id.lnrJobTypeLayout);
        cardNamePhone = findViewById(R.id.cardNamePhone);
        cardViewSupplierLayout = findViewById(R.id.cardViewSupplierLayout);

        lnrUserName = findViewById(R.id.lnrUserName);
        lnrUserMobile = findViewById(R.id.lnrUserMobile);

        btnSubmitAd = findViewById(R.id.btnSubmitAd);
        btnGetMyLocation = findViewById(R.id.btnGetMyLocation);

        // The name and phone rows are hidden when preferences already hold those values, and the
        // whole card is hidden when both exist. For example, a stored username with an empty
        // usermobile hides only the name row and keeps the card and the mobile row visible.
        if (!TextUtils.isEmpty(SmartApplication.readSharedPreferences().getString("username", ""))) lnrUserName.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(SmartApplication.readSharedPreferences().getString("usermobile", ""))) lnrUserMobile.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(SmartApplication.readSharedPreferences().getString("username", "")) && !TextUtils.isEmpty(SmartApplication.readSharedPreferences().getString("usermobile", "")))
            cardNamePhone.setVisibility(View.GONE);
        // The supplier card first follows the cached allow_fill_suppllier_info flag, shown only
        // for the exact text 1. getUserDetails below asks the server and shows or hides the card
        // again when its answer arrives.
        if (!"1".equals(SmartApplication.readSharedPreferences().getString("allow_fill_suppllier_info", "")))
            cardViewSupplierLayout.setVisibility(View.GONE);

        // Starts the server request that refreshes the supplier permission flag. Its result
        // arrives later through a callback.
        getUserDetails();
    }

    @Override
    public void prepareViews() {
        // In edit mode the ad is loaded again from the server by clad_id, and the form is filled
        // from that fresh copy through prepareAdInfo. Otherwise, if a draft is saved, the user is
        // asked whether to restore it. Declining deletes the draft, so the question is not asked
        // again on the next visit.
        if (getIntent().getBooleanExtra("IN_EDIT_MODE", false) && IN_AD_DETAILS != null) {
            gbDataProvider.getProductDetails("", IN_AD_DETAILS.get("clad_id"), new WebCallListener() {
                @Override
                public void onCallComplete(int responseCode, String statusMessage, ArrayList<HashMap<String, String>> listPosts, Object responseOBJ) {
                    if (responseCode == 200) {
                        // Only the first row of the server answer is used as the ad, and it
                        // replaces the map that came with the intent.
                        IN_AD_DETAILS = listPosts.get(0);
                        prepareAdInfo();
                    } else {
                        SmartUtils.showSnackBar(GBSubmitFreeAdActivity.this, statusMessage, Snackbar.LENGTH_LONG);
                    }
                }

                @Override
                public void onProgressUpdate(int progress) {

                }
            });
        } else if (SmartApplication.readSharedPreferences().getString("storedAdDetails", null) != null) {
            SmartUtils.getConfirmDialog(this, getString(R.string.restore_title), getString(R.string.restore_message), getString(R.string.restore), getString(R.string.cancel), false, new AlertMagnatic() {
                @Override
                public void PositiveMethod(DialogInterface dialog, int id) {
                    // Restoring fills the form from the saved JSON draft.
                    restoreAdInfo();
                }

                @Override
                public void NegativeMethod(DialogInterface dialog, int id) {
                    // Writing null removes the draft, so later visits start with an empty form.
                    SmartApplication.writeSharedPreferences("storedAdDetails", null);
                }
            });
        }
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();

        // Picking photos first needs storage and camera permissions. When any permission is
        // missing, the request is made here and onRequestPermissionsResult opens the picker once
        // it is granted. The current list is passed along so the picker starts from the photos
        // already chosen.
        lnrUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckPermissionForWriteStorage()) {
                    Intent i = new Intent(GBSubmitFreeAdActivity.this, GBSubmitPhotosGallaryActivity.class);
                    i.putExtra("selectedImages", selectedImages);
                    startActivityForResult(i, PICK_PHOTOS);
                }
            }
        });

        // Opens the same photo picker with the current list, without the permission check that
        // lnrUploadPhoto makes.
        lnrAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GBSubmitFreeAdActivity.this, GBSubmitPhotosGallaryActivity.class);
                i.putExtra("selectedImages", selectedImages);
                startActivityForResult(i, PICK_PHOTOS);
            }
        });

        // The category is chosen on its own screen. The name and id come back through
        // onActivityResult under SELECT_CATEGORY, where the category rows are rebuilt.
        edtCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GBSubmitFreeAdActivity.this, GBSelectCategoryActivity.class);
                startActivityForResult(i, SELECT_CATEGORY);
            }
        });

        // The city comes back under SELECT_LOCATION in the LOCATION extra.
        edtLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GBSubmitFreeAdActivity.this, GBSelectAdCityActivity.class);
                startActivityForResult(i, SELECT_LOCATION);
            }
        });

        // The locality comes back under SELECT_LOCALITY in the ADDRESS extra.
        edtLocality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent address = new Intent(GBSubmitFreeAdActivity.this, SelectDestinationActivity.class);
                startActivityForResult(address, SELECT_LOCALITY);
            }
        });

        // Fuel is picked from a list dialog instead of being typed.
        edtFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowFuelDialog();
            }
        });

        edtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Any non-blank title clears the field error and shows the remove button. A blank
                // title only hides the button and leaves any error shown.
                if (edtTitle.getText().toString().trim().length() > 0) {
                    titleLayout.setError(null);
                    lnrRemoveTitle.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveTitle.setVisibility(View.GONE);
                }


                // The dot follows the same 10-character minimum that processSubmitAd applies to
                // the trimmed title. For example, Red bike has 8 characters and shows the error
                // dot, while Red bicycle has 11 and shows the ok dot.
                if (edtTitle.getText().toString().trim().length() <= 0) {
                    imgVerifyTitle.setBackgroundResource(R.drawable.post_gray_dot);
                } else if (edtTitle.getText().toString().trim().length() < 10) {
                    imgVerifyTitle.setBackgroundResource(R.drawable.post_error_dot);
                } else {
                    imgVerifyTitle.setBackgroundResource(R.drawable.post_ok_dot);
                }
            }
        });

        edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The description follows the same pattern as the title: a non-blank text clears
                // its error and shows the remove button.
                if (edtDesc.getText().toString().trim().length() > 0) {
                    descLayout.setError(null);
                    lnrRemoveDesc.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveDesc.setVisibility(View.GONE);
                }

                // The description uses the same 10-character trimmed minimum as the title, so a
                // 9-character text still shows the error dot.
                if (edtDesc.getText().toString().trim().length() <= 0) {
                    imgVerifyDesc.setBackgroundResource(R.drawable.post_gray_dot);
                } else if (edtDesc.getText().toString().trim().length() < 10) {
                    imgVerifyDesc.setBackgroundResource(R.drawable.post_error_dot);
                } else {
                    imgVerifyDesc.setBackgroundResource(R.drawable.post_ok_dot);
                }

            }
        });

        edtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Price has no minimum length, so the only states are empty and filled.
                if (edtPrice.getText().toString().trim().length() > 0) {
                    priceLayout.setError(null);
                    lnrRemovePrice.setVisibility(View.VISIBLE);
                } else {
                    lnrRemovePrice.setVisibility(View.GONE);
                }

                // Any non-blank price shows the ok dot, even a single digit.
                if (edtPrice.getText().toString().trim().length() <= 0) {
                    imgVerifyPrice.setBackgroundResource(R.drawable.post_gray_dot);
                } else {
                    imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
                }

            }
        });

        edtModel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Model follows the price pattern: no length rule, only empty or filled.
                if (edtModel.getText().toString().trim().length() > 0) {
                    modelLayout.setError(null);
                    lnrRemoveModel.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveModel.setVisibility(View.GONE);
                }

                if (edtModel.getText().toString().trim().length() <= 0) {
                    imgVerifyModel.setBackgroundResource(R.drawable.post_gray_dot);
                } else {
                    imgVerifyModel.setBackgroundResource(R.drawable.post_ok_dot);
                }

            }
        });

        edtYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Year is not checked for digits or range here; any non-blank text counts as
                // filled.
                if (edtYear.getText().toString().trim().length() > 0) {
                    yearLayout.setError(null);
                    lnrRemoveYear.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveYear.setVisibility(View.GONE);
                }

                if (edtYear.getText().toString().trim().length() <= 0) {
                    imgVerifyYear.setBackgroundResource(R.drawable.post_gray_dot);
                } else {
                    imgVerifyYear.setBackgroundResource(R.drawable.post_ok_dot);
                }

            }
        });

        edtKmDriven.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The kilometres field follows the same empty-or-filled rule.
                if (edtKmDriven.getText().toString().trim().length() > 0) {
                    kmLayout.setError(null);
                    lnrRemoveKm.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveKm.setVisibility(View.GONE);
                }

                if (edtKmDriven.getText().toString().trim().length() <= 0) {
                    imgVerifyKm.setBackgroundResource(R.drawable.post_gray_dot);
                } else {
                    imgVerifyKm.setBackgroundResource(R.drawable.post_ok_dot);
                }

            }
        });

        // Furnished is picked from a dialog, so the field has no watcher. Its dot changes only in
        // ShowFurnishedDialog and in the fill-in methods.
        edtFurnished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowFurnishedDialog();
            }
        });

        edtRooms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Rooms follows the empty-or-filled rule with no minimum.
                if (edtRooms.getText().toString().trim().length() > 0) {
                    roomsLayout.setError(null);
                    lnrRemoveRooms.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveRooms.setVisibility(View.GONE);
                }

                if (edtRooms.getText().toString().trim().length() <= 0) {
                    imgVerifyRooms.setBackgroundResource(R.drawable.post_gray_dot);
                } else {
                    imgVerifyRooms.setBackgroundResource(R.drawable.post_ok_dot);
                }

            }
        });

        edtSquareFeet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Square feet follows the same empty-or-filled rule.
                if (edtSquareFeet.getText().toString().trim().length() > 0) {
                    squareFeetLayout.setError(null);
                    lnrRemoveSquareFeet.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveSquareFeet.setVisibility(View.GONE);
                }

                if (edtSquareFeet.getText().toString().trim().length() <= 0) {
                    imgVerifySquareFeet.setBackgroundResource(R.drawable.post_gray_dot);
                } else {
                    imgVerifySquareFeet.setBackgroundResource(R.drawable.post_ok_dot);
                }

            }
        });

        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The name watcher only affects the dot and the remove button. Whether the name is
                // required depends on the visibility of lnrUserName at submit time.
                if (edtName.getText().toString().trim().length() > 0) {
                    nameLayout.setError(null);
                    lnrRemoveName.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveName.setVisibility(View.GONE);
                }

                if (edtName.getText().toString().trim().length() <= 0) {
                    imgVerifyName.setBackgroundResource(R.drawable.post_gray_dot);
                } else {
                    imgVerifyName.setBackgroundResource(R.drawable.post_ok_dot);
                }

            }
        });

        edtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                if (edtMobile.getText().toString().trim().length() > 0) {
                    mobileLayout.setError(null);
                    lnrRemoveMobile.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveMobile.setVisibility(View.GONE);
                }

                // Ten trimmed characters are needed for the ok dot, which matches the
                // validation_value_phone check in processSubmitAd. For example, 98765 shows the
                // error dot, and 9876543210 shows ok.
                if (edtMobile.getText().toString().trim().length() <= 0) {

                    imgVerifyMobile.setBackgroundResource(R.drawable.post_gray_dot);
                } else if (edtMobile.getText().toString().trim().length() < 10) {
                    imgVerifyMobile.setBackgroundResource(R.drawable.post_error_dot);
                } else {
                    imgVerifyMobile.setBackgroundResource(R.drawable.post_ok_dot);
                }

            }
        });

        // The supplier is chosen on its own screen. The name and id come back under
        // SELECT_SUPPLIERS.
        edtSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GBSubmitFreeAdActivity.this, GBSelectSuppliersActivity.class);
                startActivityForResult(i, SELECT_SUPPLIERS);
            }
        });

        lnrRemoveTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting null text fires the title watcher, which turns the dot gray and hides
                // the button as well.
                edtTitle.setText(null);
                lnrRemoveTitle.setVisibility(View.GONE);
            }
        });

        lnrRemoveDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtDesc.setText(null);
                lnrRemoveDesc.setVisibility(View.GONE);
            }
        });

        lnrRemoveCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category has no watcher, so its dot is reset here by hand.
                // selected_categoryID keeps its old value, but validation looks only at the
                // category text, so the ad cannot be sent until a new category is picked.
                edtCategory.setText(null);
                imgVerifyCategory.setBackgroundResource(R.drawable.post_gray_dot);
                lnrRemoveCategory.setVisibility(View.GONE);
                // Only new-ad drafts are touched. The category name and id keys are blanked at
                // once so that the draft matches the cleared field.
                if(!getIntent().getBooleanExtra("IN_EDIT_MODE", false)) {
                    try {
                        IN_STORED_AD_DETAILS.put("cat_name", "");
                        IN_STORED_AD_DETAILS.put("clad_category", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        lnrRemoveSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shown supplier and resets its dot. For a new ad, the supplier id and
                // name keys of the draft are also blanked.
                edtSupplier.setText(null);
                imgVerifySupplier.setBackgroundResource(R.drawable.post_gray_dot);
                lnrRemoveSupplier.setVisibility(View.GONE);
                if(!getIntent().getBooleanExtra("IN_EDIT_MODE", false)) {
                    try {

                        IN_STORED_AD_DETAILS.put("clad_suppliers", "");
                        IN_STORED_AD_DETAILS.put("clad_suppliers_name", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        lnrRemovePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the price watcher, which turns the dot gray.
                edtPrice.setText(null);
                lnrRemovePrice.setVisibility(View.GONE);
            }
        });


        lnrRemoveSupplierPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the supplier price watcher, which turns its dot gray.
                edtSupplierPrice.setText(null);
                lnrRemoveSupplierPrice.setVisibility(View.GONE);
            }
        });

        lnrRemoveModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtModel.setText(null);
                lnrRemoveModel.setVisibility(View.GONE);
            }
        });

        lnrRemoveYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtYear.setText(null);
                lnrRemoveYear.setVisibility(View.GONE);
            }
        });

        lnrRemoveKm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtKmDriven.setText(null);
                lnrRemoveKm.setVisibility(View.GONE);
            }
        });

        lnrRemoveFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fuel has no watcher, so only the text and the button change here. For a new ad,
                // the draft's clad_fuel key is blanked as well.
                edtFuel.setText(null);
                lnrRemoveFuel.setVisibility(View.GONE);
                if(!getIntent().getBooleanExtra("IN_EDIT_MODE", false)) {
                    try {
                        IN_STORED_AD_DETAILS.put("clad_fuel", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        lnrRemoveFurnished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Furnished has no watcher and is not kept in the draft by this handler. Its value
                // is written again only when storeAdInfo runs.
                edtFurnished.setText(null);
                lnrRemoveFurnished.setVisibility(View.GONE);
            }
        });

        lnrRemoveRooms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtRooms.setText(null);
                lnrRemoveRooms.setVisibility(View.GONE);
            }
        });

        lnrRemoveSquareFeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSquareFeet.setText(null);
                lnrRemoveSquareFeet.setVisibility(View.GONE);
            }
        });

        lnrRemoveLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location and locality drop back to the neutral location dot, not the gray dot
                // used by the other fields.
                imgVerifyLocation.setBackgroundResource(R.drawable.post_location_dot);
                edtLocation.setText(null);
                lnrRemoveLocation.setVisibility(View.GONE);
                if(!getIntent().getBooleanExtra("IN_EDIT_MODE", false)) {
                    try {
                        IN_STORED_AD_DETAILS.put("clad_city", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        lnrRemoveLocality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the city: the neutral dot, an empty field, and the draft's clad_locality
                // key blanked for a new ad.
                imgVerifyLocality.setBackgroundResource(R.drawable.post_location_dot);
                edtLocality.setText(null);
                lnrRemoveLocality.setVisibility(View.GONE);
                if(!getIntent().getBooleanExtra("IN_EDIT_MODE", false)) {
                    try {
                        IN_STORED_AD_DETAILS.put("clad_locality", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        lnrRemoveName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtName.setText(null);
                lnrRemoveName.setVisibility(View.GONE);
            }
        });

        lnrRemoveMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtMobile.setText(null);
                lnrRemoveMobile.setVisibility(View.GONE);
            }
        });

        btnSubmitAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no photos, a confirmation is asked first and only OK continues to
                // processSubmitAd. With photos, their upload state is checked inside
                // processSubmitAd instead.
                if (selectedImages == null || selectedImages.size() <= 0) {
                    SmartUtils.getConfirmDialog(GBSubmitFreeAdActivity.this, getString(R.string.app_name), getString(R.string.empty_image_upload_notice), getString(R.string.caption_ok), getString(R.string.caption_cancle), false, new AlertMagnatic() {
                        @Override
                        public void PositiveMethod(DialogInterface dialog, int id) {
                            processSubmitAd();
                        }

                        @Override
                        public void NegativeMethod(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });
                } else {
                    processSubmitAd();
                }
            }
        });

        edtSupplierPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Unlike the other watchers, this one sets no error on SupplierpriceLayout,
                // because processSubmitAd never checks the supplier price.
                if (edtSupplierPrice.getText().toString().trim().length() > 0) {
                    lnrRemoveSupplierPrice.setVisibility(View.VISIBLE);
                } else {
                    lnrRemoveSupplierPrice.setVisibility(View.GONE);
                }

                if (edtSupplierPrice.getText().toString().trim().length() <= 0) {
                    imgVerifySupplierPrice.setBackgroundResource(R.drawable.post_gray_dot);
                } else {
                    imgVerifySupplierPrice.setBackgroundResource(R.drawable.post_ok_dot);
                }

            }
        });

        btnGetMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies Locality into the locality field with every occurrence of the text null
                // removed. For example, Main Road, null becomes Main Road, with a trailing comma
                // and space. Nothing happens when Locality is empty.
                if (!TextUtils.isEmpty(Locality)) {
                    edtLocality.setText(Locality.replaceAll("null",""));
                    imgVerifyLocality.setBackgroundResource(R.drawable.post_location_green);
                    lnrRemoveLocality.setVisibility(View.VISIBLE);

                }
            }
        });

        // 1500 ms after setup, the click handler above is triggered through callOnClick, but only
        // if Locality is empty at that moment.
        btnGetMyLocation.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(Locality)){
                    btnGetMyLocation.callOnClick();
                }
            }
        }, 1500);

        // The button itself is hidden. callOnClick still runs its listener while the view is
        // hidden.
        btnGetMyLocation.setVisibility(View.GONE);
    }

    private void getIntentData() {
        // The cast holds when the sender puts a HashMap. The value is null when the extra is
        // absent.
        IN_AD_DETAILS = (HashMap<String, String>) getIntent().getSerializableExtra("IN_AD_DETAILS");
    }

    /**
     * Submitting passes two gates. First, every photo must already be uploaded. Then the fields
     * are checked in a fixed order, and only the first failing field gets an error.
     */
    private void processSubmitAd() {
        StringBuilder uploadContent = new StringBuilder();
        boolean allUploaded = true;
        // Stops at the first photo not marked uploaded. For example, with three photos where the
        // second is still uploading, allUploaded becomes false and a toast is shown instead of
        // sending the ad.
        for (int i = 0; i < selectedImages.size(); i++) {
            HashMap<String, String> imageInfo = selectedImages.get(i);
            String isUploaded = imageInfo.get("isUploaded");
            if (isUploaded.equalsIgnoreCase("1")) {
                uploadContent.append(imageInfo.get("ad_image_name"));
                uploadContent.append(",");
            } else {
                allUploaded = false;
                break;
            }
        }

        if (allUploaded) {
            if (uploadContent.length() > 0) {
                // Drops the trailing comma, so a.jpg,b.jpg, becomes a.jpg,b.jpg. With no photos
                // nothing was appended, and the field is left as it was.
                uploadAdImages = uploadContent.deleteCharAt(uploadContent.length() - 1).toString();
                Log.v("@@@@@@IMAGE NAMES", uploadAdImages);
            }

            StringBuilder uploadAdImages = new StringBuilder();
            for (int i = 0; i < selectedImages.size(); i++) {
                HashMap<String, String> imageInfo = selectedImages.get(i);
                String imageName = imageInfo.get("ad_image_name");

                if(!TextUtils.isEmpty(imageName)) {
                    uploadAdImages.append(imageName);
                    uploadAdImages.append(",");
                }else {
                    break;
                }
            }

            // The checks run as one else-if chain. A form with an empty title and an empty price
            // therefore shows only the title error. The first six checks also scroll the form so
            // the failing field comes into view; the later ones only set the error.
            boolean isValid = true;
            if (TextUtils.isEmpty(edtTitle.getText().toString())) {
                titleLayout.setError(getString(R.string.validation_value_required));
                nestedScrollView.scrollTo(0, titleLayout.getBottom());
                isValid = false;
            } else if (edtTitle.getText().toString().trim().length() < 10) {
                titleLayout.setError(getString(R.string.validation_value_title));
                nestedScrollView.scrollTo(0, titleLayout.getBottom());
                isValid = false;
            } else if (TextUtils.isEmpty(edtDesc.getText().toString())) {
                descLayout.setError(getString(R.string.validation_value_required));
                nestedScrollView.scrollTo(0, descLayout.getBottom());
                isValid = false;
            } else if (edtDesc.getText().toString().trim().length() < 10) {
                descLayout.setError(getString(R.string.validation_value_desc));
                nestedScrollView.scrollTo(0, descLayout.getBottom());
                isValid = false;
            } else if (TextUtils.isEmpty(edtCategory.getText().toString())) {
                categoryLayout.setError(getString(R.string.validation_value_required));
                nestedScrollView.scrollTo(0, categoryLayout.getBottom());
                isValid = false;
            } else if (TextUtils.isEmpty(edtPrice.getText().toString())) {
                priceLayout.setError(getString(R.string.validation_value_required));
                nestedScrollView.scrollTo(0, priceLayout.getBottom());
                isValid = false;
            } else if (TextUtils.isEmpty(edtLocation.getText().toString())) {
                locationLayout.setError(getString(R.string.validation_value_required));
                isValid = false;
            } else if (TextUtils.isEmpty(edtLocality.getText().toString())) {
                localityLayout.setError(getString(R.string.validation_value_required));
                isValid = false;
            } else if (lnrUserName.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edtName.getText().toString())) {
                nameLayout.setError(getString(R.string.validation_value_required));
                isValid = false;
            } else if (lnrUserMobile.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edtMobile.getText().toString())) {
                mobileLayout.setError(getString(R.string.validation_value_required));
                isValid = false;
            } else if (lnrUserMobile.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(edtMobile.getText().toString()) && edtMobile.getText().toString().trim().length() < 10) {
                mobileLayout.setError(getString(R.string.validation_value_phone));
                isValid = false;
            }

            if (isValid) {
                // Edit mode with a loaded ad updates that ad by clad_id. Every other case posts a
                // new ad.
                if (getIntent().getBooleanExtra("IN_EDIT_MODE", false) && IN_AD_DETAILS != null) {
                    updateAd();
                } else {
                    submitFreeAd();
                }
            }

        } else {
            SmartUtils.showLongToast(this, getString(R.string.image_upload_notice));
        }
    }

    /**
     * Fills the form from an existing ad for editing. Photos enter selectedImages marked uploaded,
     * with a URL and its file name as ad_image_name, so preparePhotosGallery shows them without
     * uploading and processSubmitAd sends them with the new ones. A bad or missing clad_image skips only the photos, and the
     * fields below are still filled.
     */
    private void prepareAdInfo() {
        try {
            // clad_image holds JSON array text of objects with ad_main_image URLs. Each object
            // becomes a photo map with isMain 0 and isUploaded 1.
            JSONArray imageList = new JSONArray(IN_AD_DETAILS.get("clad_image"));
            if (imageList.length() > 0) {
                for (int i = 0; i < imageList.length(); i++) {
                    JSONObject imageInfo = imageList.getJSONObject(i);

                    HashMap<String, String> details = new HashMap<>();
                    details.put("ad_main_image", imageInfo.getString("ad_main_image"));
                    details.put("ad_image_name", SmartUtils.getFileName(imageInfo.getString("ad_main_image")));
                    details.put("isMain", "0");
                    details.put("isUploaded", "1");
                    selectedImages.add(details);

                    new ImageSaveTask(GBSubmitFreeAdActivity.this).execute(imageInfo.getString("ad_main_image"));
                }

                lnrUploadPhoto.setVisibility(View.GONE);
                lnrPhotosGallary.setVisibility(View.VISIBLE);
                lnrAdPhotos.removeAllViews();
                preparePhotosGallery();
                // The counter uses a fixed limit of 8 photos. For example, three server photos
                // read Added 3 of 8 photos.
                txtUploadedphotos.setText("Added " + selectedImages.size() + " of 8 photos");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // setText fires the title watcher first, and the ok dot set next replaces whatever dot the
        // watcher chose, even for a title shorter than 10 characters.
        edtTitle.setText(IN_AD_DETAILS.get("clad_title"));
        imgVerifyTitle.setBackgroundResource(R.drawable.post_ok_dot);
        lnrRemoveTitle.setVisibility(View.VISIBLE);

        edtDesc.setText(IN_AD_DETAILS.get("clad_description"));
        imgVerifyDesc.setBackgroundResource(R.drawable.post_ok_dot);
        lnrRemoveDesc.setVisibility(View.VISIBLE);

        selected_categoryID = IN_AD_DETAILS.get("clad_category");
        edtCategory.setText(IN_AD_DETAILS.get("cat_name"));
        // The category cannot be changed while editing. The field is disabled, its remove button
        // is hidden, and a notice is shown, while the existing category id is kept for the update.
        edtCategory.setEnabled(false);
        imgVerifyCategory.setBackgroundResource(R.drawable.post_ok_dot);
        lnrRemoveCategory.setVisibility(View.GONE);
        txtCategoryNotChanged.setVisibility(View.VISIBLE);

        // The supplier is filled only when both keys exist and the name is not empty. The id is
        // then kept for the update.
        if (IN_AD_DETAILS.containsKey("supplier_id") && IN_AD_DETAILS.containsKey("supplier_name") && !TextUtils.isEmpty(IN_AD_DETAILS.get("supplier_name"))) {
            edtSupplier.setText(IN_AD_DETAILS.get("supplier_name"));
            imgVerifySupplier.setBackgroundResource(R.drawable.post_ok_dot);
            lnrRemoveSupplier.setVisibility(View.VISIBLE);
            SupplierLayout.setError(null);
            selected_supplierId = IN_AD_DETAILS.get("supplier_id");
        }

        // purchase_price can arrive as the text null, which is skipped the same way as an empty
        // value.
        if (IN_AD_DETAILS.containsKey("purchase_price") && !TextUtils.isEmpty(IN_AD_DETAILS.get("purchase_price")) && !IN_AD_DETAILS.get("purchase_price").equals("null")) {
            edtSupplierPrice.setText(IN_AD_DETAILS.get("purchase_price"));
            imgVerifySupplierPrice.setBackgroundResource(R.drawable.post_ok_dot);
            lnrRemoveSupplierPrice.setVisibility(View.VISIBLE);
        }

        // Rows are chosen by substring tests on the category name, in the same order as
        // onActivityResult. A name containing both Vehicles and Spare Parts gets only price and
        // condition. Industrial Spare Parts lacks Vehicles, so it falls through to the later list.
        if (IN_AD_DETAILS.get("cat_name").contains("Vehicles")) {
            if (IN_AD_DETAILS.get("cat_name").contains("Spare Parts") || IN_AD_DETAILS.get("cat_name").contains("Bicycles")) {
                lnrPriceLayout.setVisibility(View.VISIBLE);
                lnrConditionLayout.setVisibility(View.VISIBLE);

                edtPrice.setText(IN_AD_DETAILS.get("clad_price"));
                imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
                lnrRemovePrice.setVisibility(View.VISIBLE);

                // clad_condition 1 checks New, and any other value checks Used.
                if (IN_AD_DETAILS.get("clad_condition").equalsIgnoreCase("1")) rbNewCondition.setChecked(true);
                else rbUsedCondition.setChecked(true);

            } else {
                lnrPriceLayout.setVisibility(View.VISIBLE);
                lnrModelLayout.setVisibility(View.VISIBLE);
                lnrYearLayout.setVisibility(View.VISIBLE);
                lnrFuelLayout.setVisibility(View.VISIBLE);
                lnrKmLayout.setVisibility(View.VISIBLE);
                lnrConditionLayout.setVisibility(View.VISIBLE);

                edtPrice.setText(IN_AD_DETAILS.get("clad_price"));
                imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
                lnrRemovePrice.setVisibility(View.VISIBLE);

                // Vehicle extras are filled only when the server sent a value, so an empty model
                // leaves the field and its dot gray.
                if (!TextUtils.isEmpty(IN_AD_DETAILS.get("clad_model"))) {
                    edtModel.setText(IN_AD_DETAILS.get("clad_model"));
                    imgVerifyModel.setBackgroundResource(R.drawable.post_ok_dot);
                    lnrRemoveModel.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(IN_AD_DETAILS.get("clad_model_year"))) {
                    edtYear.setText(IN_AD_DETAILS.get("clad_model_year"));
                    imgVerifyYear.setBackgroundResource(R.drawable.post_ok_dot);
                    lnrRemoveYear.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(IN_AD_DETAILS.get("clad_fuel"))) {
                    edtFuel.setText(IN_AD_DETAILS.get("clad_fuel"));
                    imgVerifyFuel.setBackgroundResource(R.drawable.post_ok_dot);
                    lnrRemoveFuel.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(IN_AD_DETAILS.get("clad_driven"))) {
                    edtKmDriven.setText(IN_AD_DETAILS.get("clad_driven"));
                    imgVerifyKm.setBackgroundResource(R.drawable.post_ok_dot);
                    lnrRemoveKm.setVisibility(View.VISIBLE);
                }

                if (IN_AD_DETAILS.get("clad_condition").equalsIgnoreCase("1"))
                    rbNewCondition.setChecked(true);
                else
                    rbUsedCondition.setChecked(true);
            }
        } else if (IN_AD_DETAILS.get("cat_name").contains("Real Estate")) {
            // The price is filled for every Real Estate ad before the subtype decides which rows
            // to show.
            edtPrice.setText(IN_AD_DETAILS.get("clad_price"));
            imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
            lnrRemovePrice.setVisibility(View.VISIBLE);

            // Houses show furnished, rooms, square feet and condition. Each value is filled only
            // when present.
            if (IN_AD_DETAILS.get("cat_name").contains("Houses")) {
                lnrPriceLayout.setVisibility(View.VISIBLE);
                lnrFurnishedLayout.setVisibility(View.VISIBLE);
                lnrRoomsLayout.setVisibility(View.VISIBLE);
                lnrSquareFeetLayout.setVisibility(View.VISIBLE);
                lnrConditionLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(IN_AD_DETAILS.get("clad_furnished"))) {
                    edtFurnished.setText(IN_AD_DETAILS.get("clad_furnished"));
                    imgVerifyFurnished.setBackgroundResource(R.drawable.post_ok_dot);
                    lnrRemoveFurnished.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(IN_AD_DETAILS.get("clad_rooms"))) {
                    edtRooms.setText(IN_AD_DETAILS.get("clad_rooms"));
                    imgVerifyRooms.setBackgroundResource(R.drawable.post_ok_dot);
                    lnrRemoveRooms.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(IN_AD_DETAILS.get("clad_sqft"))) {
                    edtSquareFeet.setText(IN_AD_DETAILS.get("clad_sqft"));
                    imgVerifySquareFeet.setBackgroundResource(R.drawable.post_ok_dot);
                    lnrRemoveSquareFeet.setVisibility(View.VISIBLE);
                }

                if (IN_AD_DETAILS.get("clad_condition").equalsIgnoreCase("1"))
                    rbNewCondition.setChecked(true);
                else
                    rbUsedCondition.setChecked(true);
            } else if (IN_AD_DETAILS.get("cat_name").contains("PG & Roommates")) {
                lnrPriceLayout.setVisibility(View.VISIBLE);
            } else {
                lnrPriceLayout.setVisibility(View.VISIBLE);
                lnrConditionLayout.setVisibility(View.VISIBLE);

                if (IN_AD_DETAILS.get("clad_condition").equalsIgnoreCase("1"))
                    rbNewCondition.setChecked(true);
                else
                    rbUsedCondition.setChecked(true);
            }
        } else if (IN_AD_DETAILS.get("cat_name").contains("Jobs")) {
            lnrPriceLayout.setVisibility(View.VISIBLE);
            lnrJobTypeLayout.setVisibility(View.VISIBLE);
            // Jobs reuse the price field for the salary, with its own hint.
            edtPrice.setHint(getString(R.string.hint_salary_gujarati_submitadd));
            edtPrice.setText(IN_AD_DETAILS.get("clad_price"));
            imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
            lnrRemovePrice.setVisibility(View.VISIBLE);

            // The job type is compared with the offering_job_guj and seeking_job_guj strings. A
            // value that matches neither leaves both radio buttons unchanged.
            if (IN_AD_DETAILS.get("clad_job_type").equalsIgnoreCase(getString(R.string.offering_job_guj)))
                rbOfferingJob.setChecked(true);
            else if (IN_AD_DETAILS.get("clad_job_type").equalsIgnoreCase(getString(R.string.seeking_job_guj)))
                rbSeekingJob.setChecked(true);


        } else if (IN_AD_DETAILS.get("cat_name").contains("Industrial Spare Parts")
                || IN_AD_DETAILS.get("cat_name").contains("Furniture")
                || IN_AD_DETAILS.get("cat_name").contains("Kids & Baby Products")
                || IN_AD_DETAILS.get("cat_name").contains("Fashion & Beauty")
                || IN_AD_DETAILS.get("cat_name").contains("Books, Sports & Hobbies")
                || IN_AD_DETAILS.get("cat_name").contains("Electronics & Computers")
                || IN_AD_DETAILS.get("cat_name").contains("Mobiles & Tablets")) {

            // The listed general categories share one layout: price plus condition.
            lnrPriceLayout.setVisibility(View.VISIBLE);
            lnrConditionLayout.setVisibility(View.VISIBLE);

            edtPrice.setText(IN_AD_DETAILS.get("clad_price"));
            imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
            lnrRemovePrice.setVisibility(View.VISIBLE);

            if (IN_AD_DETAILS.get("clad_condition").equalsIgnoreCase("1"))
                rbNewCondition.setChecked(true);
            else
                rbUsedCondition.setChecked(true);

        } else {
            // Any other category shows only the price.
            lnrPriceLayout.setVisibility(View.VISIBLE);
            edtPrice.setText(IN_AD_DETAILS.get("clad_price"));
            imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
            lnrRemovePrice.setVisibility(View.VISIBLE);
        }

        // City and locality from the ad are shown with the green location dots.
        edtLocation.setText(IN_AD_DETAILS.get("clad_city"));
        imgVerifyLocation.setBackgroundResource(R.drawable.post_location_green);
        lnrRemoveLocation.setVisibility(View.VISIBLE);

        edtLocality.setText(IN_AD_DETAILS.get("clad_locality"));
        imgVerifyLocality.setBackgroundResource(R.drawable.post_location_green);
        lnrRemoveLocality.setVisibility(View.VISIBLE);

        // The name field gets the first and last name joined by one space.
        edtName.setText(IN_AD_DETAILS.get("u_fname") + " " + IN_AD_DETAILS.get("u_lname"));

        imgVerifyName.setBackgroundResource(R.drawable.post_ok_dot);
        lnrRemoveName.setVisibility(View.VISIBLE);

        edtMobile.setText(IN_AD_DETAILS.get("u_mobile"));
        imgVerifyMobile.setBackgroundResource(R.drawable.post_ok_dot);
        lnrRemoveMobile.setVisibility(View.VISIBLE);

        // The submit button reads as an update button while editing.
        btnSubmitAd.setText(getString(R.string.update_ad));
    }

    /**
     * Fills the form from the saved draft JSON. Each field is set only when its key exists with
     * non-empty text, so keys blanked by the remove buttons leave their fields empty. An exception
     * ends the method after printing its trace, and fields filled before it stay filled.
     */
    private void restoreAdInfo() {
        try {
            Log.v("@@@@@@STORED AD DETAILS", SmartApplication.readSharedPreferences().getString("storedAdDetails", ""));

            if (!TextUtils.isEmpty(SmartApplication.readSharedPreferences().getString("storedAdDetails", ""))) {
                IN_STORED_AD_DETAILS = new JSONObject(SmartApplication.readSharedPreferences().getString("storedAdDetails", ""));

                if (IN_STORED_AD_DETAILS != null && IN_STORED_AD_DETAILS.length() > 0) {

                    // clad_image is either a JSON array or the empty string that storeAdInfo
                    // writes when there were no photos. The string test skips the empty string
                    // before getJSONArray is called.
                    if (IN_STORED_AD_DETAILS.has("clad_image") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_image"))) {
                        try {
                            JSONArray imageList = IN_STORED_AD_DETAILS.getJSONArray("clad_image");
                            if (imageList != null && imageList.length() > 0) {
                                // GBCaching turns the saved array back into photo maps. Each map
                                // keeps its saved ad_image_name, so preparePhotosGallery uploads
                                // again only the photos saved without one.
                                selectedImages = gbCaching.parseData(imageList);
                                lnrUploadPhoto.setVisibility(View.GONE);
                                lnrPhotosGallary.setVisibility(View.VISIBLE);
                                lnrAdPhotos.removeAllViews();
                                preparePhotosGallery();
                                txtUploadedphotos.setText("Added " + selectedImages.size() + " of 8 photos");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (IN_STORED_AD_DETAILS.has("clad_title") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_title"))) {
                        edtTitle.setText(IN_STORED_AD_DETAILS.getString("clad_title"));
                        imgVerifyTitle.setBackgroundResource(R.drawable.post_ok_dot);
                        lnrRemoveTitle.setVisibility(View.VISIBLE);
                    }

                    if (IN_STORED_AD_DETAILS.has("clad_description") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_description"))) {
                        edtDesc.setText(IN_STORED_AD_DETAILS.getString("clad_description"));
                        imgVerifyDesc.setBackgroundResource(R.drawable.post_ok_dot);
                        lnrRemoveDesc.setVisibility(View.VISIBLE);
                    }

                    // The supplier id and name are restored together. The id is used when sending,
                    // and the name is only shown.
                    if (IN_STORED_AD_DETAILS.has("clad_suppliers") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_suppliers"))) {
                        selected_supplierId = IN_STORED_AD_DETAILS.getString("clad_suppliers");
                        edtSupplier.setText(IN_STORED_AD_DETAILS.getString("clad_suppliers_name"));
                        imgVerifySupplier.setBackgroundResource(R.drawable.post_ok_dot);
                        imgVerifySupplier.setVisibility(View.VISIBLE);
                    }


                    if (IN_STORED_AD_DETAILS.has("clad_suppliers_price") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_suppliers_price"))) {
                        edtSupplierPrice.setText(IN_STORED_AD_DETAILS.getString("clad_suppliers_price"));
                        imgVerifySupplierPrice.setBackgroundResource(R.drawable.post_ok_dot);
                        imgVerifySupplierPrice.setVisibility(View.VISIBLE);
                    }

                    if (IN_STORED_AD_DETAILS.has("cat_name") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("cat_name"))) {
                        // clad_category is read only when cat_name is present. storeAdInfo always
                        // writes both keys together, so the id is there whenever the name is.
                        selected_categoryID = IN_STORED_AD_DETAILS.getString("clad_category");
                        edtCategory.setText(IN_STORED_AD_DETAILS.getString("cat_name"));
                        imgVerifyCategory.setBackgroundResource(R.drawable.post_ok_dot);
                        lnrRemoveCategory.setVisibility(View.VISIBLE);

                        // The same category rules as prepareAdInfo apply here, but each value is
                        // used only when present in the draft, and the category field stays
                        // editable.
                        if (IN_STORED_AD_DETAILS.getString("cat_name").contains("Vehicles")) {
                            if (IN_STORED_AD_DETAILS.getString("cat_name").contains("Spare Parts") || IN_STORED_AD_DETAILS.getString("cat_name").contains("Bicycles")) {
                                lnrPriceLayout.setVisibility(View.VISIBLE);
                                lnrConditionLayout.setVisibility(View.VISIBLE);

                                if (IN_STORED_AD_DETAILS.has("clad_price") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_price"))) {
                                    edtPrice.setText(IN_STORED_AD_DETAILS.getString("clad_price"));
                                    imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
                                    lnrRemovePrice.setVisibility(View.VISIBLE);
                                }

                                if (IN_STORED_AD_DETAILS.has("clad_condition")) {
                                    if (IN_STORED_AD_DETAILS.getString("clad_condition").equalsIgnoreCase("1"))
                                        rbNewCondition.setChecked(true);
                                    else
                                        rbUsedCondition.setChecked(true);
                                }
                            } else {
                                lnrPriceLayout.setVisibility(View.VISIBLE);
                                lnrModelLayout.setVisibility(View.VISIBLE);
                                lnrYearLayout.setVisibility(View.VISIBLE);
                                lnrFuelLayout.setVisibility(View.VISIBLE);
                                lnrKmLayout.setVisibility(View.VISIBLE);
                                lnrConditionLayout.setVisibility(View.VISIBLE);

                                if (IN_STORED_AD_DETAILS.has("clad_price") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_price"))) {
                                    edtPrice.setText(IN_STORED_AD_DETAILS.getString("clad_price"));
                                    imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
                                    lnrRemovePrice.setVisibility(View.VISIBLE);
                                }

                                if (IN_STORED_AD_DETAILS.has("clad_model") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_model"))) {
                                    edtModel.setText(IN_STORED_AD_DETAILS.getString("clad_model"));
                                    imgVerifyModel.setBackgroundResource(R.drawable.post_ok_dot);
                                    lnrRemoveModel.setVisibility(View.VISIBLE);
                                }

                                if (IN_STORED_AD_DETAILS.has("clad_model_year") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_model_year"))) {
                                    edtYear.setText(IN_STORED_AD_DETAILS.getString("clad_model_year"));
                                    imgVerifyYear.setBackgroundResource(R.drawable.post_ok_dot);
                                    lnrRemoveYear.setVisibility(View.VISIBLE);
                                }

                                if (IN_STORED_AD_DETAILS.has("clad_fuel") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_fuel"))) {
                                    edtFuel.setText(IN_STORED_AD_DETAILS.getString("clad_fuel"));
                                    imgVerifyFuel.setBackgroundResource(R.drawable.post_ok_dot);
                                    lnrRemoveFuel.setVisibility(View.VISIBLE);
                                }

                                if (IN_STORED_AD_DETAILS.has("clad_driven") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_driven"))) {
                                    edtKmDriven.setText(IN_STORED_AD_DETAILS.getString("clad_driven"));
                                    imgVerifyKm.setBackgroundResource(R.drawable.post_ok_dot);
                                    lnrRemoveKm.setVisibility(View.VISIBLE);
                                }

                                if (IN_STORED_AD_DETAILS.has("clad_condition")) {
                                    if (IN_STORED_AD_DETAILS.getString("clad_condition").equalsIgnoreCase("1"))
                                        rbNewCondition.setChecked(true);
                                    else
                                        rbUsedCondition.setChecked(true);
                                }
                            }
                        } else if (IN_STORED_AD_DETAILS.getString("cat_name").contains("Real Estate")) {

                            // A Real Estate draft gets its price back before the subtype decides
                            // which rows to show.
                            if (IN_STORED_AD_DETAILS.has("clad_price") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_price"))) {
                                edtPrice.setText(IN_STORED_AD_DETAILS.getString("clad_price"));
                                imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
                                lnrRemovePrice.setVisibility(View.VISIBLE);
                            }

                            if (IN_STORED_AD_DETAILS.getString("cat_name").contains("Houses")) {
                                lnrPriceLayout.setVisibility(View.VISIBLE);
                                lnrFurnishedLayout.setVisibility(View.VISIBLE);
                                lnrRoomsLayout.setVisibility(View.VISIBLE);
                                lnrSquareFeetLayout.setVisibility(View.VISIBLE);
                                lnrConditionLayout.setVisibility(View.VISIBLE);

                                if (IN_STORED_AD_DETAILS.has("clad_furnished") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_furnished"))) {
                                    edtFurnished.setText(IN_STORED_AD_DETAILS.getString("clad_furnished"));
                                    imgVerifyFurnished.setBackgroundResource(R.drawable.post_ok_dot);
                                    lnrRemoveFurnished.setVisibility(View.VISIBLE);
                                }

                                if (IN_STORED_AD_DETAILS.has("clad_rooms") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_rooms"))) {
                                    edtRooms.setText(IN_STORED_AD_DETAILS.getString("clad_rooms"));
                                    imgVerifyRooms.setBackgroundResource(R.drawable.post_ok_dot);
                                    lnrRemoveRooms.setVisibility(View.VISIBLE);
                                }

                                if (IN_STORED_AD_DETAILS.has("clad_sqft") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_sqft"))) {
                                    edtSquareFeet.setText(IN_STORED_AD_DETAILS.getString("clad_sqft"));
                                    imgVerifySquareFeet.setBackgroundResource(R.drawable.post_ok_dot);
                                    lnrRemoveSquareFeet.setVisibility(View.VISIBLE);
                                }

                                if (IN_STORED_AD_DETAILS.has("clad_condition")) {
                                    if (IN_STORED_AD_DETAILS.getString("clad_condition").equalsIgnoreCase("1"))
                                        rbNewCondition.setChecked(true);
                                    else
                                        rbUsedCondition.setChecked(true);
                                }
                            } else if (IN_STORED_AD_DETAILS.getString("cat_name").contains("PG & Roommates")) {
                                lnrPriceLayout.setVisibility(View.VISIBLE);
                            } else {
                                lnrPriceLayout.setVisibility(View.VISIBLE);
                                lnrConditionLayout.setVisibility(View.VISIBLE);

                                if (IN_STORED_AD_DETAILS.has("clad_condition")) {
                                    if (IN_STORED_AD_DETAILS.getString("clad_condition").equalsIgnoreCase("1"))
                                        rbNewCondition.setChecked(true);
                                    else
                                        rbUsedCondition.setChecked(true);
                                }
                            }
                        } else if (IN_STORED_AD_DETAILS.getString("cat_name").contains("Jobs")) {
                            lnrPriceLayout.setVisibility(View.VISIBLE);
                            lnrJobTypeLayout.setVisibility(View.VISIBLE);

                            edtPrice.setHint(getString(R.string.hint_salary_gujarati_submitadd));

                            if (IN_STORED_AD_DETAILS.has("clad_price") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_price"))) {
                                edtPrice.setText(IN_STORED_AD_DETAILS.getString("clad_price"));
                                imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
                                lnrRemovePrice.setVisibility(View.VISIBLE);
                            }

                            if (IN_STORED_AD_DETAILS.has("clad_job_type")) {
                                // The draft job type is compared with offering_job and
                                // seeking_job, the same strings that storeAdInfo writes.
                                if (IN_STORED_AD_DETAILS.getString("clad_job_type").equalsIgnoreCase(getString(R.string.offering_job)))
                                    rbOfferingJob.setChecked(true);
                                else if (IN_STORED_AD_DETAILS.getString("clad_job_type").equalsIgnoreCase(getString(R.string.seeking_job)))
                                    rbSeekingJob.setChecked(true);
                            }

                        } else if (IN_STORED_AD_DETAILS.getString("cat_name").contains("Industrial Spare Parts")
                                || IN_STORED_AD_DETAILS.getString("cat_name").contains("Furniture")
                                || IN_STORED_AD_DETAILS.getString("cat_name").contains("Kids & Baby Products")
                                || IN_STORED_AD_DETAILS.getString("cat_name").contains("Fashion & Beauty")
                                || IN_STORED_AD_DETAILS.getString("cat_name").contains("Books, Sports & Hobbies")
                                || IN_STORED_AD_DETAILS.getString("cat_name").contains("Electronics & Computers")
                                || IN_STORED_AD_DETAILS.getString("cat_name").contains("Mobiles & Tablets")) {

                            lnrPriceLayout.setVisibility(View.VISIBLE);
                            lnrConditionLayout.setVisibility(View.VISIBLE);

                            if (IN_STORED_AD_DETAILS.has("clad_price") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_price"))) {
                                edtPrice.setText(IN_STORED_AD_DETAILS.getString("clad_price"));
                                imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
                                lnrRemovePrice.setVisibility(View.VISIBLE);
                            }

                            if (IN_STORED_AD_DETAILS.has("clad_condition")) {
                                if (IN_STORED_AD_DETAILS.getString("clad_condition").equalsIgnoreCase("1"))
                                    rbNewCondition.setChecked(true);
                                else
                                    rbUsedCondition.setChecked(true);
                            }
                        } else {
                            lnrPriceLayout.setVisibility(View.VISIBLE);

                            if (IN_STORED_AD_DETAILS.has("clad_price") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_price"))) {
                                edtPrice.setText(IN_STORED_AD_DETAILS.getString("clad_price"));
                                imgVerifyPrice.setBackgroundResource(R.drawable.post_ok_dot);
                                lnrRemovePrice.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Without a saved city, the currentLocation preference fills the city field,
                    // and the green dot and remove button appear only when that value is not
                    // blank.
                    if (IN_STORED_AD_DETAILS.has("clad_city") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_city"))) {
                        edtLocation.setText(IN_STORED_AD_DETAILS.getString("clad_city"));
                        imgVerifyLocation.setBackgroundResource(R.drawable.post_location_green);
                        lnrRemoveLocation.setVisibility(View.VISIBLE);
                    } else {
                        edtLocation.setText(SmartApplication.readSharedPreferences().getString("currentLocation", ""));
                        if (edtLocation.getText().toString().trim().length() > 0) {
                            imgVerifyLocation.setBackgroundResource(R.drawable.post_location_green);
                            lnrRemoveLocation.setVisibility(View.VISIBLE);
                        }
                    }

                    if (IN_STORED_AD_DETAILS.has("clad_locality") && !TextUtils.isEmpty(IN_STORED_AD_DETAILS.getString("clad_locality"))) {
                        edtLocality.setText(IN_STORED_AD_DETAILS.getString("clad_locality"));
                        imgVerifyLocality.setBackgroundResource(R.drawable.post_location_green);
                        lnrRemoveLocality.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // When the stored draft text is empty, only the city is prefilled, from
                // currentLocation.
                edtLocation.setText(SmartApplication.readSharedPreferences().getString("currentLocation", ""));
                if (edtLocation.getText().toString().trim().length() > 0) {
                    imgVerifyLocation.setBackgroundResource(R.drawable.post_location_green);
                    lnrRemoveLocation.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a new ad with every field. Values of hidden rows are sent too, and updateView empties
     * those rows when the category changes.
     */
    private void submitFreeAd() {
        showLoadingDialog();

        // Sends the visible text of the chosen job button. When neither button is checked, the
        // seeking text is sent.
        String selected_job_type = rbOfferingJob.isChecked() ? rbOfferingJob.getText().toString() : rbSeekingJob.getText().toString();


        gbDataProvider.submitFreeAd(SmartApplication.readSharedPreferences().getString("userID", ""),
                edtTitle.getText().toString().trim(),
                edtDesc.getText().toString().trim(),
                selected_categoryID,
                edtPrice.getText().toString().trim(),
                edtModel.getText().toString().trim(),
                edtYear.getText().toString().trim(),
                edtFuel.getText().toString().trim(),
                edtKmDriven.getText().toString().trim(),
                edtFurnished.getText().toString(),
                edtRooms.getText().toString(),
                edtSquareFeet.getText().toString(),
                selected_job_type,
                edtLocation.getText().toString().trim(),
                edtLocality.getText().toString().trim(),
                edtName.getText().toString().trim(),
                edtMobile.getText().toString().trim(),
                rbNewCondition.isChecked() ? "1" : "0",
                uploadAdImages,
                latitude,
                longitude, selected_supplierId, edtSupplierPrice.getText().toString().trim(), new WebCallListener() {
                    @Override
                    public void onCallComplete(int responseCode, String statusMessage, ArrayList<HashMap<String, String>> listPosts, Object responseOBJ) {
                        hideLoadingDialog();

                        if (responseCode == 200) {
                            // Success deletes the draft before anything else, so the draft is gone
                            // even if the response cannot be parsed afterwards.
                            SmartApplication.writeSharedPreferences("storedAdDetails", null);
                            try {
                                JSONObject response = ((JSONObject) responseOBJ).getJSONObject("data");

                                // A non-empty confirmcode in data means the ad still needs
                                // confirming. In that case the whole data object goes to
                                // GBSubmitFreeAdConfirm as JSON text, and this screen stays open
                                // underneath.
                                if (response.has("confirmcode") && !TextUtils.isEmpty(response.getString("confirmcode"))) {
                                    Intent free_ad_confirm = new Intent(GBSubmitFreeAdActivity.this, GBSubmitFreeAdConfirm.class);
                                    free_ad_confirm.putExtra("IN_AD_DATA", response.toString());
                                    startActivity(free_ad_confirm);
                                } else {
                                    // Otherwise each photo's ad_main_image is handed to
                                    // ImageSaveTask. An OK dialog then opens the user's ads with
                                    // IN_SELECTION 1 and closes this screen.
                                    if (selectedImages != null && selectedImages.size() > 0) {
                                        for (int i = 0; i < selectedImages.size(); i++) {
                                            new ImageSaveTask(GBSubmitFreeAdActivity.this).execute(selectedImages.get(i).get("ad_main_image"));
                                        }
                                    }
                                    SmartUtils.getOKDialog(GBSubmitFreeAdActivity.this, getString(R.string.ad_submitted_successfully), getString(R.string.caption_ok), false, new AlertNeutral() {
                                        @Override
                                        public void NeutralMathod(DialogInterface dialog, int id) {
                                            Intent myAdsIntend = new Intent(GBSubmitFreeAdActivity.this, GBMyAdsActivity.class);
                                            myAdsIntend.putExtra("IN_SELECTION", 1);
                                            startActivity(myAdsIntend);
                                            supportFinishAfterTransition();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-200 answer keeps the form as it is and shows the server
                            // message.
                            SmartUtils.showSnackBar(GBSubmitFreeAdActivity.this, statusMessage, Snackbar.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onProgressUpdate(int progress) {

                    }
                });

    }

    /**
     * Sends the edited ad by its clad_id with the same field order as submitFreeAd, but without
     * latitude and longitude.
     */
    private void updateAd() {
        showLoadingDialog();

        String selected_job_type = rbOfferingJob.isChecked() ? rbOfferingJob.getText().toString() : rbSeekingJob.getText().toString();

        gbDataProvider.updateAd(SmartApplication.readSharedPreferences().getString("userID", ""),
                IN_AD_DETAILS.get("clad_id"),
                edtTitle.getText().toString().trim(),
                edtDesc.getText().toString().trim(),
                selected_categoryID,
                edtPrice.getText().toString().trim(),
                edtModel.getText().toString().trim(),
                edtYear.getText().toString().trim(),
                edtFuel.getText().toString().trim(),
                edtKmDriven.getText().toString().trim(),
                edtFurnished.getText().toString(),
                edtRooms.getText().toString(),
                edtSquareFeet.getText().toString(),
                selected_job_type,
                edtLocation.getText().toString().trim(),
                edtLocality.getText().toString().trim(),
                edtName.getText().toString().trim(),
                edtMobile.getText().toString().trim(),
                rbNewCondition.isChecked() ? "1" : "0",
                uploadAdImages, selected_supplierId, edtSupplierPrice.getText().toString().trim(), new WebCallListener() {
                    @Override
                    public void onCallComplete(int responseCode, String statusMessage, ArrayList<HashMap<String, String>> listPosts, Object responseOBJ) {
                        hideLoadingDialog();

                        if (responseCode == 200) {
                            SmartUtils.getOKDialog(GBSubmitFreeAdActivity.this, getString(R.string.ad_updated_successfully), getString(R.string.caption_ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int id) {
                                    // RESULT_OK tells the screen that started this one that the ad
                                    // was changed.
                                    setResult(RESULT_OK);
                                    supportFinishAfterTransition();
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgressUpdate(int progress) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_CANCELED is treated as a filled answer, and its extras are
        // read directly.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == PICK_PHOTOS) {
                // The list from the picker replaces the current list entirely. An empty or missing
                // list removes the tiles and brings back the upload prompt.
                selectedImages = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("data");

                if (selectedImages != null && selectedImages.size() > 0) {
                    txtUploadedphotos.setText("Added " + selectedImages.size() + " of 8 photos");

                    lnrUploadPhoto.setVisibility(View.GONE);
                    lnrPhotosGallary.setVisibility(View.VISIBLE);
                    lnrAdPhotos.removeAllViews();
                    // The gallery is rebuilt from scratch. preparePhotosGallery starts uploads for
                    // any photo that still has no server name.
                    preparePhotosGallery();
                } else {
                    lnrAdPhotos.removeAllViews();
                    lnrPhotosGallary.setVisibility(View.GONE);
                    lnrUploadPhoto.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == VIEW_PHOTOS) {
                // The photo viewer hands back its edited list, which is handled exactly like a
                // picker result.
                selectedImages = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("data");

                if (selectedImages != null && selectedImages.size() > 0) {
                    txtUploadedphotos.setText("Added " + selectedImages.size() + " of 8 photos");

                    lnrUploadPhoto.setVisibility(View.GONE);
                    lnrPhotosGallary.setVisibility(View.VISIBLE);
                    lnrAdPhotos.removeAllViews();
                    preparePhotosGallery();
                } else {
                    lnrAdPhotos.removeAllViews();
                    lnrPhotosGallary.setVisibility(View.GONE);
                    lnrUploadPhoto.setVisibility(View.VISIBLE);
                }
                SmartUtils.setIsReloadRequired(false);
            } else if (requestCode == SELECT_CATEGORY) {
                // A new category sets its name and id, clears the description and category errors,
                // and shows the remove button.
                imgVerifyCategory.setBackgroundResource(R.drawable.post_ok_dot);
                Log.v("@@@@SELECTED CATEGORY", data.getStringExtra("selected_category"));

                edtCategory.setText(data.getStringExtra("selected_category"));

                descLayout.setError(null);
                selected_categoryID = data.getStringExtra("selected_categoryID");

                categoryLayout.setError(null);
                lnrRemoveCategory.setVisibility(View.VISIBLE);

                // Each branch first calls updateView, which hides every category row and clears
                // its values, then shows the rows for this category and sets the price hint. Order
                // matters: Vehicles is tested before the general list, so a name containing both
                // Vehicles and Spare Parts stays in the vehicle branch.
                if (data.getStringExtra("selected_category").contains("Vehicles")) {
                    updateView();
                    edtPrice.setHint(getString(R.string.hint_price_gujarati_submitadd));
                    if (data.getStringExtra("selected_category").contains("Spare Parts") || data.getStringExtra("selected_category").contains("Bicycles")) {
                        lnrPriceLayout.setVisibility(View.VISIBLE);
                        lnrConditionLayout.setVisibility(View.VISIBLE);
                    } else {
                        lnrPriceLayout.setVisibility(View.VISIBLE);
                        lnrModelLayout.setVisibility(View.VISIBLE);
                        lnrYearLayout.setVisibility(View.VISIBLE);
                        lnrFuelLayout.setVisibility(View.VISIBLE);
                        lnrKmLayout.setVisibility(View.VISIBLE);
                        lnrConditionLayout.setVisibility(View.VISIBLE);
                    }
                } else if (data.getStringExtra("selected_category").contains("Real Estate")) {
                    updateView();
                    edtPrice.setHint(getString(R.string.hint_price_gujarati_submitadd));
                    if (data.getStringExtra("selected_category").contains("Houses")) {
                        lnrPriceLayout.setVisibility(View.VISIBLE);
                        lnrFurnishedLayout.setVisibility(View.VISIBLE);
                        lnrRoomsLayout.setVisibility(View.VISIBLE);
                        lnrSquareFeetLayout.setVisibility(View.VISIBLE);
                        lnrConditionLayout.setVisibility(View.VISIBLE);
                    } else if (data.getStringExtra("selected_category").contains("PG & Roommates")) {
                        lnrPriceLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Other Real Estate categories show price, square feet and condition.
                        // prepareAdInfo shows only price and condition for these.
                        lnrPriceLayout.setVisibility(View.VISIBLE);
                        lnrSquareFeetLayout.setVisibility(View.VISIBLE);
                        lnrConditionLayout.setVisibility(View.VISIBLE);
                    }
                } else if (data.getStringExtra("selected_category").contains("Jobs")) {
                    updateView();
                    // Jobs reuse the price field, with a salary hint and the job type row.
                    edtPrice.setHint(getString(R.string.hint_salary_gujarati_submitadd));
                    lnrPriceLayout.setVisibility(View.VISIBLE);
                    lnrJobTypeLayout.setVisibility(View.VISIBLE);
                } else if (data.getStringExtra("selected_category").contains("Industrial Spare Parts") || data.getStringExtra("selected_category").contains("Furniture")
                        || data.getStringExtra("selected_category").contains("Kids & Baby Products")
                        || data.getStringExtra("selected_category").contains("Fashion & Beauty")
                        || data.getStringExtra("selected_category").contains("Books, Sports & Hobbies")
                        || data.getStringExtra("selected_category").contains("Electronics & Computers")
                        || data.getStringExtra("selected_category").contains("Mobiles & Tablets")) {
                    updateView();
                    edtPrice.setHint(getString(R.string.hint_price_gujarati_submitadd));
                    lnrPriceLayout.setVisibility(View.VISIBLE);
                    lnrConditionLayout.setVisibility(View.VISIBLE);
                } else {
                    updateView();
                    edtPrice.setHint(getString(R.string.hint_price_gujarati_submitadd));
                    lnrPriceLayout.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == SELECT_LOCATION) {
                imgVerifyLocation.setBackgroundResource(R.drawable.post_location_green);
                // The city from the LOCATION extra clears the field error.
                edtLocation.setText(data.getStringExtra("LOCATION"));
                locationLayout.setError(null);
                lnrRemoveLocation.setVisibility(View.VISIBLE);
            } else if (requestCode == SELECT_LOCALITY) {
                imgVerifyLocality.setBackgroundResource(R.drawable.post_location_green);
                // The locality from the ADDRESS extra replaces any earlier value, including one
                // copied from Locality.
                edtLocality.setText(data.getStringExtra("ADDRESS"));
                lnrRemoveLocality.setVisibility(View.VISIBLE);
                localityLayout.setError(null);
            } else if (requestCode == SELECT_SUPPLIERS) {
                Log.v("@@@@SELECTED SUPPLIER", data.getStringExtra("selected_supplier"));
                // The supplier name is shown, and its id is kept for sending.
                edtSupplier.setText(data.getStringExtra("selected_supplier"));
                selected_supplierId = data.getStringExtra("selected_supplierId");
                imgVerifySupplier.setBackgroundResource(R.drawable.post_ok_dot);
                lnrRemoveSupplier.setVisibility(View.VISIBLE);
                SupplierLayout.setError(null);
            }
        }
    }

    /**
     * Resets every category row to hidden and empty, so values typed for an earlier category are
     * not sent with a new one. Clearing the text also fires the watchers where fields have them,
     * which turns those dots gray and hides their remove buttons; fuel and furnished have no
     * watcher.
     */
    private void updateView() {
        lnrPriceLayout.setVisibility(View.GONE);
        lnrModelLayout.setVisibility(View.GONE);
        lnrYearLayout.setVisibility(View.GONE);
        lnrFuelLayout.setVisibility(View.GONE);
        lnrKmLayout.setVisibility(View.GONE);
        lnrFurnishedLayout.setVisibility(View.GONE);
        lnrRoomsLayout.setVisibility(View.GONE);
        lnrSquareFeetLayout.setVisibility(View.GONE);
        lnrConditionLayout.setVisibility(View.GONE);
        lnrJobTypeLayout.setVisibility(View.GONE);

        edtPrice.setText(null);
        edtModel.setText(null);
        edtYear.setText(null);
        edtFuel.setText(null);
        edtKmDriven.setText(null);
        edtFurnished.setText(null);
        edtRooms.setText(null);
        edtSquareFeet.setText(null);
    }

    /**
     * Inflates one tile per photo into lnrAdPhotos and handles each photo in one of three ways.
     * Server URLs are shown directly, photos without a server name are uploaded now, and the rest
     * are shown from the local file.
     */
    private void preparePhotosGallery() {
        for (int i = 0; selectedImages != null && i < selectedImages.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View inflatedLayout = inflater.inflate(R.layout.gb_gallary_item, null);
            // The tile root and its image both get the list index i as their id. The failure path
            // below looks the tile up by that id.
            inflatedLayout.setId(i);
            inflatedLayout.setTag(i);

            final HashMap<String, String> gbData = selectedImages.get(i);
            final ProgressBar progressBar = inflatedLayout.findViewById(R.id.progressBar);

            final ImageView imgProduct = inflatedLayout.findViewById(R.id.imgProduct);
            imgProduct.setId(i);
            // The photo map is stored on the image as its tag. It is used to remove the photo when
            // its upload fails and to find the photo's position on click.
            imgProduct.setTag(gbData);

            // Server images in edit mode carry a URL and are shown from it, never uploaded
            // again.
            if (URLUtil.isNetworkUrl(gbData.get("ad_main_image"))) {
                imageLoader.displayImage(gbData.get("ad_main_image"), imgProduct, imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else if (TextUtils.isEmpty(gbData.get("ad_image_name"))) {
                // The spinner stays visible until the upload callback hides it, for success and
                // for failure alike.
                progressBar.setVisibility(View.VISIBLE);

                String angle = null;
                // An optional angle, in degrees, rotates the preview and is sent along with the
                // upload. For example, 90 shows the photo turned a quarter turn.
                if (gbData.containsKey("angle")) {
                    angle = gbData.get("angle");
                    imgProduct.setRotation(Integer.parseInt(angle));
                }

                gbDataProvider.uploadImage(gbData.get("ad_main_image"), angle, new WebCallListener() {
                    @Override
                    public void onCallComplete(int responseCode, String statusMessage, ArrayList<HashMap<String, String>> listPosts, Object responseOBJ) {
                        if (responseCode == 200) {
                            try {
                                JSONObject response = ((JSONObject) responseOBJ).getJSONObject("data");
                                // The map is the same object held in selectedImages, so the server
                                // name and isUploaded 1 land in the list that processSubmitAd
                                // checks.
                                gbData.put("ad_image_name", response.getString("image_name"));
                                gbData.put("isUploaded", "1");

                                imageLoader.displayImage(getImageFile(gbData.get("ad_main_image")), imgProduct, imageOptions);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            SmartUtils.showShortToast(GBSubmitFreeAdActivity.this, getString(R.string.image_upload_error));
                            // On failure the tile is removed and the photo is dropped from the
                            // list. Searching lnrAdPhotos by id reaches the tile root before its
                            // image, so the whole tile goes. For example, a failure on photo 2 of
                            // 3 leaves two tiles and the text Added 2 of 8 photos.
                            int viewID = imgProduct.getId();
                            HashMap<String, String> currentItem = (HashMap<String, String>) imgProduct.getTag();

                            View currentView;

                            currentView = lnrAdPhotos.findViewById(viewID);

                            if (currentView != null) lnrAdPhotos.removeView(currentView);
                            selectedImages.remove(currentItem);
                            txtUploadedphotos.setText("Added " + selectedImages.size() + " of 8 photos");

                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgressUpdate(int progress) {

                    }
                });
            } else {
                // Photos that already have a server name are shown from their local file without
                // another upload.
                imageLoader.displayImage(getImageFile(gbData.get("ad_main_image")), imgProduct, imageOptions);
            }

            imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GBSubmitFreeAdActivity.this, GBSubmitAdPhotosActivity.class);

                    if (getIntent().getBooleanExtra("IN_EDIT_MODE", false) && IN_AD_DETAILS != null)
                        intent.putExtra("IN_ADID", IN_AD_DETAILS.get("clad_id"));

                    // The photo's place now, since a failed upload before it shifts the list.
                    intent.putExtra("position", selectedImages.indexOf(view.getTag()));
                    // The viewer gets the whole list and returns its edited version under
                    // VIEW_PHOTOS.
                    intent.putExtra("selectedImages", selectedImages);
                    startActivityForResult(intent, VIEW_PHOTOS);
                }
            });

            lnrAdPhotos.addView(inflatedLayout);
        }
    }

    private String getImageFile(String imageName) {
        return "file://" + new File(imageName).getAbsolutePath();
    }

    private void ShowFuelDialog() {
        final List fuelTypes = Arrays.asList(getResources().getStringArray(R.array.submit_add_fuel_types));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(getResources().getStringArray(R.array.submit_add_fuel_types), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int select) {

                // Index 0 of submit_add_fuel_types means no choice: picking it clears the field
                // and gives the gray dot. Any other index puts that entry's text in the field.
                if (select > 0) {
                    imgVerifyFuel.setBackgroundResource(R.drawable.post_ok_dot);
                    edtFuel.setText((String) fuelTypes.get(select));
                    lnrRemoveFuel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifyFuel.setBackgroundResource(R.drawable.post_gray_dot);
                    edtFuel.setText(null);
                    lnrRemoveFuel.setVisibility(View.GONE);
                }

            }
        });

        builder.show();
    }

    private void ShowFurnishedDialog() {
        final List furnished_type = Arrays.asList(getResources().getStringArray(R.array.furnished_type));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.hint_furnished).setItems(getResources().getStringArray(R.array.furnished_type), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int select) {
                // Every entry of furnished_type, including the first, is stored as the chosen text
                // with the ok dot.
                imgVerifyFurnished.setBackgroundResource(R.drawable.post_ok_dot);
                edtFurnished.setText((String) furnished_type.get(select));
                lnrRemoveFurnished.setVisibility(View.VISIBLE);
            }
        });
        builder.show();
    }

    public boolean CheckPermissionForWriteStorage() {
        // On Android 6.0 and later, if any of read storage, write storage or camera is missing,
        // all three are requested and false is returned so the caller waits for the answer.
        // Earlier versions grant permissions at install time, so they always get true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // Only the first result, for READ_EXTERNAL_STORAGE, decides whether the picker
                // opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(GBSubmitFreeAdActivity.this, GBSubmitPhotosGallaryActivity.class);
                    i.putExtra("selectedImages", selectedImages);
                    startActivityForResult(i, PICK_PHOTOS);
                }
                break;
        }
    }

    private void storeAdInfo() {
        try {
            // Saves a new ad's form as JSON text under storedAdDetails. Nothing is saved in edit
            // mode. A form with an empty title, description and category deletes any saved draft
            // instead.
            if (!getIntent().getBooleanExtra("IN_EDIT_MODE", false)) {
                if (TextUtils.isEmpty(edtTitle.getText().toString()) && TextUtils.isEmpty(edtDesc.getText().toString()) && TextUtils.isEmpty(edtCategory.getText().toString())) {
                    SmartApplication.writeSharedPreferences("storedAdDetails", null);
                } else {
                    IN_STORED_AD_DETAILS.put("clad_title", edtTitle.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_description", edtDesc.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("cat_name", edtCategory.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_category", selected_categoryID);
                    IN_STORED_AD_DETAILS.put("clad_price", edtPrice.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_suppliers", selected_supplierId);
                    IN_STORED_AD_DETAILS.put("clad_suppliers_name", edtSupplier.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_suppliers_price", edtSupplierPrice.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_model", edtModel.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_model_year", edtYear.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_driven", edtKmDriven.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_fuel", edtFuel.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_furnished", edtFurnished.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_rooms", edtRooms.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_sqft", edtSquareFeet.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_condition", rbNewCondition.isChecked() ? "1" : "0");
                    // The job type is saved as offering unless seeking is checked.
                    IN_STORED_AD_DETAILS.put("clad_job_type", rbSeekingJob.isChecked() ? getString(R.string.seeking_job) : getString(R.string.offering_job));
                    IN_STORED_AD_DETAILS.put("clad_city", edtLocation.getText().toString().trim());
                    IN_STORED_AD_DETAILS.put("clad_locality", edtLocality.getText().toString().trim());

                    // Photos are saved with their server name and upload state, so a restored
                    // draft need not upload finished photos again. With no photos, the key gets an
                    // empty string, which restoreAdInfo skips.
                    if (selectedImages != null && selectedImages.size() > 0) {
                        JSONArray imageList = new JSONArray();
                        for (int i = 0; i < selectedImages.size(); i++) {
                            JSONObject imageInfo = new JSONObject();
                            imageInfo.put("ad_main_image", selectedImages.get(i).get("ad_main_image"));
                            imageInfo.put("ad_image_name", selectedImages.get(i).get("ad_image_name"));
                            imageInfo.put("isMain", selectedImages.get(i).get("isMain"));
                            imageInfo.put("isUploaded", selectedImages.get(i).get("isUploaded"));
                            imageList.put(imageInfo);
                        }
                        IN_STORED_AD_DETAILS.put("clad_image", imageList);
                    } else
                        IN_STORED_AD_DETAILS.put("clad_image", "");

                    Log.v("@@@@@DATATATAT", IN_STORED_AD_DETAILS.toString());

                    if (IN_STORED_AD_DETAILS != null && IN_STORED_AD_DETAILS.length() > 0)
                        SmartApplication.writeSharedPreferences("storedAdDetails", IN_STORED_AD_DETAILS.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle toggle) {
        super.manageAppBar(actionBar, toolbar, toggle);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The title shows edit or submit, using the same edit-mode test as the rest of the screen.
        if (getIntent().getBooleanExtra("IN_EDIT_MODE", false) && IN_AD_DETAILS != null)
            toolbar.setTitle(getString(R.string.edit_ad));
        else
            toolbar.setTitle(getString(R.string.submit_free_ad));

        toolbar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the toolbar saves the draft first, the same way the back button
                // does.
                storeAdInfo();
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The draft is saved before the screen closes.
        storeAdInfo();
        super.onBackPressed();
    }

    @Override
    public void onReceived(Location location) {
        // Keeps the newest position, which submitFreeAd sends with a new ad.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    private void getSuppliers() {
        // Finds the supplier of the ad being edited in the server list by comparing supplier_id
        // with each row's id. The first match fills the supplier field and keeps the id.
        gbDataProvider.getSuppliers(new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String statusMessage, ArrayList<HashMap<String, String>> listposts, Object responseOBJ) {

                if (responseCode == 200) {
                    if(listposts != null){
                        suppliersData = listposts;
                        if(suppliersData != null && IN_AD_DETAILS.get("supplier_id") != null){
                            for (HashMap<String, String> hashMap : suppliersData){
                                if(IN_AD_DETAILS.containsKey("supplier_id")){
                                    if(IN_AD_DETAILS.get("supplier_id").equals(hashMap.get("id"))){
                                        edtSupplier.setText(hashMap.get("supplier_name"));
                                        imgVerifySupplier.setBackgroundResource(R.drawable.post_ok_dot);
                                        lnrRemoveSupplier.setVisibility(View.VISIBLE);
                                        SupplierLayout.setError(null);
                                        selected_supplierId = IN_AD_DETAILS.get("supplier_id");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgressUpdate(int progress) {

            }
        });
    }

    private void getUserDetails(){
        // Refreshes the allow_fill_suppllier_info flag from the server. A value of 1 shows the
        // supplier card; anything else, or a missing key read as 0, hides it. The value is cached
        // in preferences for the next initComponents.
        gbDataProvider.getUserDetails(SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String statusMessage, ArrayList<HashMap<String, String>> listPosts, Object responseOBJ) {

                if (responseCode == 200) {
                    try {

                        JSONObject response = ((JSONObject) responseOBJ).getJSONObject("data");
                        if ("1".equals(response.optString("allow_fill_suppllier_info", "0"))) {
                            cardViewSupplierLayout.setVisibility(View.VISIBLE);
                        } else {
                            cardViewSupplierLayout.setVisibility(View.GONE);
                        }
                        SmartApplication.writeSharedPreferences("allow_fill_suppllier_info", response.optString("allow_fill_suppllier_info", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onProgressUpdate(int progress) {

            }
        });
    }

    @Override
    public int getLayoutID() {
        // The layout this screen uses, holding the views looked up in initComponents.
        return R.layout.gb_submit_free_ad;
    }

    @Override
    public int getDrawerLayoutID() {
        return 0;
    }
}
