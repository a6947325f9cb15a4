/*
 * Subclasses supply their layout and setup through the abstract hooks, and the shared onCreate
 * wires the drawer, toolbar and drawer toggle between those calls. Each activity also gets one
 * reusable loading dialog, a Play services check, social hits sent through the application's
 * analytics tracker, and hiding of the keyboard when a touch lands outside the focused field.
 */
package com.fensazo.smart;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fensazo.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Base of every screen. onCreate runs the hooks in a fixed order: setWindows, preOnCreate, the
 * layout (inside R.layout.drawer when getDrawerLayoutID() is not 0), the toolbar R.id.toolbar as
 * action bar, initComponents, prepareViews, setActionListeners, manageAppBar, postOnCreate.
 */
public abstract class SmartActivity extends AppCompatActivity {

    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set only when the drawer layout is used; closeDrawer and onCreate check it for null.
     */
    private DrawerLayout drawerLayout;
    private Dialog loadingDialog;

    public abstract void setWindows();

    public abstract void preOnCreate();

    public abstract void postOnCreate();

    public abstract int getLayoutID();

    /**
     * A ready-made view, or null to inflate getLayoutID() instead; when not null it takes
     * precedence over the id in both branches of onCreate.
     */
    public abstract View getLayoutView();

    /**
     * A layout id that holds R.id.drawerLayout and R.id.frameContainer, or 0 for a screen without
     * a drawer.
     */
    public abstract int getDrawerLayoutID();

    public abstract void initComponents();

    public abstract void prepareViews();

    public abstract void setActionListeners();

    public abstract void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle);

    public abstract boolean shouldKeyboardHideOnOutsideTouch();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setWindows runs before super.onCreate, so any window settings it makes come before
        // content is set.
        setWindows();
        super.onCreate(savedInstanceState);
        preOnCreate();

        View layoutView = getLayoutView();
        if (getDrawerLayoutID() != 0) {
            setContentView(getDrawerLayoutID());
            drawerLayout = findViewById(R.id.drawerLayout);
            ViewGroup frameContainer = findViewById(R.id.frameContainer);
            // Inflating with attachToRoot false takes the layout params from the container and
            // leaves the attaching to addView.
            frameContainer.addView(layoutView != null ? layoutView : getLayoutInflater().inflate(getLayoutID(), frameContainer, false));
        } else if (layoutView != null) {
            setContentView(layoutView);
        } else {
            setContentView(getLayoutID());
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        ActionBarDrawerToggle drawerToggle = null;
        // Without R.id.toolbar no drawer toggle is made even when there is a drawer, so
        // manageAppBar may receive null for both the toolbar and the toggle.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (drawerLayout != null) {
                drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
                drawerLayout.addDrawerListener(drawerToggle);
                // syncState makes the toggle icon match whether the drawer is currently open.
                drawerToggle.syncState();
            }
        }

        initComponents();
        prepareViews();
        setActionListeners();
        manageAppBar(getSupportActionBar(), toolbar, drawerToggle);
        postOnCreate();
    }

    /**
     * True when Google Play services can be used; otherwise offers the fix where there is one.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // The dialog is offered only for errors the user can resolve; other errors just
                // return false.
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void showLoadingDialog() {
        // One dialog per activity, built on first use: a bare ProgressBar on a transparent
        // background that back or an outside touch cannot cancel.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Skipped while the dialog is already showing, or once the activity is finishing.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        // Skipped once the activity is destroyed, since its windows are gone by then.
        if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Casts the application, so the app must run as a SmartApplication for this call to work.
     */
    public void sendSocialInteractionInfo(String network, String action) {
        ((SmartApplication) getApplication()).getDefaultTracker().send(new HitBuilders.SocialBuilder()
                .setNetwork(network)
                .setAction(action)
                .build());
    }

    /**
     * A touch outside the focused text field hides the soft keyboard, unless the screen keeps it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View focused = getCurrentFocus();
        if (event.getAction() == MotionEvent.ACTION_DOWN && focused instanceof EditText && shouldKeyboardHideOnOutsideTouch()) {
            Rect bounds = new Rect();
            focused.getGlobalVisibleRect(bounds);
            // Raw coordinates are screen coordinates, the same frame as the field's global visible
            // rect.
            if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
        // The event is always passed on, so the outside touch still reaches its own target.
        return super.dispatchTouchEvent(event);
    }
}
