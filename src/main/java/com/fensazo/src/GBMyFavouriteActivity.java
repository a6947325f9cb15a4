/*
 * Shows the stored user's saved ads as a list of cards, with actions to clear the whole list or to
 * open, chat about or view each ad. getFavourites and removeAllFavourites each show the loading
 * dialog, call GBDataProvider, and use the reply code to switch between the list and the empty
 * panel before hiding the dialog. The shared favouritesData list serves three readers: the adapter
 * binds from it, onPrepareOptionsMenu checks it to decide whether to show the remove-all action,
 * and a row click hands it to the application object for the detail screen. The views and provider
 * set in initComponents are used by every later fetch, so initComponents has to run before
 * prepareViews or onResume load data.
 */
package com.fensazo.src;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fensazo.R;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertMagnatic;
import com.fensazo.smartListeners.SnackbarListener;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The overrides below supply this screen's layout, views, listeners and toolbar title to
 * GBMasterActivity.
 */
public class GBMyFavouriteActivity extends GBMasterActivity {

    private GBDataProvider gbDataProvider;
    private ImageLoader imageLoader;
    private RecyclerViewFavouritesAdapter recyclerViewFavouritesAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rvFavouriteProducts;
    private LinearLayout lnrFavouritesEmpty;

    /**
     * Starts empty, is replaced whole by each successful fetch, and is set to null by a successful
     * remove-all, so getItemCount and onPrepareOptionsMenu both check it for null.
     */
    private ArrayList<HashMap<String, String>> favouritesData = new ArrayList<>();

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        imageLoader = ImageLoader.getInstance();

