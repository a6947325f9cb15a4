/*
 * Checks the screen listing one seller's ads, opened by a different logged-in user. It loads the
 * list ten rows at a time and adds the next rows once the list is scrolled past its end. Tapping a
 * row opens the product pager at that same position.
 */
package com.fensazo.src;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fensazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBUserActiveAdsActivityTest extends BrowseTestCase {

    @Test
    public void aSellersActiveAdsPageAndEachOpensInThePager() throws Exception {
        postAds(12, "2", "6-25-", "Surat", "Wall clock");
        // Marks ad 5 inactive in the server store, so the seller owns an inactive ad while the
        // list is checked.
        server.getStore().findAd("5").put("clad_active", "0");
        // Logs in as user 3, not the seller (user 2), so the ads are viewed as another user's.
        logIn("3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GBUserActiveAdsActivity.class)
                .putExtra("IN_USER_ID", "2").putExtra("IN_USER_NAME", "Meera");
        GBUserActiveAdsActivity sellerAds = (GBUserActiveAdsActivity) open(intent);
        RecyclerView list = sellerAds.findViewById(R.id.rvProducts);
        // The adapter is set only once the first page has loaded, so the checks below wait for it.
        waitUntil(() -> list.getAdapter() != null);
        assertTrue(textsOf(sellerAds.getWindow().getDecorView()).contains("Ads By Meera"));
        // The first page holds ten rows.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(textsOf(row(list, 0)).contains("Wall clock 12\nFurniture > Home Decor\n"));

        // Reaches the last row of the first page first, so the list is laid out before the scroll.
        row(list, 9);
        list.scrollBy(0, 5000);
        // Waits until the second page has arrived and its fifteenth row is bound with text.
        waitUntil(() -> list.getAdapter().getItemCount() == 15 && !textsOf(row(list, 14)).isEmpty());
        assertTrue(textsOf(row(list, 14)).contains("Honda Shine 125 for sale"));

        row(list, 13).performClick();
        GBProductDetailActivity pager = (GBProductDetailActivity) open(shadowOf(sellerAds).getNextStartedActivity());
        ViewPager pages = pager.findViewById(R.id.productsViewPager);
        // The pager opens at the tapped row's index, 13.
        assertEquals(13, pages.getCurrentItem());
        waitUntil(() -> textsOf(pages).contains("2 BHK flat for sale in Vesu"));
    }
}
