/*
 * Base for splash-type activities that fills the SmartSuperMaster hooks with empty bodies or fixed
 * values: no layout view, drawer id 0, no app bar setup, and the keyboard hidden on outside
 * touches. Its only real work is in setWindows, which sets up window content transitions and makes
 * sure a "uuid" preference exists.
 */
package com.fensazo.src;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartSuperMaster;

import java.util.UUID;

public abstract class GBSplashMasterActivity extends SmartSuperMaster {

    @Override
    public void preOnCreate() {

    }

    @Override
    public void postOnCreate() {

    }

    @Override
    public void setWindows() {
        // Android requires requestFeature to run before content is set on the window and throws
        // otherwise.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);
        }
        // A random UUID is written only when none is stored, so later launches keep the first
        // value for as long as the preferences last.
        if (TextUtils.isEmpty(SmartApplication.readSharedPreferences().getString("uuid", ""))) {
            SmartApplication.writeSharedPreferences("uuid", UUID.randomUUID().toString());
        }
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public int getDrawerLayoutID() {
        return 0;
    }

    @Override
    public void initComponents() {

    }

    @Override
    public boolean shouldKeyboardHideOnOutsideTouch() {
        return true;
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {

    }

    @Override
    public void setActionListeners() {

    }


}