        this.lnrFavouritesEmpty = (LinearLayout) findViewById(R.id.lnrFavouritesEmpty);
        this.linearLayoutManager = new LinearLayoutManager(this);
        this.rvFavouriteProducts = (RecyclerView) findViewById(R.id.rvFavouriteProducts);
        this.rvFavouriteProducts.setHasFixedSize(true);
        this.rvFavouriteProducts.setLayoutManager(linearLayoutManager);
        // Every card gets 3 units, scaled by convertSizeToDeviceDependent, on each side;
        // SpacesItemDecoration explains how these gaps add up between cards.
        this.rvFavouriteProducts.addItemDecoration(new SpacesItemDecoration(SmartUtils.convertSizeToDeviceDependent(this, 3),
                        SmartUtils.convertSizeToDeviceDependent(this, 3)));
        selectDrawerItem(3);
    }

    @Override
    public void prepareViews() {
        // First load of the list; it relies on the provider and views created in initComponents.
        getFavourites();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is held by SmartUtils and is cleared before the fetch, so setting it once
        // causes one reload rather than one reload per resume.
        if (SmartUtils.isReloadRequired()) {
            SmartUtils.setIsReloadRequired(false);
            getFavourites();
        }
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
    }

    /**
     * Fetches the favourites for the user ID saved in shared preferences, which is the empty
     * string when none is saved, and updates the screen from the reply code. The loading dialog
     * shown here is hidden in the callback whatever the code.
     */
    private void getFavourites() {
        showLoadingDialog();
        gbDataProvider.getFavourites(SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener() {
            @Override
            public void onCallComplete(int callCode, String response, ArrayList<HashMap<String, String>> aryList, Object object) {
                switch (callCode) {
                    case 200:
                        lnrFavouritesEmpty.setVisibility(View.GONE);
                        rvFavouriteProducts.setVisibility(View.VISIBLE);
                        // The reply list replaces the old one, and a new adapter is attached
                        // instead of notifying the old one, so the adapter always reads the list
                        // just received.
                        favouritesData = aryList;
                        recyclerViewFavouritesAdapter = new RecyclerViewFavouritesAdapter();
                        rvFavouriteProducts.setAdapter(recyclerViewFavouritesAdapter);
                        break;

                    // A 403 is handled as an empty result: the empty panel replaces the list.
                    case 403:
                        lnrFavouritesEmpty.setVisibility(View.VISIBLE);
                        rvFavouriteProducts.setVisibility(View.GONE);
                        break;

                    case 504:
                        // The snackbar stays until it is dismissed, and its retry button calls
                        // getFavourites again, which shows the loading dialog once more.
                        SmartUtils.showSnackBar(GBMyFavouriteActivity.this, getString(R.string.server_timeout), Snackbar.LENGTH_INDEFINITE, getString(R.string.caption_retry), new SnackbarListener() {
                            @Override
                            public void onButtonClick() {
                                getFavourites();
                            }
                        });
                        break;

                    default:
                        // The message comes from a string resource named after the code, so a 500
                        // reads the resource "code500"; a code without one shows the server's
                        // message.
                        int id = getResources().getIdentifier("code" + callCode, "string", getPackageName());
                        SmartUtils.showSnackBar(GBMyFavouriteActivity.this, id == 0 ? response : getString(id), Snackbar.LENGTH_LONG);
                }
                // Runs for every reply code so that onPrepareOptionsMenu checks favouritesData
                // again and shows or hides the remove-all action.
                invalidateOptionsMenu();
                hideLoadingDialog();
            }

            @Override
            public void onProgressUpdate(int percentageComplete) {
            }
        });
    }

    /**
     * Asks the server to delete all of the stored user's favourites; in this class it is only
     * called after the user confirms in onOptionsItemSelected.
     */
    private void removeAllFavourites() {
        showLoadingDialog();
        gbDataProvider.removeFavourites(SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener() {
            @Override
            public void onCallComplete(int callCode, String response, ArrayList<HashMap<String, String>> aryList, Object object) {
                switch (callCode) {
                    case 200:
                        // The list empties and the remove-all action goes; any code other than
                        // 200 leaves the screen as it was.
                        favouritesData = null;
                        rvFavouriteProducts.setAdapter(null);
                        rvFavouriteProducts.setVisibility(View.GONE);
                        lnrFavouritesEmpty.setVisibility(View.VISIBLE);
                        invalidateOptionsMenu();
                        break;
                }
                // Hidden whatever the code, including failures, so the dialog does not stay up
                // after a reply.
                hideLoadingDialog();
            }

            @Override
            public void onProgressUpdate(int percentageComplete) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favourites, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_remove) {
            // The delete runs only after the user picks yes; picking no closes the dialog and does
            // nothing else.
            SmartUtils.getConfirmDialog(GBMyFavouriteActivity.this, getString(R.string.clear_the_list), getString(R.string.clear_the_ad_message), getString(R.string.yes), getString(R.string.no), true, new AlertMagnatic() {
                @Override
                public void PositiveMethod(DialogInterface dialogInterface, int id) {
                    removeAllFavourites();
                }

                @Override
                public void NegativeMethod(DialogInterface dialogInterface, int id) {

                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The remove-all action shows only when there is at least one favourite; a null list, as
        // after a remove-all, or an empty list hides it.
        if (favouritesData != null && favouritesData.size() > 0) {
            menu.findItem(R.id.action_remove).setVisible(true);
        } else {
            menu.findItem(R.id.action_remove).setVisible(false);
        }
        return true;
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        toolbar.setTitle(getString(R.string.nav_my_favourites));
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_my_favourites_list;
    }

    /**
     * Each item gets space on its left and right and semispace above and below, so two
     * neighbouring cards sit two semispaces apart while the first and last cards keep one
     * semispace at the list's edge.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;
        private int semispace;

        public SpacesItemDecoration(int space, int semispace) {
            this.space = space;
            this.semispace = semispace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.top = semispace;
            outRect.bottom = semispace;
        }
    }

    /**
     * Binds the enclosing activity's favouritesData rather than a copy of its own, which is why
     * getFavourites attaches a new adapter each time that field gets a new list.
     */
    public class RecyclerViewFavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public RecyclerViewFavouritesAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same product card layout; it is inflated without attaching so
            // that the RecyclerView can add it itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_products_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
            final ViewHolder holder = (ViewHolder) holder1;

            // Each row is a map keyed by the server's field names, such as clad_title or
            // supplier_id.
            final HashMap<String, String> row = favouritesData.get(position);

            try {
                // clad_image holds a JSON array as text, and only its first entry's thumbnail is
                // shown. A null value or bad JSON is caught below, where the card gets the
                // placeholder, and the text fields are still bound.
                JSONArray adImagesArray = new JSONArray(row.get("clad_image"));
                if (adImagesArray.length() > 0) {
                    JSONObject adImage = adImagesArray.getJSONObject(0);
                    // The spinner shows while the thumbnail loads and is hidden on success,
                    // failure or cancel, so it does not stay visible once loading ends.
                    imageLoader.displayImage(adImage.getString("ad_thumb_image"), holder.imgProduct, imageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // An empty image array gets the bundled placeholder and no spinner.
                    holder.progressBar.setVisibility(View.GONE);
                    imageLoader.displayImage("drawable://" + R.drawable.no_image_available, holder.imgProduct, imageOptions);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.progressBar.setVisibility(View.GONE);
                imageLoader.displayImage("drawable://" + R.drawable.no_image_available, holder.imgProduct, imageOptions);
            }

            holder.txtProductName.setText(row.get("clad_title"));
            holder.txtDescription.setText(row.get("clad_description"));
            // The currency string is joined directly to the price, with no space between them.
            holder.txtProductPrice.setText(getString(R.string.app_currency) + row.get("clad_price"));
            try {
                // The creation time has to be in yyyy-MM-dd HH:mm:ss form; its epoch milliseconds
                // are passed to calculateAdPostTime, which builds the time part of the line.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row.get("clad_created_date"));
                // Locality is preferred; the city is used when locality is missing, empty or
                // "null". A date that fails to parse skips only this line.
                if (TextUtils.isEmpty(row.get("clad_locality")) || row.get("clad_locality").equalsIgnoreCase("null")) {
                    holder.txtProductTimeLocation.setText(calculateAdPostTime(date.getTime()) + " in " + row.get("clad_city"));
                } else {
                    holder.txtProductTimeLocation.setText(calculateAdPostTime(date.getTime()) + " in " + row.get("clad_locality"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A missing or non-numeric supplier_id makes parseInt throw, and the value falls back
            // to 0. For example, "12" shows the Buy Now button, while "abc", null, 0 or a negative
            // number hides it.
            int supplierId;
            try {
                supplierId = Integer.parseInt(row.get("supplier_id"));
            } catch (Exception ex) {
                ex.printStackTrace();
                supplierId = 0;
            }
            if (supplierId > 0) {
                holder.btnBuyNow.setVisibility(View.VISIBLE);
            } else {
                holder.btnBuyNow.setVisibility(View.GONE);
            }

            // Paid ads show the featured label and use the window background colour on the card.
            // Every other row, including one with no is_paid key, is set back to white so that a
            // recycled holder does not keep the previous row's styling.
            if (row.containsKey("is_paid") && "1".equals(row.get("is_paid"))) {
                holder.txtFeatured.setVisibility(View.VISIBLE);
                holder.RootView.setCardBackgroundColor(getResources().getColor(R.color.windowBgColor));
            } else {
                holder.txtFeatured.setVisibility(View.GONE);
                holder.RootView.setCardBackgroundColor(getResources().getColor(R.color.white));
            }

            holder.btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open WhatsApp only when the seller has a WhatsApp number and does not hide it
                    if (!(row.containsKey("u_whatsapp")) || TextUtils.isEmpty(row.get("u_whatsapp")) || !(row.containsKey("hide_my_number")) || "1".equals(row.get("hide_my_number"))) {
                        // The in-app chat receives the ad owner's ID, the ad ID and the whole row
                        // map as extras.
                        Intent intent = new Intent(GBMyFavouriteActivity.this, GBChatConversationsActivity.class);
                        intent.putExtra("IN_USERID", row.get("clad_uid"));
                        intent.putExtra("IN_ADID", row.get("clad_id"));
                        intent.putExtra("IN_PRODUCT_DATA", row);
                        startActivity(intent);
                    } else {
                        try {
                            String toNumber = row.get("u_whatsapp");
                            if (!TextUtils.isEmpty(toNumber)) {
                                toNumber = toNumber.replaceAll(" ", "");
                                // Spaces are removed first, so a ten-digit number written with
                                // spaces still gets the +91 prefix; numbers of any other length
                                // are passed on unchanged.
                                if (toNumber.length() == 10) {
                                    toNumber = "+91" + toNumber;
                                }
                            }
                            // The message text is URL-encoded as UTF-8 before it is placed in the
                            // wa.me query; the checked UnsupportedEncodingException is only
                            // logged.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://wa.me/%s?text=%s", toNumber, URLEncoder.encode("I am interested in this item " + row.get("share"), "UTF-8"))));
                            startActivity(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GBMyFavouriteActivity.this, GBProductDetailActivity.class);
                    ((SmartApplication) getApplication()).productsData = favouritesData;
                    intent.putExtra("position", position);
                    intent.putExtra("FROM_ACTIVITY", "favourite");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list is null after a successful remove-all, so that case counts as an empty
            // list.
            if (favouritesData == null) {
                return 0;
            }
            return favouritesData.size();
        }

        /**
         * Looks up each child view once per inflated card; the item layout's root has to be a
         * CardView for the cast to RootView to succeed.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgProduct, imgPhoneVerified;
            public SmartTextView txtProductName, txtDescription, txtProductPrice, txtProductTimeLocation, txtFeatured;
            public ProgressBar progressBar;
            public SmartButton btnChat, btnBuyNow;
            public CardView RootView;

            public ViewHolder(View view) {
                super(view);
                this.imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
                this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                this.txtDescription = (SmartTextView) view.findViewById(R.id.txtDescription);
                this.txtProductName = (SmartTextView) view.findViewById(R.id.txtProductName);
                this.txtProductPrice = (SmartTextView) view.findViewById(R.id.txtProductPrice);
                this.txtProductTimeLocation = (SmartTextView) view.findViewById(R.id.txtProductTimeLocation);
                this.imgPhoneVerified = (ImageView) view.findViewById(R.id.imgPhoneVerified);
                this.btnChat = (SmartButton) view.findViewById(R.id.btnChat);
                this.btnBuyNow = (SmartButton) view.findViewById(R.id.btnBuyNow);
                this.txtFeatured = (SmartTextView) view.findViewById(R.id.btnFeautured);
                this.RootView = (CardView) view;
            }
        }
    }
}
