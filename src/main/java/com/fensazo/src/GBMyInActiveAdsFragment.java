/*
 * Shows the signed-in user's ads as a paged list inside GBMyAdsActivity. The list is filtered by
 * the "status" argument and by the activity's selected category and search text. getMyInActiveAds
 * runs a fresh first-page query whenever the fragment becomes visible or update is called, and
 * replaces both productsData and the adapter. The scroll listener then appends further pages
 * through the same GBDataProvider, whose isCalling and hasNextPage state controls when another
 * page may be requested. productsData is shared by both loaders and the adapter, and a null entry
 * in it stands for the loading footer row.
 */
package com.fensazo.src;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.fensazo.R;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartFragment;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.SnackbarListener;
import com.fensazo.weservice.WebCallListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Lists the signed-in user's ads with the status given in the "status" argument ("Active" or
 * "Inactive"). Pages are loaded from GBDataProvider as the user scrolls to the end.
 */
@SuppressWarnings("unchecked")
public class GBMyInActiveAdsFragment extends SmartFragment {

    /**
     * Used only to show the no-image placeholder; real ad images are loaded with Glide.
     */
    private ImageLoader imageLoader;
    private RecyclerView rvProducts;
    private SmartTextView txtNoDataFound;
    /**
     * One provider serves both the first-page load and the scroll appends, so its paging state
     * carries over from one to the next.
     */
    private GBDataProvider gbDataProvider;

    /**
     * Request code passed to startActivityForResult when a row is tapped.
     */
    private final int EDIT_AD = 1;
    /**
     * Holds the last value from setMenuVisibility, so prepareViews can tell whether to load right
     * away.
     */
    private boolean isFragmentVisible = false;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Replaced wholesale on each fresh load and appended to while paging. The adapter reads it
     * directly, so every change must be followed by a notify call.
     */
    private ArrayList<HashMap<String, String>> productsData;
    private RecyclerViewProductAdapter recyclerViewProductAdapter;

    @Override
    public void initComponents(View view) {
        imageLoader = ImageLoader.getInstance();
        gbDataProvider = new GBDataProvider(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());

        rvProducts = (RecyclerView) view.findViewById(R.id.rvProducts);
        // Item changes do not resize the RecyclerView itself, so inserts and removes can skip a
        // full relayout.
        rvProducts.setHasFixedSize(true);
        rvProducts.setLayoutManager(linearLayoutManager);
        txtNoDataFound = (SmartTextView) view.findViewById(R.id.txtNoDataFound);
    }

