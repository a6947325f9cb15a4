/*
 * Robolectric tests for the notifications screen. The first test fills the server's store with a
 * favourite, a report and a directly added welcome notice for user 3. It then checks the rows,
 * their order, a downloaded thumbnail and the screen a tap opens. The second test checks that a
 * user with nothing to read gets the empty view. Both log in as user 3 before opening the screen,
 * because the rows shown are the notices addressed to that user.
 */
package com.fensazo.src;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.R;
import com.fensazo.library.GBDataProvider;
import com.fensazo.stubserver.BrowseHandlers;
import com.fensazo.weservice.WebCallListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBNotificationsListActivityTest extends BrowseTestCase {

    /**
     * The callbacks do nothing because the test checks what reached the server's store, not what
     * the data provider reports back.
     */
    private final WebCallListener ignore = new WebCallListener() {
        @Override
        public void onProgressUpdate(int progress) {
        }

        @Override
        public void onCallComplete(int code, String message, ArrayList<HashMap<String, String>> data1, Object data2) {
        }
    };

    private GBNotificationsListActivity openNotifications() {
        return (GBNotificationsListActivity) open(new Intent(RuntimeEnvironment.getApplication(), GBNotificationsListActivity.class));
    }

    @Test
    public void whatOthersDidWithTheUsersAdsIsListedAndOpensTheAd() throws Exception {
        // A 7 by 5 PNG is uploaded and set as both images of ad 6. A width of 7 later proves the
        // row shows this exact picture.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        String url = "http://localhost:" + server.getPort() + "/uploads/" + server.saveUpload("tv.png", photo.toByteArray());
        server.getStore().findAd("6").put("clad_image", new JSONArray().put(new JSONObject().put("ad_thumb_image", url).put("ad_main_image", url)));
        GBDataProvider others = new GBDataProvider(RuntimeEnvironment.getApplication());
        // User 1 favourites ad 6 and user 2 reports ad 9. The row texts below show that both ads
        // belong to user 3, who receives the notices.
        others.addtoFavoutite("1", "6", ignore);
        others.reportAd("2", "9", "Fraud", ignore);
        // Both provider calls finish asynchronously. Waiting for their two notifications before
        // adding the welcome makes the welcome the newest, and row 0 below relies on that.
        waitUntil(() -> server.getStore().notifications.size() == 2);
        // This notice is added with null where the other notices carry an ad, and its row below
        // shows no image area.
        BrowseHandlers.notify(server.getStore(), "3", null, "Welcome to Fensazo");

        logIn("3");
        GBNotificationsListActivity notifications = openNotifications();
        RecyclerView list = notifications.findViewById(R.id.rvNotifications);
        waitUntil(() -> list.getAdapter() != null);

        // Rows run newest first: the welcome, then the report, then the favourite. The trailing
        // newline in each prefix makes the check match the whole message line.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(textsOf(row(list, 0)).startsWith("Welcome to Fensazo\n"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.rlNotificationImage).getVisibility());
        assertTrue(textsOf(row(list, 1)).startsWith("Your ad \"1 BHK house on rent\" was reported: Fraud\n"));
        assertTrue(textsOf(row(list, 2)).startsWith("Kiran added your ad \"Sony 43 inch LED TV\" to favourites\n"));
        ImageView image = row(list, 2).findViewById(R.id.imgNotification);
        // The image loads asynchronously, so the wait ends only on a bitmap 7 pixels wide, which
        // is the uploaded photo.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7);

        // Tapping the report row opens the detail screen for ad 9. The class name and id are
        // joined so that one assertion checks both.
        row(list, 1).performClick();
        Intent ad = shadowOf(notifications).getNextStartedActivity();
        assertEquals(GBSingleProductDetailActivity.class.getName() + " 9", ad.getComponent().getClassName() + " " + ad.getStringExtra("IN_ADID"));
    }

    @Test
    public void noNotificationsShowTheEmptyView() {
        // User 3 starts with no notifications here, so the list stays empty and the empty view
        // appears once loading ends.
        logIn("3");
        GBNotificationsListActivity notifications = openNotifications();
        waitUntil(() -> notifications.findViewById(R.id.lnrNotificationEmpty).getVisibility() == View.VISIBLE);
    }
}
