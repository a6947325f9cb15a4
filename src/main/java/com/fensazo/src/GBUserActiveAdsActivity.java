/*
 * Lists the active ads of the user whose ID comes in the intent, loading them in pages through
 * GBDataProvider. prepareViews loads the first page after resetting the provider's paging, and
 * replaces both productsData and the adapter. Scrolling to the last row appends a null footer
 * entry, fetches the next page with the same request, and then swaps the footer for the new rows.
 * Tapping a row hands the whole list and that row's position to the detail screen. Any
 * non-cancelled return from that screen reloads the list from the first page. The adapter reads
 * productsData directly, so each change to the list is followed by the matching notify call.
 */
package com.fensazo.src;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fensazo.R;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.SnackbarListener;
import com.fensazo.weservice.WebCallListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class GBUserActiveAdsActivity extends GBMasterActivity {

    private RecyclerView rvProducts;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerViewProductAdapter recyclerViewProductAdapter;

    private ImageLoader imageLoader;
    private GBDataProvider gbDataProvider;

    /**
     * Shared by the adapter and the paging code. It is null until the first non-empty load, and it
     * holds one null entry at its end while a further page is loading.
     */
    private ArrayList<HashMap<String, String>> productsData;

    /**
     * Request code for the detail screen. A result for it other than RESULT_CANCELED reloads the
     * list.
     */
    private final int EDIT_AD = 1;

    @Override
    public void initComponents() {
        super.initComponents();
        imageLoader = ImageLoader.getInstance();
        gbDataProvider = new GBDataProvider(GBUserActiveAdsActivity.this);
        linearLayoutManager = new LinearLayoutManager(this);
        rvProducts = (RecyclerView) findViewById(R.id.rvProducts);
        rvProducts.setHasFixedSize(true);
        rvProducts.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void prepareViews() {
        getProductsList();
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();

        rvProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                final int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();

                // The condition holds once the last row is on screen. For example, with first
                // visible position 6, 4 visible rows and 10 rows in all, 6 + 4 = 10 >= 10.
                if ((firstVisibleItemPosition + visibleItemCount) >= totalItemCount) {
                    // At least two rows are needed, so nothing loads before a list exists (the
                    // count is 0 with no adapter) or while it holds a single row. isCalling blocks
                    // a second request while one is in flight, and hasNextPage stops loading after
                    // the last page.
                    if (totalItemCount > 1) {
                        if (!gbDataProvider.isCalling()) {
                            if (gbDataProvider.hasNextPage()) {
                                // null entry shows the loading footer
                                productsData.add(null);
                                // The footer goes in before the request starts, so it shows while
                                // the page loads.
                                recyclerViewProductAdapter.notifyItemInserted(productsData.size() - 1);

                                // This is the same request as the first load, but without the
                                // restorePagingSettings call that getProductsList makes first.
                                gbDataProvider.getUserProductList(SmartApplication.readSharedPreferences().getString("userID", ""), getIntent().getStringExtra("IN_USER_ID"), "Active", new WebCallListener() {
                                    @Override
                                    public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> arrayList, Object response) {
                                        // The footer is always the last entry, so it is removed
                                        // whatever the status. With 10 ads the footer sits at
                                        // index 10. After removal the size is 10, which is the
                                        // index passed to notifyItemRemoved.
                                        productsData.remove(productsData.size() - 1);
                                        recyclerViewProductAdapter.notifyItemRemoved(productsData.size());
                                        // On 200 the new rows are appended and announced as one
                                        // range: 10 existing rows plus 10 new ones gives start 10
                                        // and rows 10 to 19. Other statuses add nothing and show
                                        // no message.
                                        if (responseCode == 200) {
                                            int start = productsData.size();
                                            productsData.addAll(arrayList);
                                            recyclerViewProductAdapter.notifyItemRangeInserted(start, arrayList.size());
                                        }
                                    }

                                    @Override
                                    public void onProgressUpdate(int i) {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the first page, showing the loading dialog until the call completes with any status. A
     * non-empty 200 response becomes productsData and gets a fresh adapter. An empty 200 response,
     * or a 403, clears the adapter and shows the no-ads message: indefinitely for the empty case,
     * for a long duration on 403. A 504 keeps the current rows and offers a retry that calls this
     * method again.
     */
    private void getProductsList() {
        showLoadingDialog();
        // Paging is reset before each full reload, including reloads after an edit or a retry.
        gbDataProvider.restorePagingSettings();
        gbDataProvider.getUserProductList(SmartApplication.readSharedPreferences().getString("userID", ""), getIntent().getStringExtra("IN_USER_ID"), "Active", new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> arrayList, Object response) {
                if (responseCode == 200) {
                    if (arrayList != null && arrayList.size() > 0) {
                        // The response list itself becomes productsData, and later pages are
                        // appended to that same object.
                        productsData = arrayList;
                        recyclerViewProductAdapter = new RecyclerViewProductAdapter();
                        rvProducts.setAdapter(recyclerViewProductAdapter);
                        SmartUtils.hideSnackBar(GBUserActiveAdsActivity.this);
                    } else {
                        rvProducts.setAdapter(null);
                        SmartUtils.showSnackBar(GBUserActiveAdsActivity.this, getString(R.string.no_user_ads_found), Snackbar.LENGTH_INDEFINITE);
                    }
                } else if (responseCode == 403) {
                    rvProducts.setAdapter(null);
                    SmartUtils.showSnackBar(GBUserActiveAdsActivity.this, getString(R.string.no_user_ads_found), Snackbar.LENGTH_LONG);
                } else if (responseCode == 504) {
                    SmartUtils.showSnackBar(GBUserActiveAdsActivity.this, getString(R.string.server_timeout), Snackbar.LENGTH_INDEFINITE, getString(R.string.caption_retry), new SnackbarListener() {
                        @Override
                        public void onButtonClick() {
                            getProductsList();
                        }
                    });
                } else {
                    // Other statuses look up a string resource named "code" plus the status. For
                    // example, 500 looks up "code500"; a status without one shows the server's
                    // message.
                    int id = getResources().getIdentifier("code" + responseCode, "string", getPackageName());
                    SmartUtils.showSnackBar(GBUserActiveAdsActivity.this, id == 0 ? message : getString(id), Snackbar.LENGTH_LONG);
                }
                hideLoadingDialog();
            }

            @Override
            public void onProgressUpdate(int i) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results for other request codes, leave the list as it is.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == EDIT_AD) {
                getProductsList();
            }
        }
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Ads By " + getIntent().getStringExtra("IN_USER_NAME"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_user_active_ads_list;
    }

    /**
     * Shows an ad row for each map in productsData and a progress footer for each null entry. The
     * paging code adds that null entry at the end while a page loads.
     */
    private class RecyclerViewProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_ITEM = 1;
        private final int VIEW_PROGRESS = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == VIEW_ITEM) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_user_ads_list_item, parent, false);
                viewHolder = new ListViewHolder(itemView);
            } else {
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_footer, parent, false);
                viewHolder = new ProgressViewHolder(footerView);
            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type depends only on whether the entry is null, so the footer needs no extra
            // marker.
            return productsData.get(position) != null ? VIEW_ITEM : VIEW_PROGRESS;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            if (holder1 instanceof ListViewHolder) {
                final ListViewHolder holder = (ListViewHolder) holder1;
                HashMap<String, String> details = productsData.get(position);
                try {
                    // clad_image holds a JSON array of image objects. Only the first object's
                    // ad_thumb_image is shown. The row's progress bar stays visible until loading
                    // fails, completes or is cancelled.
                    JSONArray imgArray = new JSONArray(details.get("clad_image"));
                    if (imgArray.length() > 0) {
                        imageLoader.displayImage(imgArray.getJSONObject(0).getString("ad_thumb_image"), holder.imgProduct, imageOptions, new ImageLoadingListener() {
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
                        holder.progressBar.setVisibility(View.GONE);
                        imageLoader.displayImage("drawable://" + R.drawable.no_image_available, holder.imgProduct, imageOptions);
                    }
                } catch (Exception e) {
                    // Missing or malformed image JSON is only printed. The image view and the
                    // progress bar are left unchanged.
                    e.printStackTrace();
                }

                holder.txtProductName.setText(details.get("clad_title"));
                holder.txtCategoryName.setText(details.get("cat_name"));
                // The price is the currency string followed by clad_price exactly as sent, with no
                // number formatting.
                holder.txtProductPrice.setText(getString(R.string.app_currency) + details.get("clad_price"));
                try {
                    // If clad_created_date does not match this pattern, the exception is caught
                    // and this row's time and location text is cleared.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The date is parsed in the device's default time zone before its epoch millis
                    // go to calculateAdPostTime.
                    Date d = dateFormat.parse(details.get("clad_created_date"));
                    // The locality is used when it is non-empty and not the literal text "null".
                    // Otherwise the city follows " in ".
                    if (!TextUtils.isEmpty(details.get("clad_locality")) && !details.get("clad_locality").equalsIgnoreCase("null")) {
                        holder.txtProductTimeLocation.setText(calculateAdPostTime(d.getTime()) + " in " + details.get("clad_locality"));
                    } else {
                        holder.txtProductTimeLocation.setText(calculateAdPostTime(d.getTime()) + " in " + details.get("clad_city"));
                    }
                } catch (Exception e) {
                    holder.txtProductTimeLocation.setText("");
                    e.printStackTrace();
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The whole list goes to the detail screen through a field on the
                        // application object, and the row's index goes through the "position"
                        // extra. Both are read from the list as it stands when the row is tapped.
                        Intent intent=new Intent(GBUserActiveAdsActivity.this, GBProductDetailActivity.class);
                        ((SmartApplication) getApplication()).productsData=productsData;
                        // The position is the one captured when this row was bound.
                        intent.putExtra("position", position);
                        startActivityForResult(intent, EDIT_AD);
                    }
                });
            } else {
                ((ProgressViewHolder) holder1).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the first non-empty load sets productsData.
            return productsData == null ? 0 : productsData.size();
        }

        /**
         * Holds the views of one ad row, looked up once when the row is created.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgProduct;
            public ProgressBar progressBar;
            public SmartTextView txtProductName, txtCategoryName, txtProductPrice, txtProductTimeLocation;

            public ListViewHolder(View view) {
                super(view);
                imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                txtProductName = (SmartTextView) view.findViewById(R.id.txtProductName);
                txtCategoryName = (SmartTextView) view.findViewById(R.id.txtCategoryName);
                txtProductPrice = (SmartTextView) view.findViewById(R.id.txtProductPrice);
                txtProductTimeLocation = (SmartTextView) view.findViewById(R.id.txtProductTimeLocation);
            }
        }

        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            /**
             * The footer layout holds only this progress bar, which is set to indeterminate on
             * bind.
             */
            public ProgressViewHolder(View view) {
                super(view);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
    }
}
