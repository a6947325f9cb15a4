/*
 * Searches the server's product ads by typed text and an optional category, and shows the results
 * in a paged, pull-to-refresh list. getProductsList resets the GBDataProvider paging and loads the
 * first page. It then replaces productsData and attaches a fresh RecyclerViewProductAdapter.
 * Scrolling to the end adds a null footer row and asks the same provider for the next page,
 * appending to that same list. The category comes from the launching intent or from the picker
 * screen's result. The adapter reads productsData directly, so the list, the adapter field and the
 * provider's paging state must change together.
 */
package com.fensazo.src;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.fensazo.R;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertNeutral;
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
import org.json.JSONObject;

/**
 * Supplies the layout and view hooks that GBMasterActivity calls, and keeps the search state in
 * the fields below.
 */
public class GBSearchProductsList extends GBMasterActivity {

    private CardView btnSelectCategory;
    private SmartTextView txtSelectCategory;
    private LinearLayout btnSearch;
    private SmartEditText editSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvSearchProducts;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Backing list for the adapter, where a null entry is the loading footer. Each successful
     * first-page load replaces the whole reference, and the page callback compares against that
     * reference.
     */
    private ArrayList<HashMap<String, String>> productsData = new ArrayList<>();
    /**
     * Stays null until the first non-empty result. Paging can only start after that, because the
     * layout manager reports no items before an adapter is set.
     */
    private RecyclerViewProductAdapter recyclerViewProductAdapter;
    private ImageLoader imageLoader;
    private GBDataProvider gbDataProvider;
    /**
     * Request code for the category picker, matched again in onActivityResult.
     */
    private final int SELECT_CATEGORY = 2;
    /**
     * Starts empty and is set from the intent extra "id" or the picker's "selected_categoryID".
     * Every query, first page or next page, sends it as the category argument.
     */
    private String selected_categoryID = "";

    @Override
    public int getLayoutID() {
        return R.layout.gb_search_products;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        imageLoader = ImageLoader.getInstance();
        gbDataProvider = new GBDataProvider(this);
        btnSelectCategory = findViewById(R.id.btnSelectCategory);
        txtSelectCategory = findViewById(R.id.txtSelectCategory);
        btnSearch = findViewById(R.id.btnSearch);
        editSearch = findViewById(R.id.editSearch);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        rvSearchProducts = findViewById(R.id.rvSearchProducts);

        // The RecyclerView's own size does not depend on how many rows the adapter holds, so
        // inserts and removals need no full relayout of the parent.
        rvSearchProducts.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(GBSearchProductsList.this);
        rvSearchProducts.setLayoutManager(linearLayoutManager);
        // Both values are 3 converted to device units. Each row gets that amount on its left and
        // right, and also on its top and bottom. Two neighbouring rows are therefore 3 + 3 = 6
        // units apart vertically.
        SpacesItemDecoration decoration = new SpacesItemDecoration(SmartUtils.convertSizeToDeviceDependent(GBSearchProductsList.this, 3), SmartUtils.convertSizeToDeviceDependent(GBSearchProductsList.this, 3));
        rvSearchProducts.addItemDecoration(decoration);
    }

