/*
 * Lets the user pick a locality, either by typing into an autocomplete field whose suggestions
 * come from PlaceAPI or by taking the current locality from the menu. Either choice is returned to
 * the caller as an ADDRESS extra with RESULT_OK before the screen closes. The inner adapter keeps
 * its own resultList. Its filter fetches places off the UI thread and swaps the list in when
 * results arrive.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.fensazo.R;
import com.fensazo.common.PlaceAPI;
import com.fensazo.customviews.SmartAutoCompleteTextView;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.smartListeners.GBLocationListener;

import java.util.ArrayList;

public class SelectDestinationActivity extends GBMasterActivity implements GBLocationListener {

    private SmartAutoCompleteTextView edtAddress;
    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.find_location_activity;
    }

    @Override
    public int getDrawerLayoutID() {
        return 0;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        edtAddress = (SmartAutoCompleteTextView) findViewById(R.id.edtAddress);
        // Suggestions are requested only once at least three characters have been typed.
        edtAddress.setThreshold(3);

        placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(SelectDestinationActivity.this, R.layout.autocomplete_list_item);
        edtAddress.setAdapter(placesAutoCompleteAdapter);
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        edtAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyboard();
                // Reads from resultList, the list the dropdown shows.
                String address = placesAutoCompleteAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("ADDRESS", address);
                setResult(Activity.RESULT_OK, intent);
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolbar.setTitle(getString(R.string.find_locality));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public void onReceived(Location location) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_locality_filters, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_get_my_location) {
            // Locality is inherited. When it is empty the tap is consumed and the screen stays
            // open. Every "null" substring is stripped, so "Pune, null" returns "Pune, ".
            if (!TextUtils.isEmpty(Locality)) {
                Intent intent = new Intent();
                intent.putExtra("ADDRESS", Locality.replaceAll("null", ""));
                setResult(Activity.RESULT_OK, intent);
                supportFinishAfterTransition();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * getCount, getItem and getView all read resultList, so ArrayAdapter's own item list is never
     * filled here.
     */
    private class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        private PlaceAPI mPlaceAPI = new PlaceAPI();
        private ArrayList<String> resultList;
        private LayoutInflater layoutInflater;

        public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vwView = convertView;
            if (vwView == null) {
                // Inflates a new row with a null parent only when there is no recycled view to
                // reuse.
                vwView = layoutInflater.inflate(R.layout.autocomplete_list_item, null);
            }
            SmartTextView textView = (SmartTextView) vwView.findViewById(R.id.autocompleteText);
            textView.setText(resultList.get(position));
            return vwView;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public String getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. AutoCompleteTextView runs performFiltering on a
            // worker thread for each query, so the network lookup does not block the UI.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint returns zero results, which publishResults treats the same
                    // as no match.
                    if (constraint != null) {
                        // Retrieve the autocomplete results. The shown list takes them only in
                        // publishResults, on the UI thread.
                        ArrayList<String> places = mPlaceAPI.autocomplete(constraint.toString());
                        // Assign the data to the FilterResults
                        filterResults.values = places;
                        filterResults.count = places.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // On zero results the previous list is kept and the dropdown is invalidated
                    // rather than emptied.
                    if (results != null && results.count > 0) {
                        resultList = (ArrayList<String>) results.values;
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }
}
