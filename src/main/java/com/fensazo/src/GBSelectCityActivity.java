/*
 * Lets the user pick a city from the locally cached fensazo_cities table and returns it to the
 * caller as the LOCATION extra. initComponents loads the full list. When the launching intent's
 * FROM_ACTIVITY extra equals Home (ignoring case), it also puts a row named from the all_gujarat
 * string at the top. prepareViews attaches the adapter, and setActionListeners filters the list as
 * the search text changes. The inner adapter reads the shared citiesData field on every bind, so
 * the shown list changes by replacing that field and then refreshing or replacing the adapter.
 * Tapping a row sets RESULT_OK and finishes.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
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

public class GBSelectCityActivity extends GBMasterActivity {
    private SmartEditText editSearchCity;
    /**
     * Rows shown by the adapter, each map holding city_name and city_state; the list is reassigned
     * rather than edited when the search text changes, so the adapter must be refreshed after each
     * swap.
     */
    public ArrayList<HashMap<String, String>> citiesData = new ArrayList<>();
    private RecyclerView rvSelectCities;
    private LinearLayoutManager cityLinearLayoutManager;

    private GBCaching gbCaching;
    private RecyclerViewCityAdapter recyclerViewCityAdapter;

    @Override
    public void initComponents() {
        super.initComponents();
        gbCaching = new GBCaching(this);
        editSearchCity = (SmartEditText) findViewById(R.id.editSearchCity);
        cityLinearLayoutManager = new LinearLayoutManager(this);
        rvSelectCities = (RecyclerView) findViewById(R.id.rvSelectCities);
        rvSelectCities.setHasFixedSize(true);
        rvSelectCities.setLayoutManager(cityLinearLayoutManager);
        rvSelectCities.addItemDecoration(new DividerItemDecoration(this, R.drawable.gb_list_devider));

        // The cache can return null, which becomes an empty list so the top row below can still be
        // inserted.
        citiesData = gbCaching.getDataFromCache("fensazo_cities");
        if (citiesData == null) {
            citiesData = new ArrayList<>();
        }

        // Only the Home caller gets the extra top row; its empty city_state makes the bind step
        // hide the state line, and picking it returns the all_gujarat text as LOCATION.
        if (getIntent().getStringExtra("FROM_ACTIVITY") != null &&
                getIntent().getStringExtra("FROM_ACTIVITY").equalsIgnoreCase("Home")) {
            HashMap<String, String> EachRow = new HashMap<>();
            EachRow.put("city_name", getString(R.string.all_gujarat));
            EachRow.put("city_state", "");
            citiesData.add(0, EachRow);
        }

        selectDrawerItem(0);
    }

    @Override
    public void prepareViews() {
        // The search listener refreshes this field, so it has to be set before any search text is
        // typed.
        recyclerViewCityAdapter = new RecyclerViewCityAdapter();
        rvSelectCities.setAdapter(recyclerViewCityAdapter);
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        editSearchCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The trimmed text decides the branch, so whitespace-only input counts as empty
                // and restores the full list.
                if (editSearchCity.getText().toString().trim().length() > 0) {

                    // quotes in the search text are doubled so they stay inside the SQL literal
                    String query = "select * from " + "fensazo_cities" + " where city_name like" + " '%"
                            + editSearchCity.getText().toString().trim().replace("'", "''") + "%'";

                    // The LIKE pattern puts percent signs around the text, so it matches anywhere
                    // in the name: typing ra gives select * from fensazo_cities where city_name
                    // like '%ra%'. The filtered result gets no extra Home row.
                    citiesData = gbCaching.getDataFromCache("fensazo_cities", query);

                    // The same adapter is kept; notifying it makes it reread the newly assigned
                    // citiesData.
                    recyclerViewCityAdapter.notifyDataSetChanged();
                }

                else if (editSearchCity.getText().toString().trim().length() == 0) {
                    // Clearing the search repeats the load done in initComponents, including the
                    // null check and the Home-only top row, so the full list looks as it did on
                    // first open.
                    citiesData = gbCaching.getDataFromCache("fensazo_cities");
                    if (citiesData == null) {
                        citiesData = new ArrayList<>();
                    }

                    if (getIntent().getStringExtra("FROM_ACTIVITY") != null &&
                            getIntent().getStringExtra("FROM_ACTIVITY").equalsIgnoreCase("Home")) {
                        HashMap<String, String> EachRow = new HashMap<>();
                        EachRow.put("city_name", getString(R.string.all_gujarat));
                        EachRow.put("city_state", "");
                        citiesData.add(0, EachRow);
                    }

                    // Here a fresh adapter is attached instead of notifying the old one; either
                    // way the adapter reads the current citiesData.
                    recyclerViewCityAdapter = new RecyclerViewCityAdapter();
                    rvSelectCities.setAdapter(recyclerViewCityAdapter);
                }
            }
        });
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle drawerToggle) {
        super.manageAppBar(actionBar, toolbar, drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.header_select_location));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow closes the screen without calling setResult, so the caller receives
                // a cancelled result.
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_select_cities;
    }

    /**
     * Holds no rows of its own and always reads the outer citiesData, so replacing that field
     * changes what it binds.
     */
    public class RecyclerViewCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView;
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gb_select_cities_list_item, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int viewPosition) {
            ViewHolder holder = (ViewHolder) viewHolder;
            final HashMap<String, String> EachRow = citiesData.get(viewPosition);
            holder.txtCityName.setText(EachRow.get("city_name"));
            // Both branches set visibility because row views are recycled; otherwise a row with no
            // state could keep the visible state line of an earlier row.
            if (TextUtils.isEmpty(EachRow.get("city_state"))) {
                holder.txtStateName.setVisibility(View.GONE);
            } else {
                holder.txtStateName.setVisibility(View.VISIBLE);
                holder.txtStateName.setText(EachRow.get("city_state"));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EachRow is captured when the view is bound, so the returned LOCATION is the
                    // city_name of the row shown at that time.
                    Intent intent = new Intent();
                    intent.putExtra("LOCATION", EachRow.get("city_name"));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 rather than failing if citiesData is ever null.
            return citiesData == null ? 0 : citiesData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public SmartTextView txtCityName, txtStateName;

            public ViewHolder(View convertView) {
                super(convertView);
                txtCityName = (SmartTextView) convertView.findViewById(R.id.txtCityName);
                txtStateName = (SmartTextView) convertView.findViewById(R.id.txtStateName);
            }
        }
    }
}
