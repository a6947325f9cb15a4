/*
 * Shows a searchable list of cities read from the cached table "fensazo_cities" and returns the
 * tapped city's name to the caller. initComponents loads every row into citiesData, and
 * prepareViews depends on it having run first, since it attaches the adapter to the RecyclerView
 * found there. Each edit of the search box replaces citiesData with either a LIKE-filtered query
 * or the whole table again. The adapter reads citiesData at bind and count time, so each
 * replacement is followed by a notify or a new adapter. A row tap sets RESULT_OK with the city
 * name under "LOCATION" and finishes.
 */
package com.fensazo.src;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.R;
import com.fensazo.caching.GBCaching;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class GBSelectAdCityActivity extends GBMasterActivity {

    private GBCaching gbCaching;
    /**
     * Shared with the adapter, which reads this field on every bind and count; it may hold null,
     * which getItemCount treats as an empty list.
     */
    public ArrayList<HashMap<String, String>> citiesData = new ArrayList<HashMap<String, String>>();
    private RecyclerViewCityAdapter recyclerViewCityAdapter;
    private SmartEditText editSearchCity;
    private RecyclerView rvSelectCities;
    private LinearLayoutManager cityLinearLayoutManager;

    @Override
    public void initComponents() {
        super.initComponents();

        gbCaching = new GBCaching(this);

        editSearchCity = (SmartEditText) findViewById(R.id.editSearchCity);

        cityLinearLayoutManager = new LinearLayoutManager(this);
        rvSelectCities = (RecyclerView) findViewById(R.id.rvSelectCities);
        rvSelectCities.setHasFixedSize(true);
        rvSelectCities.setLayoutManager(cityLinearLayoutManager);
        rvSelectCities.addItemDecoration(new DividerItemDecoration(GBSelectAdCityActivity.this, R.drawable.gb_list_devider));

        // Starts with the whole table, no filter applied.
        citiesData = gbCaching.getDataFromCache("fensazo_cities");

        selectDrawerItem(0);
    }

    @Override
    public void prepareViews() {
        // Needs rvSelectCities, which only initComponents assigns.
        recyclerViewCityAdapter = new RecyclerViewCityAdapter();
        rvSelectCities.setAdapter(recyclerViewCityAdapter);
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();

        editSearchCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text decides the branch: "  pun " filters on "pun", while a box holding
                // only spaces counts as empty and restores the full list.
                if (editSearchCity.getText().toString().trim().length() > 0) {

                    // single quotes are doubled so the search text stays inside the SQL literal
                    String condition = "select * from fensazo_cities where city_name like '%" + editSearchCity.getText().toString().trim().replace("'", "''") + "%'";

                    // The whole list object is swapped, and the adapter looks up the field each
                    // time, so a notify is enough to show the new rows.
                    citiesData = gbCaching.getDataFromCache("fensazo_cities", condition);

                    // The list is redrawn with what the filter found, no rows when nothing matches.
                    recyclerViewCityAdapter.notifyDataSetChanged();

                } else if (editSearchCity.getText().toString().trim().length() == 0) {
                    // Clearing the search reloads the unfiltered table and installs a fresh
                    // adapter instead of notifying the old one.
                    citiesData = gbCaching.getDataFromCache("fensazo_cities");
                    recyclerViewCityAdapter = new RecyclerViewCityAdapter();
                    rvSelectCities.setAdapter(recyclerViewCityAdapter);
                }
            }
        });
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle mDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, mDrawerToggle);

        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle(getString(R.string.header_select_location));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set on this path, so the caller receives RESULT_CANCELED.
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_select_cities;
    }

    /**
     * Reads the outer citiesData directly instead of keeping its own copy.
     */
    public class RecyclerViewCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_select_cities_list_item, parent, false);
            return new ViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ViewHolder myHolder = (ViewHolder) holder;

            // Position indexes whichever list citiesData holds at bind time, filtered or full.
            final HashMap<String, String> rowData = citiesData.get(position);

            myHolder.txtCityName.setText(rowData.get("city_name"));
            myHolder.txtStateName.setText(rowData.get("city_state"));

            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    // The caller reads the chosen city from the "LOCATION" extra.
                    intent.putExtra("LOCATION", rowData.get("city_name"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null result from the cache shows an empty list instead of throwing.
            if (citiesData == null) {
                return 0;
            } else {
                return citiesData.size();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public SmartTextView txtCityName, txtStateName;

            public ViewHolder(View view) {
                super(view);

                // Views are looked up once per holder and reused when the row is rebound.
                txtCityName = (SmartTextView) itemView.findViewById(R.id.txtCityName);
                txtStateName = (SmartTextView) itemView.findViewById(R.id.txtStateName);
            }
        }
    }
}