    @Override
    public void prepareViews(View view) {
        // A fragment created while hidden does not query here; it waits for
        // setMenuVisibility(true).
        if (isFragmentVisible) {
            getMyInActiveAds();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        isFragmentVisible = menuVisible;
        // setMenuVisibility can arrive before initComponents has found the views; in that case
        // only the flag is stored and prepareViews does the load later.
        if (menuVisible && rvProducts != null) {
            getMyInActiveAds();
        }
    }

    @Override
    public void setActionListeners(View view) {
        rvProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The three values give the index just past the last visible row.
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();

                // With the first visible row at 7, 3 rows visible and 10 in total, 7 + 3 >= 10
                // triggers a page load. A list of zero or one row never pages.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount > 1) {
                    // Skipping while a call is in flight stops repeated scroll events from firing
                    // duplicate requests; hasNextPage stops requests after the last page.
                    if (!gbDataProvider.isCalling() && gbDataProvider.hasNextPage()) {
                        // a null entry is shown as the loading footer
                        productsData.add(null);
                        recyclerViewProductAdapter.notifyItemInserted(productsData.size() - 1);

                        // Reads the same filters as the first load so the appended page matches
                        // the rows already shown.
                        String categoryID = null;
                        String SearchText = null;
                        if (getActivity() instanceof GBMyAdsActivity) {
                            categoryID = ((GBMyAdsActivity) getActivity()).getSelectedCategoryID();
                            SearchText = ((GBMyAdsActivity) getActivity()).getSearchText();
                        }
                        // The user ID falls back to an empty string when none is stored; the
                        // status comes from the fragment arguments.
                        gbDataProvider.getMyProductList(SmartApplication.readSharedPreferences().getString("userID", ""), getArguments().getString("status"), categoryID, SearchText, new WebCallListener() {
                            @Override
                            public void onProgressUpdate(int progressInPercentage) {
                            }

                            @Override
                            public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> data, Object errObj) {
                                // The footer is removed before checking the response, so it
                                // disappears even when the call fails. With 10 rows plus the
                                // footer the size is 11; after the removal it is 10, which is the
                                // footer's old index passed to notifyItemRemoved.
                                productsData.remove(productsData.size() - 1);
                                recyclerViewProductAdapter.notifyItemRemoved(productsData.size());

                                if (responseCode == 200) {
                                    // With 10 rows and 10 new ones, start is 10 and rows 10 to 19
                                    // are announced. Non-200 responses append nothing.
                                    int start = productsData.size();
                                    productsData.addAll(data);
                                    recyclerViewProductAdapter.notifyItemRangeInserted(start, data.size());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reloads from the first page using the activity's current category and search text.
     */
    public void update() {
        getMyInActiveAds();
    }

    private void getMyInActiveAds() {
        ((GBMyAdsActivity) getActivity()).showLoadingDialog();
        // Called before each fresh query so the provider starts its paging over instead of
        // continuing from the last appended page.
        gbDataProvider.restorePagingSettings();
        String searchQuery = null;
        String categoryId = null;

        if (getActivity() instanceof GBMyAdsActivity) {
            categoryId = ((GBMyAdsActivity) getActivity()).getSelectedCategoryID();
            searchQuery = ((GBMyAdsActivity) getActivity()).getSearchText();

        }
        // Same request as the paging call, but its result replaces the whole list instead of
        // extending it.
        gbDataProvider.getMyProductList(SmartApplication.readSharedPreferences().getString("userID", ""), getArguments().getString("status"), categoryId, searchQuery, new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressInPercentage) {
            }

            @Override
            public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> data, Object errObj) {
                ((GBMyAdsActivity) getActivity()).setTitleCount();

                if (responseCode == 200) {
                    if (data != null && data.size() > 0) {
                        ((GBMyAdsActivity) getActivity()).setTitleCount();
                        txtNoDataFound.setVisibility(View.GONE);
                        rvProducts.setVisibility(View.VISIBLE);

                        // A new list and a new adapter drop any appended pages or footer left from
                        // earlier scrolling.
                        productsData = data;
                        recyclerViewProductAdapter = new RecyclerViewProductAdapter();
                        rvProducts.setAdapter(recyclerViewProductAdapter);
                    } else {
                        // Detaching the adapter clears rows from a previous query before the empty
                        // message is shown.
                        rvProducts.setAdapter(null);
                        rvProducts.setVisibility(View.GONE);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                        txtNoDataFound.setText(getString(R.string.no_inactive_ads_found));
                    }

                } else if (responseCode == 403) {
                    // A 403 response gets the same empty-list screen as a successful response with
                    // no rows.
                    rvProducts.setAdapter(null);
                    rvProducts.setVisibility(View.GONE);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    txtNoDataFound.setText(getString(R.string.no_inactive_ads_found));

                } else if (responseCode == 504) {
                    // The snackbar stays until dismissed; Retry reruns the full first-page load
                    // with the current filters.
                    SmartUtils.showSnackBar(getActivity(), getString(R.string.server_timeout), Snackbar.LENGTH_INDEFINITE, getString(R.string.caption_retry), new SnackbarListener() {
                        @Override
                        public void onButtonClick() {
                            getMyInActiveAds();
                        }
                    });
                } else {
                    // The message is looked up by resource name, e.g. code 500 reads the string
                    // named "code500"; a code without one shows the server's message.
                    int id = getResources().getIdentifier("code" + responseCode, "string", getActivity().getPackageName());
                    SmartUtils.showSnackBar(getActivity(), id == 0 ? responseMessage : getString(id), Snackbar.LENGTH_SHORT);
                }
                ((GBMyAdsActivity) getActivity()).hideLoadingDialog();
            }
        });
    }

    @Override
    public int setLayoutId() {
        return R.layout.gb_my_active_ads_list;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    private class RecyclerViewProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type constants; getItemViewType picks one for each position.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == VIEW_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_my_active_ads_list_item, parent, false);
                vh = new ListViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_footer, parent, false);
                vh = new ProgressViewHolder(v);
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the paging footer; every other entry is an ad row.
            return productsData.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ListViewHolder) {
                final ListViewHolder vh = (ListViewHolder) holder;

                final HashMap<String, String> row = productsData.get(position);

                try {
                    // "clad_image" holds a JSON array string, and the first object's
                    // "ad_main_image" is used as the cover. Parse errors are caught here, so the
                    // text fields below are still bound.
                    JSONArray jArray = new JSONArray(row.get("clad_image"));
                    if (jArray.length() > 0) {
                        // The spinner shows until the listener hides it on success or failure.
                        // Returning false lets Glide still set the image or the error drawable.
                        vh.progressBar.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .load(jArray.getJSONObject(0).getString("ad_main_image"))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        vh.progressBar.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        vh.progressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .into(vh.imgProduct);
                    } else {
                        vh.progressBar.setVisibility(View.GONE);
                        // An ad with an empty image array gets the bundled placeholder, using the
                        // display options held by GBMasterActivity.
                        imageLoader.displayImage("drawable://" + R.drawable.no_image_available, vh.imgProduct, ((GBMasterActivity) getActivity()).imageOptions);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                vh.txtProductViews.setText(row.get("clad_total_views"));
                vh.txtProductTotalWhatsapp.setText(row.get("received_whatsapp_chat"));
                vh.txtProductTotalAddedFav.setText(row.get("user_added_as_favorite"));
                vh.txtProductTotalReceivedCall.setText(row.get("received_call_total"));

                vh.txtProductName.setText(row.get("clad_title"));
                // A row is featured only when "is_paid" is exactly "1". Both branches set the
                // badge and the card colour because holders are reused for other rows.
                if (row.containsKey("is_paid") && "1".equals(row.get("is_paid"))) {
                    vh.txtFeatured.setVisibility(View.VISIBLE);
                    vh.RootView.setCardBackgroundColor(getResources().getColor(R.color.windowBgColor));
                } else {
                    vh.txtFeatured.setVisibility(View.GONE);
                    vh.RootView.setCardBackgroundColor(getResources().getColor(R.color.white));
                }

                // The listener captures this position's row map, so a tap opens the ad that was
                // bound here.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent adDetailsIntent = new Intent(getActivity(), GBMyActiveAdInfo.class);
                        adDetailsIntent.putExtra("IN_AD_TITLE", row.get("clad_title"));
                        // The whole row map is sent as an extra; HashMap is Serializable.
                        adDetailsIntent.putExtra("IN_MYACTIVE_ADS", row);

                        // The product image is the shared element, under the transition name
                        // "productImage".
                        Pair<View, String> p1 = Pair.create(view.findViewById(R.id.imgProduct), "productImage");
                        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), p1);
                        // Started through the activity, so the EDIT_AD result is delivered to the
                        // activity.
                        ActivityCompat.startActivityForResult(getActivity(), adDetailsIntent, EDIT_AD, activityOptions.toBundle());
                    }
                });

            } else {
                ProgressViewHolder vh = (ProgressViewHolder) holder;
                // The footer only signals that a page is loading, so its progress bar has no set
                // value.
                vh.progressBar.setIndeterminate(true);
            }
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgProduct;
            public ProgressBar progressBar;
            public SmartTextView txtProductName, txtProductViews, txtProductTotalWhatsapp, txtProductTotalAddedFav, txtProductTotalReceivedCall, txtFeatured;
            public CardView RootView;

            public ListViewHolder(View v) {
                super(v);
                imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                txtProductName = (SmartTextView) v.findViewById(R.id.txtProductName);
                txtProductViews = (SmartTextView) v.findViewById(R.id.txtProductViews);
                txtProductTotalWhatsapp = (SmartTextView) v.findViewById(R.id.txtProductTotalWhatsapp);
                txtProductTotalAddedFav = (SmartTextView) v.findViewById(R.id.txtProductTotalAddedFav);
                txtProductTotalReceivedCall = (SmartTextView) v.findViewById(R.id.txtProductTotalReceivedCall);
                txtFeatured = (SmartTextView) v.findViewById(R.id.btnFeautured);
                // The item layout's root view is the CardView whose background marks featured ads.
                RootView = (CardView) v;
            }
        }

        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View v) {
                super(v);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            }
        }

        @Override
        public int getItemCount() {
            // Before the first successful load productsData is null, so the list shows zero rows.
            return productsData == null ? 0 : productsData.size();
        }
    }
}
