/*
 * Drives the home screen's navigation drawer and checks which screen each entry starts, once for a
 * logged-in user and once for a logged-out one. The home activity is a field, and tap presses a
 * menu item and then pops the next Intent from the activity's Robolectric shadow, so each tap
 * consumes one started activity. In the logged-in case each target is also opened to check that it
 * stays up. In the logged-out case the login screen is expected, along with an extra naming where
 * to return.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Intent;

import com.fensazo.BackendTestCase;
import com.fensazo.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest extends BackendTestCase {

    /**
     * JUnit builds a new instance for each test method and this initialiser runs then, so the home
     * screen already exists before logIn runs in a test body.
     */
    private final GBHomeOlxActivity home = Robolectric.buildActivity(GBHomeOlxActivity.class).setup().get();

    /**
     * Taps a drawer entry on the home screen and returns the screen it starts.
     */
    private Intent tap(int itemId) {
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(itemId, 0);
        // getNextStartedActivity returns null when nothing was started, which the logged-out test
        // relies on for the Home entry.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsScreenForALoggedInUser() {
        logIn("1");
        // items and screens are parallel arrays, so index i of one must match index i of the
        // other; for example, navChats at index 5 pairs with GBMessagesListActivity at index 5.
        int[] items = {R.id.navHome, R.id.navSubmit, R.id.navMyAds, R.id.navFavourite, R.id.navAccount,
                R.id.navChats, R.id.navReferEarn, R.id.navNotifications, R.id.navHelp};
        Class<?>[] screens = {GBHomeOlxActivity.class, GBSubmitFreeAdActivity.class, GBMyAdsActivity.class,
                GBMyFavouriteActivity.class, GBMyAccountSettings.class, GBMessagesListActivity.class,
                GBMyReferAndEarnActivity.class, GBNotificationsListActivity.class, GBHelpActivity.class};

        for (int i = 0; i < items.length; i++) {
            Intent next = tap(items[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each target is opened and must not finish itself during start-up, and its simple
            // class name is the failure message, so a failing screen is named.
            Activity screen = open(next);
            assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void entriesThatNeedAUserAskALoggedOutUserToLogIn() {
        int[] items = {R.id.navFavourite, R.id.navChats, R.id.navNotifications, R.id.navMyAds, R.id.navAccount, R.id.navSubmit};
        // FROMACTIVITY values are parallel to items, and the submit entry is expected to pass
        // none, hence the null at its index.
        String[] returns = {"MyFavourites", "Chat", "Notifications", "MyAds", "MyAccount", null};

        for (int i = 0; i < items.length; i++) {
            Intent next = tap(items[i]);
            assertEquals(GBLoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(returns[i], next.getStringExtra("FROMACTIVITY"));
        }
        // Help opens without a user, and Home starts nothing at all, so its tap yields null.
        assertEquals(GBHelpActivity.class.getName(), tap(R.id.navHelp).getComponent().getClassName());
        assertNull(tap(R.id.navHome));
    }
}
