/*
 * Shows one classified ad from a string map passed in the fragment arguments, and wires every
 * action that a viewer or the ad's owner can take on it. initComponents reads the arguments and
 * binds the views, prepareViews fills them and picks which panels show, and setActionListeners
 * attaches the click handlers; they must run in that order, since each uses fields set by the one
 * before. IN_PRODUCT_DATA is the state shared by all of them, and IN_PRODUCT_IMAGES, parsed from
 * its clad_image entry, feeds the inner image pager. Server calls go through GBDataProvider with
 * WebCallListener callbacks, and the tracking helpers throttle themselves through one
 * shared-preferences timestamp per ad.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.fensazo.R;
import com.fensazo.customviews.CirclePageIndicator;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartFragment;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertMagnatic;
import com.fensazo.weservice.WebCallListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBProductDetailFragment extends SmartFragment {
    /**
     * Ad fields keyed by server names such as clad_id, clad_title and u_mobile. getArgumentsInfo
     * sets it to an empty map when the argument is missing, so a lookup returns null instead of
     * failing on the map itself.
     */
    private HashMap<String, String> IN_PRODUCT_DATA;
    /**
     * Mirrors the last value passed to setMenuVisibility. It decides whether prepareViews or
     * setMenuVisibility sends the view-count update.
     */
    private boolean isFragmentVisible = false;
    /**
     * Parsed in prepareViews; the pager adapter reads its length and entries. Each entry is an
     * object with ad_thumb_image and ad_main_image URLs.
     */
    private JSONArray IN_PRODUCT_IMAGES;

    /**
     * Request code for the edit screen. onActivityResult here acts only on codes 3 and 4, so a
     * result for this code is left to the superclass call.
     */
    public static final int EDIT_AD = 888;

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private SmartTextView txtProductName, txtAdViews, txtProductLocationTime,
            txtProductSupplierPrice, txtProductDesc, txtSellerName,
            txtSellerStatus, btnViewMoreAds, txtModel, txtYear, txtKmDriven, txtFuel, txtJobType, txtFurnished, txtRooms, txtSquareFeet, txtAdID;
    private ImageView imgSeller, imgChatIcon;
    private SmartTextView txtProductPrice, btnLocationOnMap, btnReport;
    private CardView btnCallToSeller, btnChatWithSeller, btnMakeOffer, btnBuyNow, btnEditAd, btnInActivate, btnRemoveAd;
    private LinearLayout lnrModelLayout, lnrYearLayout, lnrKmDrivenLayout, lnrFuelLayout, lnrJobTypeLayout, lnrFurnishedLayout, lnrRoomsLayout, lnrSquareFeetLayout, lnrContactOptions, lnrMyAdsOptions;
    private ProductImagesSliderPageAdapter productImagesSliderPageAdapter;

    private ImageLoader imageLoader;
    private GBDataProvider gbDataProvider;

    @Override
    public int setLayoutId() {
        return R.layout.gb_product_detail_fragment;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    @Override
    public void initComponents(View contentView) {
        // Must come first, because prepareViews and every listener read IN_PRODUCT_DATA.
        getArgumentsInfo();

        imageLoader = ImageLoader.getInstance();
        gbDataProvider = new GBDataProvider(getActivity());
        viewPager = (ViewPager) contentView.findViewById(R.id.productImagesViewPager);
        indicator = (CirclePageIndicator) contentView.findViewById(R.id.pageIndicator);
        // The adapter is created before IN_PRODUCT_IMAGES exists. That works because getCount is
        // first needed when prepareViews attaches the adapter, and by then the array has been
        // parsed.
        productImagesSliderPageAdapter = new ProductImagesSliderPageAdapter(getActivity());
        txtProductName = (SmartTextView) contentView.findViewById(R.id.txtProductName);
        txtProductPrice = (SmartTextView) contentView.findViewById(R.id.txtProductPrice);
        txtProductLocationTime = (SmartTextView) contentView.findViewById(R.id.txtProductLocationTime);
        txtProductSupplierPrice = (SmartTextView) contentView.findViewById(R.id.txtProductSupplierPrice);
        txtProductDesc = (SmartTextView) contentView.findViewById(R.id.txtProductDesc);
        txtSellerName = (SmartTextView) contentView.findViewById(R.id.txtSellerName);
        imgSeller = (ImageView) contentView.findViewById(R.id.imgSeller);
        btnLocationOnMap = (SmartTextView) contentView.findViewById(R.id.btnLocationOnMap);
        btnReport = (SmartTextView) contentView.findViewById(R.id.btnReport);
        txtSellerStatus = (SmartTextView) contentView.findViewById(R.id.txtSellerStatus);
        btnViewMoreAds = (SmartTextView) contentView.findViewById(R.id.btnViewMoreAds);
        lnrModelLayout = (LinearLayout) contentView.findViewById(R.id.lnrModelLayout);
        lnrYearLayout = (LinearLayout) contentView.findViewById(R.id.lnrYearLayout);
        lnrKmDrivenLayout = (LinearLayout) contentView.findViewById(R.id.lnrKmDrivenLayout);
        lnrFuelLayout = (LinearLayout) contentView.findViewById(R.id.lnrFuelLayout);
        lnrJobTypeLayout = (LinearLayout) contentView.findViewById(R.id.lnrJobTypeLayout);
        lnrFurnishedLayout = (LinearLayout) contentView.findViewById(R.id.lnrFurnishedLayout);
        txtFurnished = (SmartTextView) contentView.findViewById(R.id.txtFurnished);
        lnrRoomsLayout = (LinearLayout) contentView.findViewById(R.id.lnrRoomsLayout);
        txtRooms = (SmartTextView) contentView.findViewById(R.id.txtRooms);
        lnrSquareFeetLayout = (LinearLayout) contentView.findViewById(R.id.lnrSquareFeetLayout);
        txtSquareFeet = (SmartTextView) contentView.findViewById(R.id.txtSquareFeet);
        txtModel = (SmartTextView) contentView.findViewById(R.id.txtModel);
        txtYear = (SmartTextView) contentView.findViewById(R.id.txtYear);
        txtKmDriven = (SmartTextView) contentView.findViewById(R.id.txtKmDriven);
        txtFuel = (SmartTextView) contentView.findViewById(R.id.txtFuel);
        txtJobType = (SmartTextView) contentView.findViewById(R.id.txtJobType);
        txtAdViews = (SmartTextView) contentView.findViewById(R.id.txtAdViews);
        txtAdID = (SmartTextView) contentView.findViewById(R.id.txtAdID);

        lnrContactOptions = (LinearLayout) contentView.findViewById(R.id.lnrContactOptions);
        btnCallToSeller = (CardView) contentView.findViewById(R.id.btnCallToSeller);
        btnChatWithSeller = (CardView) contentView.findViewById(R.id.btnChatWithSeller);
        btnMakeOffer = (CardView) contentView.findViewById(R.id.btnMakeOffer);
        btnBuyNow = (CardView) contentView.findViewById(R.id.btnBuyNow);
        // Hidden at bind time; every later visibility change to Buy Now in this class also sets
        // GONE.
        btnBuyNow.setVisibility(View.GONE);
        lnrMyAdsOptions = (LinearLayout) contentView.findViewById(R.id.lnrMyAdsOptions);
        btnEditAd = (CardView) contentView.findViewById(R.id.btnEditAd);
        btnInActivate = (CardView) contentView.findViewById(R.id.btnInActivate);
        btnRemoveAd = (CardView) contentView.findViewById(R.id.btnRemoveAd);
        imgChatIcon = (ImageView) contentView.findViewById(R.id.imgChatIcon);
    }

    @Override
    public void prepareViews(View contentView) {
        /** Setting Product Images **/
        try {
            // If clad_image is missing or not a JSON array, the constructor throws and the rest of
            // this try block is skipped. The adapter is then never attached, so getCount is never
            // called on a null array.
            IN_PRODUCT_IMAGES = new JSONArray(IN_PRODUCT_DATA.get("clad_image"));
            // An empty image list gets one entry whose thumb and main image both point at a fixed
            // URL. The pager then has one page and the indicator shows one dot instead of none.
            if (IN_PRODUCT_IMAGES != null && IN_PRODUCT_IMAGES.length() <= 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ad_thumb_image", "https://image.ibb.co/gb6P6K/no_image_available.png");
                jsonObject.put("ad_main_image", "https://image.ibb.co/gb6P6K/no_image_available.png");
                IN_PRODUCT_IMAGES.put(jsonObject);
            }

            viewPager.setAdapter(productImagesSliderPageAdapter);
            viewPager.setCurrentItem(0);
            indicator.setPageColor(Color.TRANSPARENT);
            indicator.setStrokeColor(getResources().getColor(R.color.themeGreen));
            // Stroke width and radius go through the host activity's convertSizeToDeviceDependent.
            // This cast, like the others in this class, needs the host activity to be a
            // GBMasterActivity.
            indicator.setStrokeWidth(((GBMasterActivity) getActivity()).convertSizeToDeviceDependent(1));
            indicator.setRadius(((GBMasterActivity) getActivity()).convertSizeToDeviceDependent(5));
            indicator.setFillColor(getResources().getColor(R.color.themeGreen));
            indicator.setViewPager(viewPager, 0);
            indicator.setSnap(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays 0 when supplier_id is missing or not numeric, because the catch only logs. That
        // sends the ad down the Make Offer branch below.
        int supplier_id = 0;
        try {
            supplier_id = Integer.parseInt(IN_PRODUCT_DATA.get("supplier_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A positive supplier_id hides Make Offer. Buy Now stays hidden in both branches, so only
        // Make Offer depends on this value.
        if (supplier_id > 0) {
            btnBuyNow.setVisibility(View.GONE);
            btnMakeOffer.setVisibility(View.GONE);
        } else {
            btnBuyNow.setVisibility(View.GONE);
            btnMakeOffer.setVisibility(View.VISIBLE);
        }

        // The ad's owner is matched by comparing u_id with the stored userID, ignoring case. The
        // owner gets the edit, inactivate and remove panel in place of the contact panel. A
        // missing u_id counts as someone else's ad.
        if (IN_PRODUCT_DATA.get("u_id") != null &&
                IN_PRODUCT_DATA.get("u_id").equalsIgnoreCase(SmartApplication.readSharedPreferences().getString("userID", ""))) {
            lnrContactOptions.setVisibility(View.GONE);
            btnBuyNow.setVisibility(View.GONE);
            lnrMyAdsOptions.setVisibility(View.VISIBLE);
        } else {
            lnrContactOptions.setVisibility(View.VISIBLE);
            lnrMyAdsOptions.setVisibility(View.GONE);
        }

        txtProductName.setText(IN_PRODUCT_DATA.get("clad_title"));

        ((GBProductDetailActivity) getActivity()).sendAnalyticsInfo(IN_PRODUCT_DATA.get("clad_title"));

        // The currency string is prefixed with no separator, so a currency of "$" and a clad_price
        // of "500" show as "$500".
        txtProductPrice.setText(getString(R.string.app_currency) + IN_PRODUCT_DATA.get("clad_price"));
        try {
            // Expects "yyyy-MM-dd HH:mm:ss". A missing or unparseable date leaves the location and
            // time line unset.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // calculateAdPostTime gets epoch milliseconds. A null date string makes parse throw,
            // so the catch below leaves the line empty.
            Date date = format.parse(IN_PRODUCT_DATA.get("clad_created_date"));
            // An empty locality, or the literal text "null" as sent for an absent value, shows the
            // city alone. For example, city "Springfield" gives "Springfield | Posted On …", and
            // with locality "Main Road" it gives "Springfield, Main Road | Posted On …".
            if (TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_locality"))
                    || IN_PRODUCT_DATA.get("clad_locality").equalsIgnoreCase("null")) {
                txtProductLocationTime.setText(IN_PRODUCT_DATA.get("clad_city") + " | Posted On " + ((GBMasterActivity) getActivity()).calculateAdPostTime(date.getTime()));
            } else {
                txtProductLocationTime.setText(IN_PRODUCT_DATA.get("clad_city") + ", " + IN_PRODUCT_DATA.get("clad_locality") + " | Posted On " + ((GBMasterActivity) getActivity()).calculateAdPostTime(date.getTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Vehicles
        if ((IN_PRODUCT_DATA.get("cat_name")).contains("Vehicles")) {
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_model"))) {
                lnrModelLayout.setVisibility(View.VISIBLE);
                txtModel.setText(IN_PRODUCT_DATA.get("clad_model"));
            }
            // Year is shown only when it parses to a positive number. A value of "0" keeps the row
            // hidden.
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_model_year"))
                    && Integer.parseInt(IN_PRODUCT_DATA.get("clad_model_year")) > 0) {
                lnrYearLayout.setVisibility(View.VISIBLE);
                txtYear.setText(IN_PRODUCT_DATA.get("clad_model_year"));
            }
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_fuel"))) {
                lnrFuelLayout.setVisibility(View.VISIBLE);
                txtFuel.setText(IN_PRODUCT_DATA.get("clad_fuel"));
            }
            // Kilometres driven follows the same rule as the year: it must be non-empty and above
            // zero.
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_driven"))
                    && Integer.parseInt(IN_PRODUCT_DATA.get("clad_driven")) > 0) {
                lnrKmDrivenLayout.setVisibility(View.VISIBLE);
                txtKmDriven.setText(IN_PRODUCT_DATA.get("clad_driven"));
            }
        } else if ((IN_PRODUCT_DATA.get("cat_name")).contains("Real Estate")) {
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_furnished"))) {
                lnrFurnishedLayout.setVisibility(View.VISIBLE);
                txtFurnished.setText(IN_PRODUCT_DATA.get("clad_furnished"));
            }
            // Rooms and square feet each need a positive integer before their rows appear, while
            // Furnished only needs to be non-empty.
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_rooms"))
                    && Integer.parseInt(IN_PRODUCT_DATA.get("clad_rooms")) > 0) {
                lnrRoomsLayout.setVisibility(View.VISIBLE);
                txtRooms.setText(IN_PRODUCT_DATA.get("clad_rooms"));
            }
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_sqft"))
                    && Integer.parseInt(IN_PRODUCT_DATA.get("clad_sqft")) > 0) {
                lnrSquareFeetLayout.setVisibility(View.VISIBLE);
                txtSquareFeet.setText(IN_PRODUCT_DATA.get("clad_sqft"));
            }
        } else if ((IN_PRODUCT_DATA.get("cat_name")).contains("Jobs")) {
            // The job type row is shown for any Jobs ad, even when clad_job_type is empty.
            lnrJobTypeLayout.setVisibility(View.VISIBLE);
            txtJobType.setText(IN_PRODUCT_DATA.get("clad_job_type"));
        }
        txtProductDesc.setText(IN_PRODUCT_DATA.get("clad_description"));
        txtSellerName.setText(IN_PRODUCT_DATA.get("u_fname"));

        // A u_login of "1" shows the seller as online in green; any other value shows away in
        // grey.
        if (IN_PRODUCT_DATA.get("u_login").equalsIgnoreCase("1")) {
            txtSellerStatus.setTextColor(getResources().getColor(R.color.green));
            txtSellerStatus.setText(getString(R.string.online));
        } else {
            txtSellerStatus.setTextColor(getResources().getColor(R.color.grayTextColor));
            txtSellerStatus.setText(getString(R.string.away));
        }

        // The seller photo is loaded only when it is an http or https URL, cropped to a circle,
        // with the avatar drawable used on error. A missing key or any other value shows the
        // avatar directly.
        if (IN_PRODUCT_DATA.containsKey("u_profilephoto")) {
            String imageUrl = IN_PRODUCT_DATA.get("u_profilephoto");
            if (URLUtil.isNetworkUrl(imageUrl)) {
                Glide.with(imgSeller.getContext())
                        .load(imageUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .error(R.drawable.businessmanavatarwithquestionmark)
                        .into(imgSeller);
            } else {
                imgSeller.setImageResource(R.drawable.businessmanavatarwithquestionmark);
            }
        } else {
            imgSeller.setImageResource(R.drawable.businessmanavatarwithquestionmark);
        }

        txtAdViews.setText(IN_PRODUCT_DATA.get("clad_total_views"));
        txtAdID.setText(IN_PRODUCT_DATA.get("clad_id"));

        // Covers the case where the page was already visible before its views were filled.
        // setMenuVisibility sends the update when visibility arrives later.
        if (isFragmentVisible) {
            updateViewCount();
        }

        // A seller who hides their number loses the Call button. The WhatsApp check below needs
        // this key to be present and not "1".
        if (IN_PRODUCT_DATA.containsKey("hide_my_number") && "1".equals(IN_PRODUCT_DATA.get("hide_my_number"))) {
            btnCallToSeller.setVisibility(View.GONE);
            btnBuyNow.setVisibility(View.GONE);
        }

        // Swaps the chat icon for the WhatsApp icon under the same condition that both chat
        // handlers use to choose WhatsApp over in-app chat. If hide_my_number is absent, in-app
        // chat is used even when a WhatsApp number exists.
        if (IN_PRODUCT_DATA.containsKey("u_whatsapp") &&
                !TextUtils.isEmpty(IN_PRODUCT_DATA.get("u_whatsapp")) &&
                IN_PRODUCT_DATA.containsKey("hide_my_number") &&
                !"1".equals(IN_PRODUCT_DATA.get("hide_my_number"))) {
            imgChatIcon.setImageResource(R.drawable.ic_whatsapp);
        }
    }

    @Override
    public void setActionListeners(View contentView) {
        btnLocationOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen gets one address string and the ad title as its header.
                Intent mapIntent = new Intent(getActivity(), GBMapActivity.class);
                // An empty, missing or "null" locality falls back to the city, as on the page.
                if (TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_locality"))
                        || IN_PRODUCT_DATA.get("clad_locality").equalsIgnoreCase("null")) {
                    mapIntent.putExtra("IN_ADDRESS", IN_PRODUCT_DATA.get("clad_city"));
                } else {
                    mapIntent.putExtra("IN_ADDRESS", IN_PRODUCT_DATA.get("clad_locality"));
                }
                mapIntent.putExtra("IN_MAP_HEADER", IN_PRODUCT_DATA.get("clad_title"));

                startActivity(mapIntent);
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users see the report dialog right away. Otherwise login opens with
                // request code 3, and onActivityResult opens the dialog when login returns
                // RESULT_OK.
                if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                    ((GBProductDetailActivity) getActivity()).ShowReportThisAdDialog();
                } else {
                    Intent loginIntent = new Intent(getActivity(), GBLoginActivity.class);
                    loginIntent.putExtra("FROMACTIVITY", "Report");
                    startActivityForResult(loginIntent, 3);
                }
            }
        });

        btnCallToSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling requires login. Otherwise login is opened and the dial goes on once it
                // returns logged in.
                if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                    ((GBProductDetailActivity) getActivity()).sendEventTrackingInfo("Call", "Button Pressed", SmartApplication.readSharedPreferences().getString("userID", null) + "|" + SmartApplication.readSharedPreferences().getString("username", null) + "|" + IN_PRODUCT_DATA.get("clad_id") + "|" + IN_PRODUCT_DATA.get("clad_title") + "|" + SmartUtils.getCurrentDate());
                    // ACTION_DIAL only fills in the dialer, so no call permission is needed. The
                    // number is u_mobile as stored, without the space stripping used for WhatsApp.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + IN_PRODUCT_DATA.get("u_mobile")));
                    startActivity(callIntent);
                    // Sent after the dialer opens. trackCall posts at most once per ad in its
                    // throttle window.
                    trackCall();
                } else {
                    Intent loginIntent = new Intent(getActivity(), GBLoginActivity.class);
                    loginIntent.putExtra("FROMACTIVITY", "Call");
                    // Request code 4 marks a login started from Call.
                    startActivityForResult(loginIntent, 4);
                }
            }
        });

        btnChatWithSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics payload is pipe-joined: userID|username|adID|title|date when
                // logged in, and adID|title|date for guests.
                if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                    ((GBProductDetailActivity) getActivity()).sendEventTrackingInfo("Chat", "Button Pressed", SmartApplication.readSharedPreferences().getString("userID", null) + "|" + SmartApplication.readSharedPreferences().getString("username", null) + "|" + IN_PRODUCT_DATA.get("clad_id") + "|" + IN_PRODUCT_DATA.get("clad_title") + "|" + SmartUtils.getCurrentDate());
                } else {
                    ((GBProductDetailActivity) getActivity()).sendEventTrackingInfo("Chat", "Button Pressed", IN_PRODUCT_DATA.get("clad_id") + "|" + IN_PRODUCT_DATA.get("clad_title") + "|" + SmartUtils.getCurrentDate());
                }
                // Logged-in users go either to WhatsApp, when the seller gives a WhatsApp number
                // and does not hide it, or to in-app chat with the seller's id and the full ad
                // map.
                if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                    if (IN_PRODUCT_DATA.containsKey("u_whatsapp") && !TextUtils.isEmpty(IN_PRODUCT_DATA.get("u_whatsapp")) && IN_PRODUCT_DATA.containsKey("hide_my_number") && !"1".equals(IN_PRODUCT_DATA.get("hide_my_number"))) {
                        try {
                            String mobileNo = IN_PRODUCT_DATA.get("u_whatsapp");
                            if (!TextUtils.isEmpty(mobileNo)) {
                                // Spaces are removed, and a number that is then exactly ten
                                // characters gets "+91" prepended. For example, "12345 67890"
                                // becomes "1234567890" and then "+911234567890"; numbers of any
                                // other length are used as they are.
                                mobileNo = mobileNo.replaceAll(" ", "");
                                if (mobileNo.length() == 10) {
                                    mobileNo = "+91" + mobileNo;
                                }
                            }
                            // The message text is URL-encoded so the share link and spaces survive
                            // as one query value. UTF-8 is a charset every Java runtime supports,
                            // so the catch below is not reached in practice.
                            String url = String.format("https://wa.me/%s?text=%s", mobileNo, URLEncoder.encode("I am interested in this item " + IN_PRODUCT_DATA.get("share"), "UTF-8"));
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(sendIntent);
                            // Both trackers run on a WhatsApp open. trackBuyNowClick skips the
                            // post inside its throttle window, while trackwhatsappClick always
                            // posts and then resets the shared timestamp.
                            trackBuyNowClick();
                            trackwhatsappClick();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent chatIntent = new Intent(getActivity(), GBChatConversationsActivity.class);
                        chatIntent.putExtra("IN_USERID", IN_PRODUCT_DATA.get("clad_uid"));
                        chatIntent.putExtra("IN_USER_ACTIVE", IN_PRODUCT_DATA.get("u_login"));
                        chatIntent.putExtra("IN_ADID", IN_PRODUCT_DATA.get("clad_id"));
                        chatIntent.putExtra("IN_PRODUCT_DATA", IN_PRODUCT_DATA);
                        startActivity(chatIntent);
                    }
                } else {
                    // Guests are sent to login with the same extras the chat screen gets and
                    // FROMACTIVITY "ChatDetail". This uses plain startActivity, so nothing in this
                    // fragment resumes after login.
                    Intent loginIntent = new Intent(getActivity(), GBLoginActivity.class);
                    loginIntent.putExtra("FROMACTIVITY", "ChatDetail");
                    loginIntent.putExtra("IN_USERID", IN_PRODUCT_DATA.get("clad_uid"));
                    loginIntent.putExtra("IN_USER_ACTIVE", IN_PRODUCT_DATA.get("u_login"));
                    loginIntent.putExtra("IN_ADID", IN_PRODUCT_DATA.get("clad_id"));
                    loginIntent.putExtra("IN_PRODUCT_DATA", IN_PRODUCT_DATA);
                    startActivity(loginIntent);
                }
            }
        });

        // Does the same as the Chat button, so tapping the icon, whether it shows the chat or the
        // WhatsApp drawable, takes the same route.
        imgChatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                    ((GBProductDetailActivity) getActivity()).sendEventTrackingInfo("Chat", "Button Pressed", SmartApplication.readSharedPreferences().getString("userID", null) + "|" + SmartApplication.readSharedPreferences().getString("username", null) + "|" + IN_PRODUCT_DATA.get("clad_id") + "|" + IN_PRODUCT_DATA.get("clad_title") + "|" + SmartUtils.getCurrentDate());
                } else {
                    ((GBProductDetailActivity) getActivity()).sendEventTrackingInfo("Chat", "Button Pressed", IN_PRODUCT_DATA.get("clad_id") + "|" + IN_PRODUCT_DATA.get("clad_title") + "|" + SmartUtils.getCurrentDate());
                }
                if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                    if (IN_PRODUCT_DATA.containsKey("u_whatsapp") && !TextUtils.isEmpty(IN_PRODUCT_DATA.get("u_whatsapp")) && IN_PRODUCT_DATA.containsKey("hide_my_number") && !"1".equals(IN_PRODUCT_DATA.get("hide_my_number"))) {
                        try {
                            String mobileNo = IN_PRODUCT_DATA.get("u_whatsapp");
                            if (!TextUtils.isEmpty(mobileNo)) {
                                mobileNo = mobileNo.replaceAll(" ", "");
                                if (mobileNo.length() == 10) {
                                    mobileNo = "+91" + mobileNo;
                                }
                            }
                            String url = String.format("https://wa.me/%s?text=%s", mobileNo, URLEncoder.encode("I am interested in this item " + IN_PRODUCT_DATA.get("share"), "UTF-8"));
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(sendIntent);
                            trackBuyNowClick();
                            trackwhatsappClick();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent chatIntent = new Intent(getActivity(), GBChatConversationsActivity.class);
                        chatIntent.putExtra("IN_USERID", IN_PRODUCT_DATA.get("clad_uid"));
                        chatIntent.putExtra("IN_USER_ACTIVE", IN_PRODUCT_DATA.get("u_login"));
                        chatIntent.putExtra("IN_ADID", IN_PRODUCT_DATA.get("clad_id"));
                        chatIntent.putExtra("IN_PRODUCT_DATA", IN_PRODUCT_DATA);
                        startActivity(chatIntent);
                    }
                } else {
                    Intent loginIntent = new Intent(getActivity(), GBLoginActivity.class);
                    loginIntent.putExtra("FROMACTIVITY", "ChatDetail");
                    loginIntent.putExtra("IN_USERID", IN_PRODUCT_DATA.get("clad_uid"));
                    loginIntent.putExtra("IN_USER_ACTIVE", IN_PRODUCT_DATA.get("u_login"));
                    loginIntent.putExtra("IN_ADID", IN_PRODUCT_DATA.get("clad_id"));
                    loginIntent.putExtra("IN_PRODUCT_DATA", IN_PRODUCT_DATA);
                    startActivity(loginIntent);
                }
            }
        });

        btnMakeOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                    ((GBProductDetailActivity) getActivity()).sendEventTrackingInfo("Make an offer", "Button Pressed", SmartApplication.readSharedPreferences().getString("userID", null) + "|" + SmartApplication.readSharedPreferences().getString("username", null) + "|" + IN_PRODUCT_DATA.get("clad_id") + "|" + IN_PRODUCT_DATA.get("clad_title") + "|" + SmartUtils.getCurrentDate());
                } else {
                    ((GBProductDetailActivity) getActivity()).sendEventTrackingInfo("Make an offer", "Button Pressed", IN_PRODUCT_DATA.get("clad_id") + "|" + IN_PRODUCT_DATA.get("clad_title") + "|" + SmartUtils.getCurrentDate());
                }
                // Passes the listed price as a string; the dialog parses it when the offer is
                // submitted.
                ShowMakeOfferDialog(IN_PRODUCT_DATA.get("clad_price"));
            }
        });

        btnViewMoreAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userAdsIntent = new Intent(getActivity(), GBUserActiveAdsActivity.class);
                // Opens the seller's other active ads, keyed by the ad owner's clad_uid.
                userAdsIntent.putExtra("IN_USER_ID", IN_PRODUCT_DATA.get("clad_uid"));
                userAdsIntent.putExtra("IN_USER_NAME", IN_PRODUCT_DATA.get("u_fname"));
                startActivity(userAdsIntent);
            }
        });

        btnBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttled through the same per-ad timestamp as trackCall, so a call recorded
                // within the window also suppresses this post.
                trackBuyNowClick();
                try {
                    String mobileNo = IN_PRODUCT_DATA.get("u_mobile");
                    if (!TextUtils.isEmpty(mobileNo)) {
                        mobileNo = mobileNo.replaceAll(" ", "");
                        if (mobileNo.length() == 10) {
                            mobileNo = "+91" + mobileNo;
                        }
                    }
                    // Builds the same wa.me link as the chat handlers, but from u_mobile and
                    // without their login or hide_my_number checks.
                    String url = String.format("https://wa.me/%s?text=%s", mobileNo, URLEncoder.encode("I am interested in this item " + IN_PRODUCT_DATA.get("share"), "UTF-8"));
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(sendIntent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        imgSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only a network URL opens the viewer, so tapping the fallback avatar does
                    // nothing.
                    if (URLUtil.isNetworkUrl(IN_PRODUCT_DATA.get("u_profilephoto"))) {
                        Intent productPhotosIntent = new Intent(getActivity(), GBProductPhotosActivity.class);
                        // The single profile URL is wrapped in the same array-of-objects shape as
                        // IN_PRODUCT_IMAGES, so GBProductPhotosActivity can read it as a one-photo
                        // gallery.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ad_thumb_image", IN_PRODUCT_DATA.get("u_profilephoto"));
                        jsonObject.put("ad_main_image", IN_PRODUCT_DATA.get("u_profilephoto"));
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);
                        productPhotosIntent.putExtra("IN_PRODUCT_IMAGES", jsonArray.toString());
                        productPhotosIntent.putExtra("IN_PRODUCT_TITLE", "Seller of " + IN_PRODUCT_DATA.get("u_fname"));
                        productPhotosIntent.putExtra("position", 0);
                        startActivity(productPhotosIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        btnEditAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent submitNewAdIntent = new Intent(getActivity(), GBSubmitFreeAdActivity.class);
                submitNewAdIntent.putExtra("IN_EDIT_MODE", true);
                submitNewAdIntent.putExtra("IN_AD_DETAILS", IN_PRODUCT_DATA);
                // Opens the submit screen in edit mode with the whole ad map so the form can be
                // prefilled.
                startActivityForResult(submitNewAdIntent, EDIT_AD);
            }
        });

        btnInActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GBProductDetailActivity) getActivity()).showLoadingDialog();
                // The target state is chosen from clad_active: "1" sends "Inactive" and anything
                // else sends "Active". The loading dialog shown just before is hidden in the
                // callback whatever the status.
                gbDataProvider.activeInactiveAd(IN_PRODUCT_DATA.get("clad_id"),
                        (IN_PRODUCT_DATA.get("clad_active")).equalsIgnoreCase("1") ? "Inactive" : "Active",
                        new WebCallListener() {
                            @Override
                            public void onProgressUpdate(int progress) {

                            }

                            @Override
                            public void onCallComplete(int status, String msg, ArrayList<HashMap<String, String>> alHmData, Object objData) {
                                ((GBProductDetailActivity) getActivity()).hideLoadingDialog();
                                // On status 200 the host finishes with RESULT_OK and refresh=true
                                // so the caller can reload. The toast text is the same whichever
                                // state was requested; any other status shows the server message.
                                if (status == 200) {
                                    Intent i = new Intent();
                                    i.putExtra("refresh", true);
                                    getActivity().setResult(Activity.RESULT_OK, i);
                                    getActivity().supportFinishAfterTransition();

                                    Toast.makeText(getActivity(), "Inactive  successfully", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        btnRemoveAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the user confirms. Cancelling does nothing.
                SmartUtils.getConfirmDialog(getActivity(), getString(R.string.remove_ad), getString(R.string.remove_ad_message), getString(R.string.yes), getString(R.string.no), true, new AlertMagnatic() {
                    @Override
                    public void PositiveMethod(DialogInterface dialog, int id) {
                        ((GBProductDetailActivity) getActivity()).showLoadingDialog();
                        // The delete request sends the stored userID together with the ad id.
                        // Success finishes the host with the same refresh result as inactivating.
                        gbDataProvider.deleteAd(SmartApplication.readSharedPreferences().getString("userID", ""),
                                IN_PRODUCT_DATA.get("clad_id"),
                                new WebCallListener() {
                                    @Override
                                    public void onProgressUpdate(int progress) {

                                    }

                                    @Override
                                    public void onCallComplete(int status, String msg, ArrayList<HashMap<String, String>> alHmData, Object objData) {
                                        ((GBProductDetailActivity) getActivity()).hideLoadingDialog();
                                        if (status == 200) {
                                            Intent i = new Intent();
                                            i.putExtra("refresh", true);
                                            getActivity().setResult(Activity.RESULT_OK, i);
                                            getActivity().supportFinishAfterTransition();
                                        } else {
                                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void NegativeMethod(DialogInterface dialog, int id) {

                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 continues only on RESULT_OK. Code 4 instead checks the stored login flag,
        // so the call goes on whenever the user is logged in by the time control comes back,
        // whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);
        // After a login started from Report or Call, that action goes on.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            ((GBProductDetailActivity) getActivity()).ShowReportThisAdDialog();
        } else if (requestCode == 4 && SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
            // Runs the Call button's handler again. Now that the user is logged in, it tracks,
            // dials and records the call.
            btnCallToSeller.performClick();
        }
    }

    private void getArgumentsInfo() {
        // getArguments must not be null here. Only a missing or null IN_PRODUCT_DATA entry is
        // handled, by the empty map below.
        IN_PRODUCT_DATA = (HashMap<String, String>) getArguments().getSerializable("IN_PRODUCT_DATA");
        if (IN_PRODUCT_DATA == null)
            IN_PRODUCT_DATA = new HashMap<>();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        isFragmentVisible = menuVisible;
        // viewPager is assigned in initComponents, the same method that creates gbDataProvider.
        // The null check therefore holds off the request until that has run, and prepareViews
        // sends it instead.
        if (isFragmentVisible && viewPager != null) {
            updateViewCount();
        }
    }

    private void updateViewCount() {
        // Fire-and-forget: both callbacks are empty, so a failed update is neither retried nor
        // shown.
        gbDataProvider.updateViewCount(IN_PRODUCT_DATA.get("clad_id"), new WebCallListener() {
            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onCallComplete(int status, String msg, ArrayList<HashMap<String, String>> alHmData, Object objData) {

            }
        });
    }

    private void trackCall() {
        // The saved value is the last time tracking for this ad finished, in epoch milliseconds.
        // It defaults to 0 when never saved, which gives a huge age and lets the post go through.
        long saved = SmartApplication.readSharedPreferences().getLong("call" + IN_PRODUCT_DATA.get("clad_id"), 0);
        // A stored -1 skips the age check entirely, so the post always goes out.
        if (saved != -1) {
            long diff = System.currentTimeMillis() - saved;
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            // Posts only when more than six whole hours have passed. toHours truncates, so an age
            // of 6h59m counts as 6 and is skipped, while 7h posts. The empty branch just falls
            // through to the request.
            if (hours > 6) {
            } else {
                return;
            }
        }

        gbDataProvider.trackCall(SmartApplication.readSharedPreferences().getString("userID", "0"), IN_PRODUCT_DATA.get("clad_id"), new WebCallListener() {
            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onCallComplete(int status, String msg, ArrayList<HashMap<String, String>> alHmData, Object objData) {
                // The timestamp is written in the completion callback whatever the status, so a
                // failed request still starts a new six-hour window.
                SmartApplication.readSharedPreferences().edit().putLong("call" + IN_PRODUCT_DATA.get("clad_id"), System.currentTimeMillis()).commit();
            }
        });
    }

    /**
     * Inner class so that it can read IN_PRODUCT_IMAGES, IN_PRODUCT_DATA and the image loader of
     * the enclosing fragment. It inflates one page per image entry.
     */
    private class ProductImagesSliderPageAdapter extends PagerAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public ProductImagesSliderPageAdapter(Context productDetailActivity) {
            mContext = productDetailActivity;
            mLayoutInflater = (LayoutInflater) productDetailActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Called only after prepareViews has parsed the array and attached this adapter.
            return IN_PRODUCT_IMAGES.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.gb_product_detail_image_fragment, container, false);
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            final ImageView imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
            try {
                // Universal Image Loader loads the main image with the host activity's
                // imageOptions. The spinner shows while loading and hides on success, failure or
                // cancel. A bad entry throws inside getJSONObject or getString and leaves the page
                // blank.
                imageLoader.displayImage(IN_PRODUCT_IMAGES.getJSONObject(position).getString("ad_main_image"), imgProduct, ((GBMasterActivity) getActivity()).imageOptions, new ImageLoadingListener() {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            // position is final so the tap can open the full-screen gallery at this same page.
            imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent productPhotosIntent = new Intent(getActivity(), GBProductPhotosActivity.class);
                    productPhotosIntent.putExtra("IN_PRODUCT_IMAGES", IN_PRODUCT_IMAGES.toString());
                    productPhotosIntent.putExtra("IN_PRODUCT_TITLE", IN_PRODUCT_DATA.get("clad_title"));
                    productPhotosIntent.putExtra("position", position);
                    startActivity(productPhotosIntent);
                }
            });
            // The inflated page must be added to the container before it is returned; destroyItem
            // removes the same view.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the item layout's root to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }
    }

    private void ShowMakeOfferDialog(final String price) {
        // The positive button gets a null listener here and a real one in onShow. A builder button
        // dismisses the dialog on every tap, while a listener set on the button itself keeps it
        // open when validation fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.make_your_offer))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View formElementsView = layoutInflater.inflate(R.layout.gb_make_your_offer, null, false);

        final TextInputLayout priceLayout = (TextInputLayout) formElementsView.findViewById(R.id.priceLayout);
        final SmartEditText edtPrice = (SmartEditText) formElementsView.findViewById(R.id.edtPrice);
        final LinearLayout lnrRemovePrice = (LinearLayout) formElementsView.findViewById(R.id.lnrRemovePrice);

        edtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-blank text clears the old error and shows the clear control; blank text
                // hides the control.
                if (edtPrice.getText().toString().trim().length() > 0) {
                    priceLayout.setError(null);
                    lnrRemovePrice.setVisibility(View.VISIBLE);
                } else {
                    lnrRemovePrice.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lnrRemovePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher above, which hides the control as well;
                // the explicit hide matches that.
                edtPrice.setText(null);
                lnrRemovePrice.setVisibility(View.GONE);
            }
        });

        builder.setView(formElementsView);

        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Buttons exist only once the dialog is shown, which is why the listeners are
                // attached here rather than on the builder.
                Button buttonOK = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((GBMasterActivity) getActivity()).hideSoftKeyboard();
                        // Only an empty or blank field is caught here; the range checks follow.
                        if (TextUtils.isEmpty(edtPrice.getText().toString().trim())) {
                            priceLayout.setError(getString(R.string.validation_value_required));
                        } else {
                            // A price or offer that is not a plain integer (for example "1500.00")
                            // makes parseInt throw. The catch only logs, so the dialog stays open
                            // with no error shown.
                            try {
                                int actualPrice = Integer.parseInt(price);
                                // The floor is 20% below the listed price, using integer division.
                                // A price of 1000 gives 1000 - 200 = 800, so offers from 800 to
                                // 1000 are accepted. A price of 999 gives 999 - 19980/100 = 999 -
                                // 199 = 800.
                                int minimumPrice = actualPrice - ((actualPrice * 20) / 100);
                                int offerPrice = Integer.parseInt(edtPrice.getText().toString().trim());
                                // An offer above the listed price gets offer_price_notice, and one
                                // below the floor gets make_offer_notice; both keep the dialog
                                // open.
                                if (offerPrice <= actualPrice) {
                                    if (offerPrice >= minimumPrice) {
                                        if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                                            Intent chatIntent = new Intent(getActivity(), GBChatConversationsActivity.class);
                                            chatIntent.putExtra("IN_USERID", IN_PRODUCT_DATA.get("clad_uid"));
                                            chatIntent.putExtra("IN_USER_ACTIVE", IN_PRODUCT_DATA.get("u_login"));
                                            chatIntent.putExtra("IN_ADID", IN_PRODUCT_DATA.get("clad_id"));
                                            // The chat opens with a ready message: the
                                            // make_offer_text string followed by the trimmed
                                            // offer, for example that string plus "850".
                                            chatIntent.putExtra("IN_MESSAGE", getString(R.string.make_offer_text) + edtPrice.getText().toString().trim());
                                            chatIntent.putExtra("IN_PRODUCT_DATA", IN_PRODUCT_DATA);
                                            startActivity(chatIntent);
                                        } else {
                                            Intent loginIntent = new Intent(getActivity(), GBLoginActivity.class);
                                            // A guest goes to login with FROMACTIVITY
                                            // "ChatDetailWithMessage" and the same chat extras,
                                            // including the offer message.
                                            loginIntent.putExtra("FROMACTIVITY", "ChatDetailWithMessage");
                                            loginIntent.putExtra("IN_USERID", IN_PRODUCT_DATA.get("clad_uid"));
                                            loginIntent.putExtra("IN_USER_ACTIVE", IN_PRODUCT_DATA.get("u_login"));
                                            loginIntent.putExtra("IN_ADID", IN_PRODUCT_DATA.get("clad_id"));
                                            loginIntent.putExtra("IN_MESSAGE", getString(R.string.make_offer_text) + edtPrice.getText().toString().trim());
                                            loginIntent.putExtra("IN_PRODUCT_DATA", IN_PRODUCT_DATA);
                                            startActivity(loginIntent);
                                        }
                                        // The dialog closes only after an accepted offer has
                                        // launched chat or login.
                                        alert.dismiss();
                                    } else {
                                        priceLayout.setError(getString(R.string.make_offer_notice));
                                    }
                                } else {
                                    priceLayout.setError(getString(R.string.offer_price_notice));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                Button buttonCancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((GBMasterActivity) getActivity()).hideSoftKeyboard();
                        alert.dismiss();
                    }
                });
            }
        });
        alert.show();
    }

    private void trackBuyNowClick() {
        // Shares the "call"+clad_id key and the six-hour rule with trackCall, so a call, a buy-now
        // or a WhatsApp record for this ad each start the same window.
        long saved = SmartApplication.readSharedPreferences().getLong("call" + IN_PRODUCT_DATA.get("clad_id"), 0);
        if (saved != -1) {
            long diff = System.currentTimeMillis() - saved;
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            if (hours > 6) {
            } else {
                return;
            }
        }

        gbDataProvider.trackBuyNowClick(SmartApplication.readSharedPreferences().getString("userID", "0"), IN_PRODUCT_DATA.get("clad_id"), new WebCallListener() {
            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onCallComplete(int status, String msg, ArrayList<HashMap<String, String>> alHmData, Object objData) {
                SmartApplication.readSharedPreferences().edit().putLong("call" + IN_PRODUCT_DATA.get("clad_id"), System.currentTimeMillis()).commit();
            }
        });
    }

    private void trackwhatsappClick() {
        // Not throttled: it always posts. Its callback then rewrites the shared "call"+clad_id
        // timestamp, which holds off the next trackCall and trackBuyNowClick post for this ad for
        // another six hours.
        gbDataProvider.trackWhatsapplick(SmartApplication.readSharedPreferences().getString("userID", "0"), IN_PRODUCT_DATA.get("clad_id"), new WebCallListener() {
            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onCallComplete(int status, String msg, ArrayList<HashMap<String, String>> alHmData, Object objData) {
                SmartApplication.readSharedPreferences().edit().putLong("call" + IN_PRODUCT_DATA.get("clad_id"), System.currentTimeMillis()).commit();
            }
        });
    }
}