    @Override
    public void prepareViews() {
        // Opened for a category (from the category screens), the list of that category loads at once.
        if (getIntent().getStringExtra("id") != null) {
            // The "categoryrout" extra is only the visible label, while "id" is what gets sent to
            // the server.
            selected_categoryID = getIntent().getStringExtra("id");
            txtSelectCategory.setText(getIntent().getStringExtra("categoryrout"));
            getProductsList(true);
        }
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        btnSelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GBSearchProductsList.this, GBSelectCategoryAdvActivity.class);
                // The chosen category arrives in onActivityResult under SELECT_CATEGORY. Nothing
                // is loaded here.
                startActivityForResult(intent, SELECT_CATEGORY);
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // A blank or whitespace-only query starts no request, but the keyboard is still
                // hidden.
                if (editSearch.getText().toString().trim().length() > 0) {
                    getProductsList(true);
                }
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search key. Any other editor action returns false so
                // the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    if (editSearch.getText().toString().trim().length() > 0) {
                        getProductsList(true);
                    }
                    return true;
                }
                return false;
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field detaches the adapter so the list disappears. productsData and
                // the adapter field keep their old values, and paging stays off because the layout
                // manager then counts zero items.
                if (editSearch.getText().toString().trim().length() <= 0) {
                    rvSearchProducts.setAdapter(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the first page without the dialog and without the non-empty text check,
                // so a refresh runs even with an empty query. The spinner is stopped at the end of
                // the callback.
                getProductsList(false);
            }
        });
        rvSearchProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemIndex = linearLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                // Fires when the last visible row reaches the end of the list. For example, first
                // visible 8 and 3 visible with 11 in total gives 8 + 3 = 11 >= 11. isCalling stops
                // a second request while one is in flight, and hasNextPage stops asking once the
                // provider reports no more pages.
                if (firstVisibleItemIndex + visibleItemCount >= totalItemCount && totalItemCount > 1 && !gbDataProvider.isCalling() && gbDataProvider.hasNextPage()) {
                    // End has been reached - Call for Next Page
                    productsData.add(null);
                    // The null just appended makes getItemViewType return the footer type, so a
                    // spinner row shows while the next page loads.
                    recyclerViewProductAdapter.notifyItemInserted(productsData.size() - 1);
                    // Same query arguments as getProductsList, without restorePagingSettings, so
                    // paging continues from where the first call left the provider. Keep both
                    // calls in step when changing parameters. pageData is the list the footer went
                    // into, so a refresh that replaced the list first leaves the new list alone.
                    final ArrayList<HashMap<String, String>> pageData = productsData;
                    gbDataProvider.getProductList(SmartApplication.readSharedPreferences().getString("currentLocation", ""), editSearch.getText().toString().trim(), selected_categoryID, "", SmartApplication.readSharedPreferences().getString("userID", ""), "", "", "", "", "", "", "", "", "", "", "", "", "", "", new WebCallListener() {
                          @Override
                          public void onProgressUpdate(int progress) {

                          }

                          @Override
                          public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                              if (pageData != productsData) {
                                  return;
                              }
                              // The footer is always the last entry and is removed whatever the
                              // response code. After removal, size() is the footer's old index:
                              // with 10 rows plus the footer, size goes from 11 to 10 and index 10
                              // is reported removed.
                              productsData.remove(productsData.size() - 1);
                              recyclerViewProductAdapter.notifyItemRemoved(productsData.size());
                              if (responseCode == 200) {
                                  // New rows start at the old end. With 10 rows and 10 new ones,
                                  // positions 10 to 19 are reported inserted. A non-200 page
                                  // leaves the list as it was and shows no message.
                                  int start = productsData.size();
                                  productsData.addAll(data);
                                  recyclerViewProductAdapter.notifyItemRangeInserted(start, data.size());
                              }
                          }
                      }
                    );
                }
            }
        });
    }

    /**
     * Loads the first page for the current text and category. isShowProgress controls both showing
     * and hiding the blocking dialog, so the two stay paired.
     */
    private void getProductsList(final boolean isShowProgress) {
        if (isShowProgress) {
            showLoadingDialog();
        }
        // Resets the provider's paging before the call, so this request starts at the first page
        // instead of continuing where scrolling left off.
        gbDataProvider.restorePagingSettings();
        gbDataProvider.getProductList(SmartApplication.readSharedPreferences().getString("currentLocation", ""), editSearch.getText().toString().trim(), selected_categoryID, "", SmartApplication.readSharedPreferences().getString("userID", ""), "", "", "", "", "", "", "", "", "", "", "", "", "", "", new WebCallListener() {
              @Override
              public void onProgressUpdate(int progress) {

              }

              @Override
              public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                  if (responseCode == 200) {
                      if (data != null && data.size() > 0) {
                          // The list is replaced rather than merged, and a new adapter is attached
                          // instead of notifying the old one. Any next-page callback still pending
                          // for the old list then sees a different reference and does nothing.
                          productsData = data;
                          recyclerViewProductAdapter = new RecyclerViewProductAdapter();
                          rvSearchProducts.setAdapter(recyclerViewProductAdapter);
                          SmartUtils.hideSnackBar(GBSearchProductsList.this);
                      } else {
                          // An empty result leaves whatever list was already shown and adds an
                          // indefinite snackbar.
                          SmartUtils.showSnackBar(GBSearchProductsList.this, getString(R.string.no_search_ads_found), Snackbar.LENGTH_INDEFINITE);
                      }
                  } else if (responseCode == 403) {
                      // 403 is treated the same as an empty result.
                      SmartUtils.showSnackBar(GBSearchProductsList.this, getString(R.string.no_search_ads_found), Snackbar.LENGTH_INDEFINITE);
                  } else if (responseCode == 504) {
                      // On a server timeout, the retry button repeats the first-page load with the
                      // dialog, whatever isShowProgress was this time.
                      SmartUtils.showSnackBar(GBSearchProductsList.this, getString(R.string.server_timeout), Snackbar.LENGTH_INDEFINITE, getString(R.string.caption_retry), new SnackbarListener() {
                          @Override
                          public void onButtonClick() {
                              getProductsList(true);
                          }
                      });
                  } else {
                      // Any other code is looked up as a string resource named "code" plus the
                      // number, e.g. 500 becomes "code500". A code without a matching resource
                      // shows the server's message.
                      int id = getResources().getIdentifier("code" + responseCode, "string", getPackageName());
                      // A resource id of 0 means no string named code<n> exists, so the server's
                      // responseMessage is shown instead.
                      SmartUtils.showSnackBar(GBSearchProductsList.this, id == 0 ? responseMessage : getString(id), Snackbar.LENGTH_LONG);
                  }
                  if (isShowProgress) {
                      hideLoadingDialog();
                  }
                  // The refresh spinner is always cleared, even for calls started from the search
                  // button, so a pull made during such a call also stops.
                  mSwipeRefreshLayout.setRefreshing(false);
              }
          }
        );
    }

    /**
     * Shows the string resource named "code" plus the response code in an OK dialog whose button
     * does nothing beyond closing it.
     */
    private void responseMessageHandler(int pResponseCode) {
        int id = getResources().getIdentifier("code" + pResponseCode, "string", getPackageName());
        SmartUtils.getOKDialog(this, getString(id), getString(R.string.caption_ok), false, new AlertNeutral() {
            @Override
            public void NeutralMathod(DialogInterface dialogInterface, int i) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is read only after a non-cancelled result.
        if (resultCode == RESULT_CANCELED)
            return;
        // Clearing the text fires the TextWatcher, which detaches the list. The new category is
        // only used by the next search or refresh, because no load starts here.
        if (requestCode == SELECT_CATEGORY) {
            Log.v("@@@@SELECTED CATEGORY", data.getStringExtra("selected_category"));
            txtSelectCategory.setText(data.getStringExtra("selected_category"));
            editSearch.setText(null);
            selected_categoryID = data.getStringExtra("selected_categoryID");
        }
    }

    @Override
    public void manageAppBar(ActionBar pActionBar, Toolbar pToolBar, ActionBarDrawerToggle pActionBarDrawerToggle) {
        super.manageAppBar(pActionBar, pToolBar, pActionBarDrawerToggle);
        // The up arrow and the toolbar navigation both close the screen through
        // supportFinishAfterTransition.
        pActionBar.setDisplayHomeAsUpEnabled(true);
        pToolBar.setTitle(getString(R.string.search_ads));
        pToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Has two row types: product rows and the null footer. Every call reads the activity's current
     * productsData field, so it always reflects the list most recently assigned.
     */
    private class RecyclerViewProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_PROG = 0;
        private final int VIEW_ITEM = 1;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == VIEW_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_products_list_item, parent, false);
                vh = new ListViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_footer, parent, false);
                vh = new ProgressViewHolder(v);
            }

            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the paging footer, and every other entry is a product row.
            return productsData.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            // Footer holders skip all of this and only get an indeterminate spinner in the else
            // branch.
            if (viewHolder instanceof ListViewHolder) {
                final ListViewHolder holder = (ListViewHolder) viewHolder;
                final HashMap<String, String> row = productsData.get(position);
                try {
                    // clad_image holds a JSON array as text, and only the first element's
                    // ad_thumb_image is shown. An empty array, a missing key or unparsable text
                    // all fall back to the no_image_available drawable.
                    JSONArray allImages = new JSONArray(row.get("clad_image"));
                    if (allImages.length() > 0) {
                        JSONObject imageObj = allImages.getJSONObject(0);
                        // The per-row progress bar is shown when loading starts and hidden on
                        // failure, completion or cancellation.
                        imageLoader.displayImage(imageObj.getString("ad_thumb_image"), holder.imgProduct, imageOptions, new ImageLoadingListener() {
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
                    e.printStackTrace();
                    holder.progressBar.setVisibility(View.GONE);
                    imageLoader.displayImage("drawable://" + R.drawable.no_image_available, holder.imgProduct, imageOptions);
                }

                holder.txtProductName.setText(row.get("clad_title"));
                holder.txtDescription.setText(row.get("clad_description"));
                // The price is the currency string directly followed by the raw clad_price text,
                // with no number formatting.
                holder.txtProductPrice.setText(getString(R.string.app_currency) + row.get("clad_price"));
                try {
                    // The time/location line uses clad_locality, falling back to clad_city when
                    // the locality is null, empty or "null". If the date fails to parse, this
                    // line is cleared.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = sdf.parse(row.get("clad_created_date"));
                    // The literal text "null" is treated like a missing locality, so a row with
                    // locality "null" and city "X" shows "... in X".
                    if (TextUtils.isEmpty(row.get("clad_locality")) || row.get("clad_locality").equalsIgnoreCase("null")) {
                        holder.txtProductTimeLocation.setText(calculateAdPostTime(date.getTime()) + " in " + row.get("clad_city"));
                    } else {
                        holder.txtProductTimeLocation.setText(calculateAdPostTime(date.getTime()) + " in " + row.get("clad_locality"));
                    }
                } catch (Exception ex) {
                    holder.txtProductTimeLocation.setText("");
                    ex.printStackTrace();
                }

                // The stored userID is matched against u_id, ignoring case, while the chat itself
                // is opened with clad_uid.
                if(row.get("u_id").equalsIgnoreCase(SmartApplication.readSharedPreferences().getString("userID", ""))){
                    holder.btnChat.setVisibility(View.GONE);// No chat with a Publisher if he is one yourself
                }else{
                    holder.btnChat.setVisibility(View.VISIBLE);
                }
                int supplierID = 0;
                try{
                    // A missing or non-numeric supplier_id leaves 0. "12" shows Buy Now, while "0"
                    // or "abc" hides it.
                    supplierID = Integer.parseInt(row.get("supplier_id"));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                if(supplierID > 0) // Ad is from Supplier - so show Buy Now Button
                    holder.btnBuyNow.setVisibility(View.VISIBLE);
                else
                    holder.btnBuyNow.setVisibility(View.GONE);

                // Featured ...
                if(row.containsKey("is_paid")){
                    // Only exactly "1" marks a featured ad. Every branch sets both visibility and
                    // card colour because holders are reused, and a skipped branch would keep the
                    // previous row's look.
                    if("1".equals(row.get("is_paid"))){
                        holder.txtFeatured.setVisibility(View.VISIBLE);
                        holder.RootView.setCardBackgroundColor(getResources().getColor(R.color.windowBgColor));
                    }else {
                        holder.txtFeatured.setVisibility(View.GONE);
                        holder.RootView.setCardBackgroundColor(getResources().getColor(R.color.white));
                    }
                }else {
                    holder.txtFeatured.setVisibility(View.GONE);
                    holder.RootView.setCardBackgroundColor(getResources().getColor(R.color.white));
                }

                holder.btnChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logged in or not, the same user, ad and full row extras are sent. Only
                        // the target screen differs, with FROMACTIVITY added for the login screen.
                        if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                            // Proceed chat from Here..
                            Intent intent = new Intent(GBSearchProductsList.this, GBChatConversationsActivity.class);
                            intent.putExtra("IN_USERID", row.get("clad_uid"));
                            intent.putExtra("IN_ADID", row.get("clad_id"));
                            intent.putExtra("IN_PRODUCT_DATA", row);
                            startActivity(intent);
                        } else {
                            // Login Activity - but don't destroy current activity
                            Intent intent = new Intent(GBSearchProductsList.this, GBLoginActivity.class);
                            intent.putExtra("FROMACTIVITY", "ChatDetail");
                            intent.putExtra("IN_USERID", row.get("clad_uid"));
                            intent.putExtra("IN_ADID", row.get("clad_id"));
                            intent.putExtra("IN_PRODUCT_DATA", row);
                            startActivity(intent);
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GBSearchProductsList.this, GBProductDetailActivity.class);
                        ((SmartApplication) getApplication()).productsData = productsData;
                        // The detail screen gets the whole current list through the application
                        // object plus this row's index, so the index must match that list.
                        // position is the value captured when this row was bound.
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });
            } else {
                ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // Reports 0 items when there is no list instead of failing.
            if (productsData == null) {
                return 0;
            } else {
                return productsData.size();
            }
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgProduct;
            public ProgressBar progressBar;
            public SmartTextView txtProductName, txtProductTimeLocation, txtProductPrice, txtDescription;
            public SmartButton btnChat, btnBuyNow;
            public SmartTextView txtFeatured;
            public CardView RootView;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);
                imgProduct = itemView.findViewById(R.id.imgProduct);
                progressBar = itemView.findViewById(R.id.progressBar);
                txtDescription = itemView.findViewById(R.id.txtDescription);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
                txtProductTimeLocation = itemView.findViewById(R.id.txtProductTimeLocation);
                btnChat = itemView.findViewById(R.id.btnChat);
                btnBuyNow = itemView.findViewById(R.id.btnBuyNow);
                txtFeatured = itemView.findViewById(R.id.btnFeautured);
                // The row layout's root must be a CardView, since the featured branch sets its
                // background colour through this field.
                RootView = (CardView) itemView;
            }
        }

        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View v) {
                super(v);
                // Looks up the spinner inside the inflated gb_footer layout.
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }
    }

    /**
     * Gives every row the same fixed offsets, with space on the left and right and semispace above
     * and below. Vertical gaps between rows are therefore twice semispace.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private int semispace;

        public SpacesItemDecoration(int space, int semispace) {
            this.space = space;
            this.semispace = semispace;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.top = semispace;
            outRect.bottom = semispace;
        }
    }

}
