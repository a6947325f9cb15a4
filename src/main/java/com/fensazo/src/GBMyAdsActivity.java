/*
 * Screen for the user's own ads, split by status into two pager tabs. Each tab is a
 * GBMyInActiveAdsFragment built with the matching "status" argument from STATUSES, and the tab
 * titles can be replaced by setTitleCount with counts from the server. getSelectedCategoryID and
 * getSearchText return null for every call on this screen. A successful result for request code
 * EDIT_AD tells every attached list fragment to update.
 */
package com.fensazo.src;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fensazo.R;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.weservice.WebCallListener;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's own ads in two tabs, Active and Inactive, each a GBMyInActiveAdsFragment given its
 * status. The int extra IN_SELECTION picks the tab shown first.
 */
public class GBMyAdsActivity extends GBMasterActivity {

    /**
     * Request code matched in onActivityResult; any other code or a non-OK result leaves the lists
     * as they are.
     */
    private final int EDIT_AD = 1;
    /**
     * The order sets the tabs: index 0 is "Active", index 1 "Inactive", and the length is the page
     * count.
     */
    private final String[] STATUSES = {"Active", "Inactive"};

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private GBDataProvider gbDataProvider;

    @Override
    public void initComponents() {
        super.initComponents();
        gbDataProvider = new GBDataProvider(this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        selectDrawerItem(2);
    }

    @Override
    public void prepareViews() {
        // The pager calls getItem only for a page it doesn't already hold, so each fragment's
        // arguments are set once, when it is created.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle arguments = new Bundle();
                // The status string is how the fragment knows which ads to list.
                arguments.putString("status", STATUSES[position]);
                GBMyInActiveAdsFragment fragment = new GBMyInActiveAdsFragment();
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return STATUSES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Plain titles until setTitleCount replaces them with counted ones.
                return getString(position == 0 ? R.string.sell_tab_active : R.string.sell_tab_inactive);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // Defaults to tab 0; an IN_SELECTION of 1 opens on Inactive.
        viewPager.setCurrentItem(getIntent().getIntExtra("IN_SELECTION", 0));
    }

    /**
     * My Ads lists every category.
     */
    public String getSelectedCategoryID() {
        return null;
    }

    /**
     * My Ads has no search text.
     */
    public String getSearchText() {
        return null;
    }

    /**
     * Puts the number of active and inactive ads into the tab titles.
     */
    public void setTitleCount() {
        // Uses the stored "userID"; a status other than 200, or a reply with no "data" object,
        // leaves the titles as they were.
        gbDataProvider.getUserAdsCount(SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String statusMessage, ArrayList<HashMap<String, String>> listPosts, Object responseOBJ) {
                if (responseCode == 200) {
                    JSONObject counts = ((JSONObject) responseOBJ).optJSONObject("data");
                    if (counts != null) {
                        // A missing key counts as "0"; with "active" = "3" the first tab shows the
                        // sell_tab_active_count string filled with "3".
                        tabLayout.getTabAt(0).setText(getString(R.string.sell_tab_active_count, counts.optString("active", "0")));
                        tabLayout.getTabAt(1).setText(getString(R.string.sell_tab_inactive_count, counts.optString("inactive", "0")));
                    }
                }
            }

            @Override
            public void onProgressUpdate(int progress) {

            }
        });
    }

    /**
     * An ad changed in GBMyActiveAdInfo reloads both lists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_AD && resultCode == RESULT_OK) {
            // Every attached GBMyInActiveAdsFragment is updated, which covers both tabs once the
            // pager has created them.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GBMyInActiveAdsFragment) {
                    ((GBMyInActiveAdsFragment) fragment).update();
                }
            }
        }
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        // Set after super.manageAppBar, so this title replaces any title the base gave the
        // toolbar.
        toolbar.setTitle(getString(R.string.nav_my_ads));
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_my_ads;
    }
}
