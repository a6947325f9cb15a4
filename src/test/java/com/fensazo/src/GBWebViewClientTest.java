/*
 * Checks the in-app web page screen, which is opened with a link and a title as extras. It loads
 * the link and puts the title in the toolbar. A progress bar stays visible until the web client
 * reports the page finished. A followed link loads in the same WebView with the bar shown again,
 * and the toolbar's navigation button finishes the screen.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.fensazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fensazo.BackendTestCase.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBWebViewClientTest {

    /**
     * The how-to page as the refer-and-earn screen opens it.
     */
    @Test
    public void thePageShowsProgressUntilItFinishesAndCloseLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GBWebViewClient.class);
        intent.putExtra("IN_LINK", RuntimeEnvironment.getApplication().getString(R.string.how_to_payout_link));
        intent.putExtra("IN_TITLE", RuntimeEnvironment.getApplication().getString(R.string.how_to_payout_use));
        Activity page = open(intent);
        WebView webView = page.findViewById(R.id.webViewClient);
        View progress = page.findViewById(R.id.progressBar);
        Toolbar toolbar = page.findViewById(R.id.toolbar);

        // The WebView shadow records the last URL it was asked to load, without fetching anything.
        assertEquals(page.getString(R.string.how_to_payout_link), shadowOf(webView).getLastLoadedUrl());
        assertEquals(page.getString(R.string.how_to_payout_use), toolbar.getTitle());
        assertEquals(View.VISIBLE, progress.getVisibility());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric does not run page loads, so the test calls the client's finish callback
        // itself to drive the progress bar.
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());

        String next = "http://localhost:8089/pages/payout_faq.html";
        // Returning true means the client took the link over; the next lines show it loaded the
        // link in this WebView and showed the bar again.
        assertTrue(client.shouldOverrideUrlLoading(webView, next));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        client.onPageFinished(webView, next);
        assertEquals(View.GONE, progress.getVisibility());

        // The navigation button has no id, so every ImageButton child of the toolbar is tapped;
        // the screen must then be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(page.isFinishing());
    }
}
