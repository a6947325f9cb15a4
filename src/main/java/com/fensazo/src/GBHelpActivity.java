/*
 * Help screen on top of the shared logged-in base: it marks drawer entry 8 as selected, titles the
 * toolbar with the help string and opens the contact screen from its single button.
 */
package com.fensazo.src;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.fensazo.R;
import com.fensazo.customviews.SmartTextView;

/**
 * Help, opened from the drawer whether or not the user is logged in; leads to GBContactUsActivity.
 */
public class GBHelpActivity extends GBMasterActivity {

    private SmartTextView btnContactUs;

    @Override
    public int getLayoutID() {
        return R.layout.gb_help;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        btnContactUs = findViewById(R.id.btnContactUs);
        // Runs after super.initComponents, so the inherited setup is done before this screen's
        // drawer entry is marked.
        selectDrawerItem(8);
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void setActionListeners() {
        // Calling super first keeps whatever listeners the base class attaches before this
        // button's handler is added.
        super.setActionListeners();
        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GBHelpActivity.this, GBContactUsActivity.class));
            }
        });
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        // Set after super.manageAppBar, so this title replaces any title the base gave the
        // toolbar.
        toolbar.setTitle(getString(R.string.nav_help));
    }
}
