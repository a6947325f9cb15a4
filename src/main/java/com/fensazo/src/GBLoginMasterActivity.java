/*
 * Base activity for drawer screens: it lets window content transitions overlap, colors the
 * "submit" drawer entry orange, hides the toolbar title, and routes each drawer tap by the
 * "isLoggedIn" flag in SmartApplication's shared preferences. When that flag is not set, it falls
 * back to GBLoginActivity with a FROMACTIVITY extra. initComponents looks up navigationView and
 * setActionListeners attaches a listener to it, so initComponents has to run first. Both skip
 * drawer work when getDrawerLayoutID returns 0, which this class never does but an overriding
 * subclass may. It also offers helpers to bold a drawer item and to hide or show the soft
 * keyboard.
 */
package com.fensazo.src;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.fensazo.R;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartSuperMaster;

public abstract class GBLoginMasterActivity extends SmartSuperMaster {

    /**
     * Set only in initComponents and only when getDrawerLayoutID is nonzero; setActionListeners
     * and selectDrawerItem use it without a null check.
     */
    protected NavigationView navigationView;

    @Override
    public void setWindows() {
        // Window.requestFeature must be called before content is set on the window, so this hook
        // has to run before the layout is inflated; the two flags let enter and return transitions
        // start while the previous one is still running.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setAllowEnterTransitionOverlap(true);
        getWindow().setAllowReturnTransitionOverlap(true);

    }

    @Override
    public void initComponents() {
        // A layout ID of 0 means no drawer; navigationView then stays null and only the title step
        // below runs.
        if (getDrawerLayoutID() != 0) {
            navigationView = findViewById(R.id.navigationView);
            // Clearing the tint list lets each drawer icon keep its own colors rather than one
            // shared tint.
            navigationView.setItemIconTintList(null);
            MenuItem sumbitFreeAd = navigationView.getMenu().findItem(R.id.navSubmit);
            // The span runs from 0 to the title's length, so the whole title turns orange;
            // navSubmit must exist in the drawer menu, since findItem returns null otherwise and
            // getTitle would throw.
            SpannableString sbSubmitFree = new SpannableString(sumbitFreeAd.getTitle());
            sbSubmitFree.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, sbSubmitFree.length(), 0);
            sumbitFreeAd.setTitle(sbSubmitFree);
        }
        // The support action bar can be absent, hence the check; when present, its built-in title
        // is hidden.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void setActionListeners() {
        if (getDrawerLayoutID() != 0) {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Most entries open their screen only when "isLoggedIn" is true; otherwise they
                    // send the user to login with the FROMACTIVITY that brings him back there, and
                    // Home just closes the drawer. Help opens whether or not the user is logged in.
                    switch (item.getItemId()) {
                        case R.id.navHome:
                            // The flag defaults to false, so a user who never logged in counts as
                            // logged out; for Home that means nothing opens and the drawer just
                            // closes.
                            if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                                Intent intent = new Intent(GBLoginMasterActivity.this, GBHomeOlxActivity.class);
                                startActivity(intent);
                            }
                            closeDrawer();
                            return true;

                        case R.id.navSubmit:
                            if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {

                                Intent intent = new Intent(GBLoginMasterActivity.this, GBSubmitFreeAdActivity.class);
                                startActivity(intent);
                            } else {
                                // Passing null still adds a FROMACTIVITY extra, only with a null
                                // value, so the login screen gets no named return target.
                                startLogin(null);
                            }
                            closeDrawer();
                            return true;

                        case R.id.navFavourite:

                            if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                                Intent intent = new Intent(GBLoginMasterActivity.this, GBMyFavouriteActivity.class);
                                intent.putExtra("IN_USERID", SmartApplication.readSharedPreferences().getString("userID", ""));
                                startActivity(intent);
                            } else {
                                startLogin("MyFavourites");
                            }
                            closeDrawer();
                            return true;

