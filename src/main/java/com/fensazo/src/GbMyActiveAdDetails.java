/*
 * Shows one of the user's own active classified ads from a string map passed in the launching
 * intent under IN_PRODUCT_DATA. initComponents reads that map and finds the views. prepareViews
 * then parses the image list, fills the text fields, reveals the detail rows that suit the ad's
 * category and reports a view to the server. The inner pager adapter reads the shared image array,
 * so it can only be attached after prepareViews has parsed that array. Tapping an image opens a
 * full photo screen at the same position.
 */
package com.fensazo.src;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fensazo.R;
import com.fensazo.customviews.CirclePageIndicator;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.weservice.WebCallListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GbMyActiveAdDetails extends GBMasterActivity {
    /**
     * Replaced by the intent's map in getIntentData. Keys follow the server's field names, such as
     * clad_id, clad_title and cat_name.
     */
    private HashMap<String, String> IN_PRODUCT_DATA = new HashMap<>();
    private GBDataProvider gbDataProvider;
    private ViewPager viewPager;

    /**
     * Parsed from the clad_image JSON string. Each entry is an object whose ad_main_image is
     * loaded into one page, and the whole array is passed on to the photo screen.
     */
    private JSONArray IN_PRODUCT_IMAGES;
    private CirclePageIndicator indicator;
    private ImageLoader imageLoader;
    private ProductImagesSliderPageAdapter productImagesSliderPageAdapter;
    private SmartTextView txtProductName, txtProductPrice, txtProductLocationTime, txtProductDesc;

    private SmartTextView txtModel, txtYear, txtKmDriven, txtFuel, txtJobType, txtFurnished, txtRooms, txtSquareFeet, txtSupplierPrice,
            txtAdViews, txtAdID;
    private LinearLayout lnrModelLayout, lnrYearLayout, lnrKmDrivenLayout, lnrFuelLayout, lnrJobTypeLayout, lnrFurnishedLayout, lnrRoomsLayout,
            lnrSquareFeetLayout, lnrSupplierPriceLayout;

    @Override
    public int getLayoutID() {
        return R.layout.gb_my_active_ad_detail;
    }

    @Override
    public int getDrawerLayoutID() {
        return 0;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        // Runs first so that IN_PRODUCT_DATA holds the intent's map before anything below reads
        // it.
        getIntentData();
        imageLoader = ImageLoader.getInstance();
        gbDataProvider = new GBDataProvider(this);
        viewPager = (ViewPager) findViewById(R.id.productImagesViewPager);
        indicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
        // Created here but attached to the pager only in prepareViews, once IN_PRODUCT_IMAGES
        // exists, because getCount reads that array.
        productImagesSliderPageAdapter = new ProductImagesSliderPageAdapter(this);

        txtProductName = (SmartTextView) findViewById(R.id.txtProductName);
        txtProductPrice = (SmartTextView) findViewById(R.id.txtProductPrice);
        txtProductLocationTime = (SmartTextView) findViewById(R.id.txtProductLocationTime);

        txtProductDesc = (SmartTextView) findViewById(R.id.txtProductDesc);
        lnrModelLayout = (LinearLayout) findViewById(R.id.lnrModelLayout);
        lnrYearLayout = (LinearLayout) findViewById(R.id.lnrYearLayout);
        lnrKmDrivenLayout = (LinearLayout) findViewById(R.id.lnrKmDrivenLayout);
        lnrFuelLayout = (LinearLayout) findViewById(R.id.lnrFuelLayout);
        lnrJobTypeLayout = (LinearLayout) findViewById(R.id.lnrJobTypeLayout);
        lnrFurnishedLayout = (LinearLayout) findViewById(R.id.lnrFurnishedLayout);
        txtFurnished = (SmartTextView) findViewById(R.id.txtFurnished);
        lnrRoomsLayout = (LinearLayout) findViewById(R.id.lnrRoomsLayout);
        txtRooms = (SmartTextView) findViewById(R.id.txtRooms);
        lnrSquareFeetLayout = (LinearLayout) findViewById(R.id.lnrSquareFeetLayout);
        txtSquareFeet = (SmartTextView) findViewById(R.id.txtSquareFeet);
        lnrSupplierPriceLayout = (LinearLayout) findViewById(R.id.lnrSupplierPriceLayout);
        txtSupplierPrice = (SmartTextView) findViewById(R.id.txtSupplierPrice);

        txtModel = (SmartTextView) findViewById(R.id.txtModel);
        txtYear = (SmartTextView) findViewById(R.id.txtYear);
        txtKmDriven = (SmartTextView) findViewById(R.id.txtKmDriven);
        txtFuel = (SmartTextView) findViewById(R.id.txtFuel);
        txtJobType = (SmartTextView) findViewById(R.id.txtJobType);
        txtAdViews = (SmartTextView) findViewById(R.id.txtAdViews);
        txtAdID = (SmartTextView) findViewById(R.id.txtAdID);


    }

    @Override
    public void prepareViews() {
        try {
            IN_PRODUCT_IMAGES = new JSONArray(IN_PRODUCT_DATA.get("clad_image"));
            if (IN_PRODUCT_IMAGES != null && IN_PRODUCT_IMAGES.length() <= 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ad_thumb_image", "drawable://" + R.drawable.no_image_available);
                jsonObject.put("ad_main_image", "drawable://" + R.drawable.no_image_available);
                IN_PRODUCT_IMAGES.put(jsonObject);
            }

            // The adapter is set before the indicator is bound to the pager, so the indicator sees
            // the pages.
            viewPager.setAdapter(productImagesSliderPageAdapter);
            viewPager.setCurrentItem(0);
            indicator.setPageColor(Color.TRANSPARENT);
            indicator.setStrokeColor(getResources().getColor(R.color.themeGreen));
            indicator.setStrokeWidth(convertSizeToDeviceDependent(1));
            indicator.setRadius(convertSizeToDeviceDependent(5));
            indicator.setFillColor(getResources().getColor(R.color.themeGreen));
            indicator.setViewPager(viewPager, 0);
            indicator.setSnap(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtProductName.setText(IN_PRODUCT_DATA.get("clad_title"));
        // The currency label is joined directly to the raw price text: a label "L" and a price
        // "500" show "L500".
        txtProductPrice.setText(getString(R.string.app_currency) + "" + IN_PRODUCT_DATA.get("clad_price"));

        try {
            // Expects clad_created_date in "yyyy-MM-dd HH:mm:ss" form. A missing or unparsable
            // date skips the whole location and time line, leaving the view's layout text.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(IN_PRODUCT_DATA.get("clad_created_date"));
            // The locality is shown only when it is non-empty and not the text "null". City "Pune"
            // with locality "Baner" gives "Pune, Baner | Posted On " followed by
            // calculateAdPostTime's text for the date in milliseconds. Without a locality it gives
            // just "Pune | Posted On ...".
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_locality")) && !IN_PRODUCT_DATA.get("clad_locality").equalsIgnoreCase("null")) {
                txtProductLocationTime.setText(IN_PRODUCT_DATA.get("clad_city") + ", " + IN_PRODUCT_DATA.get("clad_locality") + " | Posted On " +
                        calculateAdPostTime(date.getTime()));
            } else {
                txtProductLocationTime.setText(IN_PRODUCT_DATA.get("clad_city") + " | Posted On " + calculateAdPostTime(date.getTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Categories are matched by substring and tried in order, so a name containing both
        // "Vehicles" and "Jobs" takes only the vehicle branch. Rows not revealed here keep the
        // visibility the layout gives them.
        if (IN_PRODUCT_DATA.get("cat_name").contains("Vehicles")) {
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_model"))) {
                lnrModelLayout.setVisibility(View.VISIBLE);
                txtModel.setText(IN_PRODUCT_DATA.get("clad_model"));
            }
            // Numeric fields such as the year are shown only when they parse to an integer above
            // zero, so "0" keeps the row hidden.
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_model_year")) && Integer.parseInt(IN_PRODUCT_DATA.get("clad_model_year")) > 0) {
                lnrYearLayout.setVisibility(View.VISIBLE);
                txtYear.setText(IN_PRODUCT_DATA.get("clad_model_year"));
            }
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_fuel"))) {
                lnrFuelLayout.setVisibility(View.VISIBLE);
                txtFuel.setText(IN_PRODUCT_DATA.get("clad_fuel"));
            }
            try {
                int supplier_id = Integer.parseInt(IN_PRODUCT_DATA.get("supplier_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Supplier details depend on a flag in shared preferences, read as a string that
                // defaults to "0". Only "1" shows the row, and it shows even if both parts below
                // turn out empty.
                if (SmartApplication.readSharedPreferences().getString("allow_fill_suppllier_info", "0").equals("1")) {
                    StringBuilder stringBuilder = new StringBuilder();
                    if (IN_PRODUCT_DATA.containsKey("supplier_name") && !TextUtils.isEmpty(IN_PRODUCT_DATA.get("supplier_name"))) {
                        stringBuilder.append(IN_PRODUCT_DATA.get("supplier_name")).append(" ");
                    }
                    // Removing "null" first treats a literal "null" from the server as no price. A
                    // name "X" with price "1200" gives "X | Purchase price: 1200".
                    if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("purchase_price").replace("null", ""))) {
                        stringBuilder.append("|").append(" Purchase price").append(": ").append(IN_PRODUCT_DATA.get("purchase_price"));
                    }
                    txtSupplierPrice.setText(stringBuilder.toString());
                    lnrSupplierPriceLayout.setVisibility(View.VISIBLE);
                } else {
                    lnrSupplierPriceLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same rule as the year: the kilometres row needs a positive integer.
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_driven")) && Integer.parseInt(IN_PRODUCT_DATA.get("clad_driven")) > 0) {
                lnrKmDrivenLayout.setVisibility(View.VISIBLE);
                txtKmDriven.setText(IN_PRODUCT_DATA.get("clad_driven"));
            }
        } else if (IN_PRODUCT_DATA.get("cat_name").contains("Real Estate")) {
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_furnished"))) {
                lnrFurnishedLayout.setVisibility(View.VISIBLE);
                txtFurnished.setText(IN_PRODUCT_DATA.get("clad_furnished"));
            }
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_rooms")) && Integer.parseInt(IN_PRODUCT_DATA.get("clad_rooms")) > 0) {
                lnrRoomsLayout.setVisibility(View.VISIBLE);
                txtRooms.setText(IN_PRODUCT_DATA.get("clad_rooms"));
            }
            if (!TextUtils.isEmpty(IN_PRODUCT_DATA.get("clad_sqft")) && Integer.parseInt(IN_PRODUCT_DATA.get("clad_sqft")) > 0) {
                lnrSquareFeetLayout.setVisibility(View.VISIBLE);
                txtSquareFeet.setText(IN_PRODUCT_DATA.get("clad_sqft"));
            }
        } else if (IN_PRODUCT_DATA.get("cat_name").contains("Jobs")) {
            // Jobs always show the job type row, even when clad_job_type is empty.
            lnrJobTypeLayout.setVisibility(View.VISIBLE);
            txtJobType.setText(IN_PRODUCT_DATA.get("clad_job_type"));
        }
        txtProductDesc.setText(IN_PRODUCT_DATA.get("clad_description"));
        // Shows the view total from the map as it was passed in. The view reported by
        // updateViewCount below is not reflected here.
        txtAdViews.setText(IN_PRODUCT_DATA.get("clad_total_views"));
        txtAdID.setText(IN_PRODUCT_DATA.get("clad_id"));
        // Reports a view for this ad each time prepareViews runs.
        updateViewCount();
    }

    @Override
    public void setActionListeners() {

    }

    private void getIntentData() {
        IN_PRODUCT_DATA = (HashMap<String, String>) getIntent().getSerializableExtra("IN_PRODUCT_DATA");
    }

    private void updateViewCount() {
        // Both callbacks are empty, so the reply and any failure are ignored and the screen is not
        // refreshed.
        gbDataProvider.updateViewCount(IN_PRODUCT_DATA.get("clad_id"), new WebCallListener() {
            @Override
            public void onCallComplete(int STATUS, String MESSAGE, ArrayList<HashMap<String, String>> DATA, Object OBJECT) {

            }

            @Override
            public void onProgressUpdate(int progress) {

            }
        });
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.lable_myad_detail));
        // The subtitle comes from a separate IN_AD_TITLE extra, not from clad_title in the map.
        toolbar.setSubtitle(getIntent().getStringExtra("IN_AD_TITLE"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen and lets any shared-element transition run in
                // reverse.
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Pages come from the enclosing activity's IN_PRODUCT_IMAGES. Each page object is the inflated
     * view itself, which isViewFromObject and destroyItem rely on.
     */
    private class ProductImagesSliderPageAdapter extends PagerAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public ProductImagesSliderPageAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the array live, so it must be parsed before the adapter is attached.
            return IN_PRODUCT_IMAGES.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View itemView = mLayoutInflater.inflate(R.layout.gb_product_detail_image_fragment, container, false);
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            final ImageView imageView = (ImageView) itemView.findViewById(R.id.imgProduct);
            try {
                // Loads ad_main_image with the inherited imageOptions. The progress bar shows
                // while loading and is hidden on success, failure or cancellation. A missing entry
                // or key is caught and leaves the page without an image.
                imageLoader.displayImage(IN_PRODUCT_IMAGES.getJSONObject(position).getString("ad_main_image"), imageView, imageOptions,
                        new ImageLoadingListener() {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo screen gets the whole image array as a JSON string plus the tapped
                    // position, so it can open on the same image.
                    Intent intent = new Intent(GbMyActiveAdDetails.this, GBProductPhotosActivity.class);
                    intent.putExtra("IN_PRODUCT_IMAGES", IN_PRODUCT_IMAGES.toString());
                    intent.putExtra("IN_PRODUCT_TITLE", IN_PRODUCT_DATA.get("clad_title"));
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of gb_product_detail_image_fragment to be a
            // RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

    }
}
