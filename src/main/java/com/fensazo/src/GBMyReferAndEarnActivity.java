/*
 * Shows the signed-in user's referral earnings: a balance panel with total earned, paid and
 * outstanding amounts, plus a list of the referred bills. Both are loaded through GBDataProvider
 * with the user ID from shared preferences. The balance request fills the two fields that the
 * payout button passes to GBRequestPayoutActivity, and the list request swaps the adapter's
 * backing list. Returning from the payout screen reloads only the balance. A pending reload flag
 * in SmartUtils, seen on resume, reloads both.
 */
package com.fensazo.src;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class GBMyReferAndEarnActivity extends GBMasterActivity {
    /**
     * Backing list for RecyclerViewReferAdapter. Each successful list response replaces it with
     * the response's own list, and a new adapter is then attached, so the adapter never holds a
     * copy.
     */
    private ArrayList<HashMap<String, String>> referData = new ArrayList<>();

    private RecyclerView rvReferList;
    private LinearLayout lnrFavouritesEmpty;
    private RecyclerViewReferAdapter recyclerViewReferAdapter;
    private LinearLayoutManager linearLayoutManager;
    private TextView txtEarning, txtOutStanding, txtPaid, btnViewRequestPayout;

    private ImageLoader imageLoader;
    private GBDataProvider gbDataProvider;
    /**
     * Both amounts stay 0.00 until a balance response with code 200 arrives. Until then the payout
     * screen receives zeros.
     */
    private double minimum_withdraw_amount_threshold = 0.00;
    private double myearning = 0.00;

    @Override
    public int getLayoutID() {
        return R.layout.gb_my_refer_list;
    }


    @Override
    public void initComponents() {
        super.initComponents();
        // Created here because set_ReferBalance and getReferList call through it, so views must be
        // prepared only after this method has run.
        gbDataProvider = new GBDataProvider(this);
        imageLoader = ImageLoader.getInstance();
        lnrFavouritesEmpty = (LinearLayout) findViewById(R.id.lnrFavouritesEmpty);

        linearLayoutManager = new LinearLayoutManager(this);
        rvReferList = (RecyclerView) findViewById(R.id.rvReferList);
        rvReferList.setHasFixedSize(true);
        rvReferList.setLayoutManager(linearLayoutManager);
        // Both offsets are 3 units converted for the device. The decoration pads every side of
        // every row, so two adjacent rows are separated by twice the top/bottom value.
        rvReferList.addItemDecoration(new SpacesItemDecoration(SmartUtils.convertSizeToDeviceDependent(this, 3), SmartUtils.convertSizeToDeviceDependent(this, 3)));

        txtEarning = (TextView) findViewById(R.id.txtEarning);
        txtOutStanding = (TextView) findViewById(R.id.txtOutStanding);
        txtPaid = (TextView) findViewById(R.id.txtpaid);
        btnViewRequestPayout = (TextView) findViewById(R.id.btnViewRequestPayout);

        selectDrawerItem(6);
    }


    @Override
    public void prepareViews() {
        // The balance and list requests are started one after another and complete independently.
        // Neither waits for the other.
        set_ReferBalance();
        getReferList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so later resumes do nothing until some other
        // screen sets it again.
        if (SmartUtils.isReloadRequired()) {
            SmartUtils.setIsReloadRequired(false);
            set_ReferBalance();
            getReferList();
        }
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        btnViewRequestPayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GBMyReferAndEarnActivity.this, GBRequestPayoutActivity.class);
                // The balance fields as they stand at click time. If the balance call has not
                // returned yet, these are still the 0.00 defaults.
                intent.putExtra("minimum_withdraw_amount_threshold", minimum_withdraw_amount_threshold);
                intent.putExtra("earning", myearning);
                // Request code 5001 must match the check in onActivityResult, which refreshes the
                // balance whatever result the payout screen returns.
                startActivityForResult(intent, 5001);
            }
        });
    }

    /**
     * Loads the refer list here
     */
    private void getReferList() {
        // The loading dialog is hidden at the end of onCallComplete for every response code. The
        // user ID falls back to an empty string when none is stored.
        showLoadingDialog();
        gbDataProvider.getReferringList(SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener() {
            @Override
            public void onProgressUpdate(int percentageComplete) {

            }

            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> arrayList, Object response) {
                if (responseCode == 200) {
                    lnrFavouritesEmpty.setVisibility(View.GONE);
                    rvReferList.setVisibility(View.VISIBLE);
                    // The adapter is rebuilt instead of notified, because referData now points to
                    // a different list object.
                    referData = arrayList;
                    recyclerViewReferAdapter = new RecyclerViewReferAdapter();
                    rvReferList.setAdapter(recyclerViewReferAdapter);
                } else if (responseCode == 403) {
                    // 403 is treated as "no referrals": the empty layout replaces the list.
                    lnrFavouritesEmpty.setVisibility(View.VISIBLE);
                    rvReferList.setVisibility(View.GONE);
                } else if (responseCode == 504) {
                    // A timeout shows a snackbar that stays until the user acts. Retry repeats
                    // both the balance and the list request, not only the list.
                    SmartUtils.showSnackBar(GBMyReferAndEarnActivity.this, getString(R.string.server_timeout), Snackbar.LENGTH_INDEFINITE, getString(R.string.caption_retry), new SnackbarListener() {
                        @Override
                        public void onButtonClick() {
                            set_ReferBalance();
                            getReferList();
                        }
                    });
                } else {
                    // Other codes look up a string resource named after the code, so 500 reads
                    // R.string.code500; a code without one shows the server's message.
                    int resourceId = getResources().getIdentifier("code" + responseCode, "string", getPackageName());
                    String errorMsg = resourceId == 0 ? message : getString(resourceId);
                    SmartUtils.showSnackBar(GBMyReferAndEarnActivity.this, errorMsg, Snackbar.LENGTH_LONG);
                }
                // Runs after every response code, so the action bar menu is rebuilt once per list
                // load.
                invalidateOptionsMenu();
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar mToolbar, ActionBarDrawerToggle mDrawerToggle) {
        super.manageAppBar(actionBar, mToolbar, mDrawerToggle);
        mToolbar.setTitle("Refer & Earn");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refer_payout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The only handled item opens the in-app web view on the payout help link. Other items
        // return false and are left unhandled here.
        if (id == R.id.action_done) {
            Intent intent = new Intent(this, GBWebViewClient.class);
            intent.putExtra("IN_LINK", getString(R.string.how_to_payout_link));
            intent.putExtra("IN_TITLE", getString(R.string.how_to_payout_use));
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Reads rows from the activity's referData field, so it always shows the list most recently
     * assigned there.
     */
    public class RecyclerViewReferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_refers_list_item, parent, false);
            return new RecyclerViewReferAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolderParent, int i) {
            final RecyclerViewReferAdapter.ViewHolder viewHolder = (RecyclerViewReferAdapter.ViewHolder) viewHolderParent;
            HashMap<String, String> rowData = referData.get(i);
            viewHolder.txtBillNo.setText("Bill No: " + rowData.get("billno"));
            viewHolder.txtCustomerName.setText(rowData.get("customer_name") + " (" + rowData.get("customer_mobile") + ")");
            viewHolder.txtAddress.setText("Branch: " + rowData.get("branch_name"));
            // The bill amount uses the app_currency string as its prefix, while the balance panel
            // uses a literal rupee sign.
            viewHolder.txtBillAmount.setText(getString(R.string.app_currency) + rowData.get("referral_percentage_earning"));
            try {
                // A date that fails to parse is logged and the date line is cleared, so a recycled
                // view does not keep another row's date.
                Date targetDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rowData.get("purchase_date"));
                long intervalInMilliseconds = targetDate.getTime();
                // Locality is preferred. TextUtils.isEmpty treats a missing key (null) and an
                // empty string alike, so either falls back to customer_city.
                if (TextUtils.isEmpty(rowData.get("customer_locality"))) {
                    viewHolder.txtBillDate.setText(calculateAdPostTime(intervalInMilliseconds) + " in " + rowData.get("customer_city"));
                } else {
                    viewHolder.txtBillDate.setText(calculateAdPostTime(intervalInMilliseconds) + " in " + rowData.get("customer_locality"));

                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.txtBillDate.setText(null);
            }
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, since referData is taken straight from the
            // response.
            return referData == null ? 0 : referData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public SmartTextView txtBillNo, txtCustomerName, txtAddress, txtBillAmount, txtBillDate;
            public CardView RootView;

            public ViewHolder(View view) {
                super(view);
                txtBillNo = (SmartTextView) view.findViewById(R.id.txtBillNo);
                txtCustomerName = (SmartTextView) view.findViewById(R.id.txtCustomerName);
                txtAddress = (SmartTextView) view.findViewById(R.id.txtAddress);
                txtBillAmount = (SmartTextView) view.findViewById(R.id.txtBillAmount);
                txtBillAmount = (SmartTextView) view.findViewById(R.id.txtBillAmount);
                txtBillDate = (SmartTextView) view.findViewById(R.id.txtBillDate);
                // The item layout's root view must be a CardView, or this cast throws when the
                // holder is created.
                RootView = (CardView) view;
            }
        }
    }

    /**
     * Applies the same padding to every item, with no special case for the first or last row.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space, semispace;

        public SpacesItemDecoration(int space, int halfSpace) {
            this.space = space;
            this.semispace = halfSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.top = semispace;
            outRect.bottom = semispace;
        }
    }

    /**
     * Public and guarded on gbDataProvider, so calling it before initComponents does nothing
     * instead of failing. The response is used only when it is a JSONObject and the code is 200.
     * Any other outcome leaves the panel and the two amount fields unchanged.
     */
    public void set_ReferBalance() {
        if (gbDataProvider != null) {
            gbDataProvider.getReferringAmount(SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener() {
                @Override
                public void onProgressUpdate(int percentageComplete) {

                }

                @Override
                public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> arrayList, Object response) {
                    if (response instanceof JSONObject) {

                        JSONObject jsonObject = (JSONObject) response;
                        if (responseCode == 200 && jsonObject != null) {

                            // optInt drops any fraction, so a total_earning of 120.75 displays as
                            // ₹120, while myearning below keeps 120.75 for the payout screen.
                            String amount = "₹" + jsonObject.optJSONObject("data").optInt("total_earning");
                            // optDouble without a default returns NaN when the key is absent, and
                            // that value is passed on to the payout screen unchanged.
                            minimum_withdraw_amount_threshold = jsonObject.optJSONObject("data").optDouble("minimum_withdraw_amount_threshold");
                            myearning = jsonObject.optJSONObject("data").optDouble("total_earning", 0.00);
                            txtEarning.setText(amount);

                            amount = "₹" + jsonObject.optJSONObject("data").optInt("paid", 0);
                            txtPaid.setText(amount);

                            int total_earning = jsonObject.optJSONObject("data").optInt("total_earning", 0);
                            // Outstanding is computed locally as earned minus paid, both taken as
                            // whole numbers. For example, 500 earned and 200 paid shows ₹300.
                            amount = "₹" + (total_earning - jsonObject.optJSONObject("data").optInt("paid", 0));
                            txtOutStanding.setText(amount);

                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5001) {
            set_ReferBalance();
        }
    }
}
