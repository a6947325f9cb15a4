/*
 * Checks the home screen as a logged-in user with the initial data cached. Categories come from
 * the cache, and the location button picks a city through a list that filters as text is typed and
 * reports back by activity result. The search action opens the product list, and a category drills
 * down through subcategory levels with ad counts to the matching ads. openHome runs before each
 * test, so home is a resumed instance with the cache filled. row, textsOf, nextFrame and waitUntil
 * come from BrowseTestCase.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.R;
import com.fensazo.smart.SmartApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBHomeOlxActivityTest extends BrowseTestCase {

    private GBHomeOlxActivity home;

    @Before
    public void openHome() {
        // The cache is filled before the screen opens, because the category row asserted below is
        // expected to come from it.
        cacheInitialData();
        logIn("1");
        home = (GBHomeOlxActivity) open(new Intent(RuntimeEnvironment.getApplication(), GBHomeOlxActivity.class));
    }

    @Test
    public void homeShowsTheCachedCategoriesTakesTheCityAndOpensSearch() {
        RecyclerView categories = home.findViewById(R.id.rvCategory);
        assertTrue(textsOf(row(categories, 1)).contains("Mobiles & Tablets"));

        home.findViewById(R.id.btnLocation).performClick();
        // The city picker is started for a result, tagged with FROM_ACTIVITY "Home"; before any
        // filtering, its row 0 is the whole-state entry.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("Home", pick.getStringExtra("FROM_ACTIVITY"));
        Activity cities = open(pick);
        RecyclerView cityList = cities.findViewById(R.id.rvSelectCities);
        assertEquals("All Gujarat\n", textsOf(row(cityList, 0)));
        ((EditText) cities.findViewById(R.id.editSearchCity)).setText("sur");
        // After typing "sur", row 0 is the matching city, and tapping it finishes the picker.
        row(cityList, 0).performClick();
        assertTrue(cities.isFinishing());
        // Robolectric does not deliver the result by itself, so the picker's result code and
        // Intent are handed to home by hand; without this the location button would never change.
        shadowOf(home).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        assertTrue(textsOf(home.findViewById(R.id.btnLocation)).contains("Surat"));
        // The chosen city is also saved under currentLocation in shared preferences.
        assertEquals("Surat", SmartApplication.readSharedPreferences().getString("currentLocation", ""));
        shadowOf(home).clickMenuItem(R.id.action_search);
        assertEquals(GBSearchProductsList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCitySearchThatMatchesNothingShowsNoCities() {
        home.findViewById(R.id.btnLocation).performClick();
        Activity cities = open(shadowOf(home).getNextStartedActivityForResult().intent);
        RecyclerView cityList = cities.findViewById(R.id.rvSelectCities);
        ((EditText) cities.findViewById(R.id.editSearchCity)).setText("sur");
        // nextFrame lets the typed filter apply before the list is read.
        nextFrame();
        assertTrue(textsOf(cityList).contains("Surat"));
        ((EditText) cities.findViewById(R.id.editSearchCity)).setText("xyz");
        nextFrame();
        // A filter that matches nothing leaves the list with no text at all.
        assertEquals("", textsOf(cityList));
    }

    @Test
    public void aCategoryShowsItsSubcategoriesWithCountsAndThenItsAds() {
        row(home.findViewById(R.id.rvCategory), 1).performClick();
        Activity mobiles = open(shadowOf(home).getNextStartedActivity());
        RecyclerView levels = mobiles.findViewById(R.id.rvSubCategory);
        // Row 0 of a level is the all-in-category entry with the total (3 here), and each later
        // row is a subcategory with its own count.
        assertEquals("All in Mobiles & Tablets\n3 ads\n", textsOf(row(levels, 0)));
        assertEquals("Mobile Phones\n2 ads\n", textsOf(row(levels, 1)));
        row(levels, 0).performClick();
        // The all entry passes the category id with a trailing hyphen, "2-", to the next screen.
        assertEquals("2-", shadowOf(mobiles).getNextStartedActivity().getStringExtra("id"));

        row(levels, 1).performClick();
        Activity phones = open(shadowOf(mobiles).getNextStartedActivity());
        row(phones.findViewById(R.id.rvSubCategory), 1).performClick();
        Intent list = shadowOf(phones).getNextStartedActivity();
        assertEquals(GBSearchProductsList.class.getName(), list.getComponent().getClassName());
        Activity ads = open(list);
        RecyclerView found = ads.findViewById(R.id.rvSearchProducts);
        // The result list gets its adapter only after the screen opens, so the test waits for one
        // before counting.
        waitUntil(() -> found.getAdapter() != null);

        assertEquals(1, found.getAdapter().getItemCount());
        assertTrue(textsOf(row(found, 0)).contains("Samsung Galaxy M31 6GB"));
        // The header shows the chosen path as parent > child.
        assertTrue(textsOf(ads.findViewById(R.id.txtSelectCategory)).contains("Mobile Phones > Android Phones"));
    }
}
