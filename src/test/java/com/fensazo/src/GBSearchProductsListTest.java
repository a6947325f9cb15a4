/*
 * Robolectric tests for ad search. Before each test the initial data is cached, the current city
 * is set to Ahmedabad and the search screen is opened. Tests post ads to the server, search by
 * button or keyboard action, and check the results list. The list loads in pages of 10 and reloads
 * on a pull. It shows messages for no match and for a server timeout, which offers a retry.
 */
package com.fensazo.src;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensazo.R;
import com.fensazo.smart.SmartApplication;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GBSearchProductsListTest extends BrowseTestCase {

    private GBSearchProductsList search;
    private RecyclerView results;

    @Before
    public void openSearch() {
        cacheInitialData();
        // Results are limited to this city, and the first test relies on that.
        SmartApplication.writeSharedPreferences("currentLocation", "Ahmedabad");
        search = (GBSearchProductsList) open(new Intent(RuntimeEnvironment.getApplication(), GBSearchProductsList.class));
        results = search.findViewById(R.id.rvSearchProducts);
    }

    private void searchFor(String text) {
        ((EditText) search.findViewById(R.id.editSearch)).setText(text);
        search.findViewById(R.id.btnSearch).performClick();
    }

    private String screen() {
        return textsOf(search.getWindow().getDecorView());
    }

    @Test
    public void textCityAndAPickedCategoryNarrowTheSearch() throws Exception {
        // Each posted ad fails one filter: the Surat ad fails the city, and the charger fails the
        // picked category. The only match is an ad already in the store.
        postAds(1, "2", "2-11-27-", "Surat", "iPhone 11");
        postAds(1, "2", "2-13-", "Ahmedabad", "iPhone charger");

        search.findViewById(R.id.btnSelectCategory).performClick();
        // Picks a row on each of three category levels, which the screen then shows as a path.
        pick(search, R.id.rvSelectCategory, 1, 0, 1);
        assertTrue(screen().contains("Mobiles & Tablets > Mobile Phones > iPhones"));
        searchFor("iphone");
        waitUntil(() -> results.getAdapter() != null);

        assertEquals(1, results.getAdapter().getItemCount());
        assertTrue(textsOf(row(results, 0)).contains("iPhone 12 64GB blue"));
    }

    @Test
    public void resultsPageAsTheListScrollsAndPullingReloads() throws Exception {
        // Twelve matching ads are posted, and the first page shows 10 of them.
        postAds(12, "2", "3-16-", "Ahmedabad", "Kitchen mixer");
        ((EditText) search.findViewById(R.id.editSearch)).setText("mixer");
        ((EditText) search.findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> results.getAdapter() != null);
        assertEquals(10, results.getAdapter().getItemCount());
        // told[0] is checked after paging and must read 12, the count once the second page is in.
        int[] told = toldRowCount(results);

        // Row 9 is the last of the first page. The scroll then passes the end and asks for more.
        row(results, 9);
        results.scrollBy(0, 5000);
        waitUntil(() -> results.getAdapter().getItemCount() == 12);
        assertEquals(12, told[0]);
        // Titles are numbered with the newest first, so the last row is mixer 1. The newline stops
        // mixer 10, 11 and 12 from matching.
        assertTrue(textsOf(row(results, 11)).contains("Kitchen mixer 1\n"));
        results.scrollBy(0, 5000);
        // With all 12 loaded, another scroll adds nothing.
        assertEquals(12, results.getAdapter().getItemCount());

        // The newest ad is deactivated, so after the reload the first row changes from mixer 12 to
        // mixer 11.
        server.getStore().ads.get(server.getStore().ads.size() - 1).put("clad_active", "0");
        // Row 0 is reached first so the pull starts from the top of the list.
        row(results, 0);
        SwipeRefreshLayout swipe = search.findViewById(R.id.swipeRefreshLayout);
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        // Moves the finger down 600 pixels in steps of 20, far enough to start a refresh.
        for (int y = 120; y <= 700; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 700, 0));
        // The spinner's animation ends as the display runs it.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // Skips the list so that only the spinner gets the call.
            if (swipe.getChildAt(i) != results) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
        waitUntil(() -> !swipe.isRefreshing());
        assertTrue(textsOf(row(results, 0)).contains("Kitchen mixer 11"));
        // A refresh reloads the first page instead of appending to it, so the count is back to 10.
        assertEquals(10, results.getAdapter().getItemCount());
    }

    @Test
    public void noMatchShowsTheMessageAndATimeoutOffersRetry() throws Exception {
        // Blank text brings up no dialog.
        searchFor("   ");
        assertNull(ShadowDialog.getLatestDialog());

        searchFor("bicycle");
        waitUntil(() -> screen().contains(search.getString(R.string.no_search_ads_found)));

        int port = server.getPort();
        // The server is stopped to make the search time out. It is then restarted on the same port
        // so the retry reaches the address the app already uses.
        server.stop();
        searchFor("laptop");
        waitUntil(() -> screen().contains(search.getString(R.string.server_timeout)));
        server.start(port);
        withText(search.getWindow().getDecorView(), search.getString(R.string.caption_retry)).performClick();
        waitUntil(() -> results.getAdapter() != null);
        assertTrue(textsOf(row(results, 0)).contains("Dell Inspiron laptop i5"));
        // A successful retry clears the timeout message.
        waitUntil(() -> !screen().contains(search.getString(R.string.server_timeout)));
    }
}