                        case R.id.navChats:
                            if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                                Intent intent = new Intent(GBLoginMasterActivity.this, GBMessagesListActivity.class);
                                intent.putExtra("IN_USERID", SmartApplication.readSharedPreferences().getString("userID", ""));
                                startActivity(intent);
                            } else {
                                // Builds the same intent startLogin("Chat") would, inline.
                                Intent intent = new Intent(GBLoginMasterActivity.this, GBLoginActivity.class);
                                intent.putExtra("FROMACTIVITY", "Chat");
                                startActivity(intent);
                            }
                            closeDrawer();
                            return true;

                        case R.id.navHelp:
                            Intent mIntent = new Intent(GBLoginMasterActivity.this, GBHelpActivity.class);
                            startActivity(mIntent);
                            closeDrawer();
                            return true;

                        case R.id.navAccount:
                            if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                                Intent intent = new Intent(GBLoginMasterActivity.this, GBMyAccountSettings.class);
                                startActivity(intent);
                            } else {
                                startLogin("MyAccount");
                            }

                            closeDrawer();
                            return true;

                        // Opens the same screen as navMyAds, but a logged-out user gets no login
                        // screen, only the closed drawer.
                        case R.id.navBrowse:
                            if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                                Intent intent = new Intent(GBLoginMasterActivity.this, GBMyAdsActivity.class);
                                startActivity(intent);
                            }

                            closeDrawer();
                            return true;
                        case R.id.navReferEarn:
                            if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                                startActivity(new Intent(GBLoginMasterActivity.this, GBMyReferAndEarnActivity.class));
                            } else {
                                startLogin(null);
                            }
                            closeDrawer();
                            return true;

                        case R.id.navNotifications:
                            if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                                startActivity(new Intent(GBLoginMasterActivity.this, GBNotificationsListActivity.class));
                            } else {
                                startLogin("Notifications");
                            }
                            closeDrawer();
                            return true;

                        case R.id.navMyAds:

                            if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
                                Intent intent = new Intent(GBLoginMasterActivity.this, GBMyAdsActivity.class);
                                startActivity(intent);
                            } else {
                                startLogin("MyAds");
                            }

                            closeDrawer();
                            return true;

                    }
                    // Ids not matched above are still reported as handled, so the tap counts as a
                    // selection without opening anything.
                    return true;
                }

            });
        }
    }

    /**
     * Starts GBLoginActivity with fromActivity as its FROMACTIVITY extra; the callers pass
     * "MyFavourites", "MyAccount", "Notifications", "MyAds" or null.
     */
    private void startLogin(String fromActivity) {
        Intent intent = new Intent(this, GBLoginActivity.class);
        intent.putExtra("FROMACTIVITY", fromActivity);
        startActivity(intent);
    }

    /**
     * Enlarges the title of the menu item at this index by 10% and bolds it. Styling set on other
     * items earlier is never removed, so selecting a second item leaves both bold. It needs
     * navigationView from initComponents.
     */
    protected void selectDrawerItem(int position) {
        MenuItem menuItem = navigationView.getMenu().getItem(position);
        SpannableString sbMenuItem = new SpannableString(menuItem.getTitle());
        sbMenuItem.setSpan(new RelativeSizeSpan(1.1f), 0, sbMenuItem.length(), 0);
        sbMenuItem.setSpan(new StyleSpan(Typeface.BOLD), 0, sbMenuItem.length(), 0);
        menuItem.setTitle(sbMenuItem);
    }


    @Override
    public void postOnCreate() {

    }

    @Override
    public int getDrawerLayoutID() {
        return R.layout.drawer;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle homeIcon) {

    }

    @Override
    public boolean shouldKeyboardHideOnOutsideTouch() {
        return true;
    }

    /**
     * getCurrentFocus returns null when no view has focus; the resulting exception is caught and
     * printed, so the call then does nothing.
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // This toggles the keyboard with SHOW_FORCED: it shows it when hidden and hides it
            // when shown, so two calls in a row leave it as it was.
            imm.toggleSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
