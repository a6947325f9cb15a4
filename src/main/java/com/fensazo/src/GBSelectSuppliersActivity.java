/*
 * prepareViews attaches an adapter that reads the suppliersData field at bind time and then starts
 * the first load. The adapter has to exist first because getSuppliers() replaces that list and
 * then calls notifyDataSetChanged(). Each load shows a loading dialog until the provider answers.
 * A success code swaps the list and toggles the empty-state text; any other code shows the server
 * message in a snackbar and keeps the old rows. Coming back from the add screen with RESULT_OK
 * reloads the whole list instead of inserting the new row.
 */
package com.fensazo.src;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fensazo.R;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartUtils;
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the user's suppliers. A tap returns the supplier's name under "selected_supplier" and its
 * id under "selected_supplierId" with RESULT_OK. The add button opens GBAddSuppliers, and a saved
 * supplier reloads the list.
 */
public class GBSelectSuppliersActivity extends GBMasterActivity {

    /**
     * Request code that lets onActivityResult tell the add-supplier result apart from other
     * results.
     */
    private final int ADD_SUPPLIER = 1;

    private RecyclerView rvSuppliers;
    private SmartTextView txtNoDataFound;
    private SmartButton btnAddSupplier;
    private GBDataProvider gbDataProvider;
    /**
     * Each load replaces this list instead of changing it, and the adapter reads the field on
     * every call, so it always sees the latest list.
     */
    private ArrayList<HashMap<String, String>> suppliersData = new ArrayList<>();

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        rvSuppliers = findViewById(R.id.rvSuppliers);
        rvSuppliers.setLayoutManager(new LinearLayoutManager(this));
        rvSuppliers.addItemDecoration(new DividerItemDecoration(this, R.drawable.gb_list_devider));
        txtNoDataFound = findViewById(R.id.txtNoDataFound);
        btnAddSupplier = findViewById(R.id.btnAddSupplier);
    }

    @Override
    public void prepareViews() {
        rvSuppliers.setAdapter(new RecyclerViewSupplierAdapter());
        // The load starts after setAdapter because its callback calls
        // getAdapter().notifyDataSetChanged(), which needs an adapter in place.
        getSuppliers();
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        btnAddSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(GBSelectSuppliersActivity.this, GBAddSuppliers.class), ADD_SUPPLIER);
            }
        });
    }

    private void getSuppliers() {
        showLoadingDialog();
        gbDataProvider.getSuppliers(new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String statusMessage, ArrayList<HashMap<String, String>> listPosts, Object responseOBJ) {
                // The dialog closes before the code is checked, so it also goes away on failure.
                hideLoadingDialog();
                // 403 means the user has no suppliers yet.
                if (responseCode == 200 || responseCode == 403) {
                    // A null list from the provider becomes an empty one, so size() and the
                    // adapter stay usable; for example, a 403 with no rows shows the no-data text.
                    suppliersData = listPosts != null ? listPosts : new ArrayList<HashMap<String, String>>();
                    rvSuppliers.getAdapter().notifyDataSetChanged();
                    txtNoDataFound.setVisibility(suppliersData.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    // The earlier rows stay on screen, so a failed reload does not clear the list.
                    SmartUtils.showSnackBar(GBSelectSuppliersActivity.this, statusMessage, Snackbar.LENGTH_LONG);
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
        // A cancelled add changes nothing and causes no reload.
        if (requestCode == ADD_SUPPLIER && resultCode == RESULT_OK) {
            getSuppliers();
        }
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.sell_label_select_supplier));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_select_suppliers;
    }

    private class RecyclerViewSupplierAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous holder is enough because binding looks up the name view through
            // itemView every time.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_select_suppliers_list_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so that the click listener keeps the row shown at bind time, even if
            // suppliersData is replaced later.
            final HashMap<String, String> rowData = suppliersData.get(position);
            ((SmartTextView) holder.itemView.findViewById(R.id.txtSupplierName)).setText(rowData.get("supplier_name"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The caller gets both the display name and the id; either one is null if the
                    // row lacks that key.
                    intent.putExtra("selected_supplier", rowData.get("supplier_name"));
                    intent.putExtra("selected_supplierId", rowData.get("id"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return suppliersData.size();
        }
    }
}
