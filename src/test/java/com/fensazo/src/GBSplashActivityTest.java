/*
 * Runs the splash screen once for a fresh install and once for a logged-in user, and checks which
 * screen it opens next and what it leaves in the cache and the preferences. runSplash builds the
 * activity and waits for its progress view to hide once the initial data has loaded. It then
 * confirms nothing has started yet and advances the main looper by two seconds so the delayed
 * navigation fires. The intent that comes back decides the rest: login for a new install, home for
 * a signed-in user, whose category list is filled from the cached data.
 */
package com.fensazo.src;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.BackendTestCase;
import com.fensazo.R;
import com.fensazo.caching.GBCaching;
import com.fensazo.smart.SmartApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBSplashActivityTest extends BackendTestCase {

    @Before
    public void install() {
        // Runs before each test, so the package is signed before any splash starts.
        signPackage();
    }

    /**
     * Shows the splash until its initial data has landed, lets its two seconds pass and returns
     * the screen it opens next.
     */
    private Intent runSplash() {
        GBSplashActivity splash = Robolectric.buildActivity(GBSplashActivity.class).setup().get();
        View progress = splash.findViewById(R.id.progress);
        // The logo is visible from the first frame, before any data arrives.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imgAppLogo).getVisibility());

        waitFor(() -> progress.getVisibility() == View.GONE);
        // Loading the data does not navigate by itself; the screen waits out its fixed delay
        // first.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the paused main looper by exactly two seconds fires the delayed navigation
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallCachesTheInitialDataAndOpensLogin() throws Exception {
        Intent next = runSplash();

        assertEquals(GBLoginActivity.class.getName(), next.getComponent().getClassName());
        GBCaching caching = new GBCaching(RuntimeEnvironment.getApplication());
        // The cache holds one entry for each category and each city the server returned.
        assertEquals(server.getStore().categories().length(), caching.getDataFromCache("fensazo_categories").size());
        assertEquals(server.getStore().cities().length(), caching.getDataFromCache("fensazo_cities").size());
        // A non-empty lastrequesttime shows the time of the request was stored.
        assertTrue(SmartApplication.readSharedPreferences().getString("lastrequesttime", "").length() > 0);
    }

    @Test
    public void loggedInUserLandsOnHomeWithTheCachedCategories() throws Exception {
        // With a user logged in, the splash should skip login.
        logIn("1");

        Intent next = runSplash();

        assertEquals(GBHomeOlxActivity.class.getName(), next.getComponent().getClassName());
        GBHomeOlxActivity home = (GBHomeOlxActivity) open(next);
        RecyclerView categories = home.findViewById(R.id.rvCategory);
        // RecyclerView creates view holders only after measure and layout; a 1000 by 400 box
        // leaves room for the first item, so looking up position 0 does not return null.
        categories.measure(0, 0);
        categories.layout(0, 0, 1000, 400);
        assertEquals(server.getStore().categories().length(), categories.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = categories.findViewHolderForAdapterPosition(0);
        // The first holder shows the name of the server's first category, which proves the adapter
        // follows the server's order.
        assertTrue(textsOf(first.itemView).contains(server.getStore().categories().getJSONObject(0).getString("cat_name")));
    }
}
