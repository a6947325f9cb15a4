/*
 * Drives the single-ad detail screen under Robolectric against the test server's in-memory store,
 * and checks what the screen shows, what it writes back to the store and which screens it starts.
 * Each test opens the screen through openAd, which waits until the ad id is rendered, then
 * inspects views, shadow intents or the store. The logged-out test depends on the screen asking
 * for login through startActivityForResult, with a FROMACTIVITY extra naming the pending action,
 * and on that action going on once the result is delivered.
 */
package com.fensazo.src;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.fensazo.R;
import com.fensazo.smart.SmartApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBSingleProductDetailActivityTest extends BrowseTestCase {

    /**
     * Set by openAd; every test reads views and shadow state from it after opening.
     */
    private GBSingleProductDetailActivity detail;

    private void openAd(final Intent intent) {
        detail = (GBSingleProductDetailActivity) open(intent.setClass(RuntimeEnvironment.getApplication(), GBSingleProductDetailActivity.class));
        // The id view is filled only after the ad loads, so waiting for it keeps the checks below
        // from running against an empty layout; the expected text is the id followed by a newline.
        waitUntil(() -> textsOf(detail.findViewById(R.id.txtAdID)).equals(intent.getStringExtra("IN_ADID") + "\n"));
    }

    @Test
    public void anAdOpenedByIdShowsCountsAViewAndKnowsTheUsersFavourite() throws Exception {
        // User 3 already favours ad 8, so the star should start in its favoured state and a tap
        // should remove the favourite.
        logIn("3");
        server.getStore().favourites.add(new JSONObject().put("user", "3").put("adid", "8"));
        openAd(new Intent().putExtra("IN_ADID", "8"));

        String texts = textsOf(detail.getWindow().getDecorView());
        // Each string is its own assertion message, so a failure names the missing text; the
        // posted-on line is matched only up to its date.
        for (String shown : new String[]{"2 BHK flat for sale in Vesu", "₹4200000", "Surat, Vesu | Posted On ", "Meera", "Away"}) {
            assertTrue(shown, texts.contains(shown));
        }
        // Opening the ad raises the stored view count from nothing to 1, polled because the server
        // writes it in the background.
        waitUntil(() -> "1".equals(server.getStore().findAd("8").optString("clad_total_views")));
        nextFrame();
        MenuItem star = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favourite);
        // The white heart resource marks an ad the user already favours.
        assertEquals(R.drawable.ic_heart_white_24dp, shadowOf(star.getIcon()).getCreatedFromResId());
        shadowOf(detail).clickMenuItem(R.id.action_favourite);
        // Tapping a favoured star deletes the only stored favourite, so the list ends empty.
        waitUntil(() -> server.getStore().favourites.isEmpty());
    }

    @Test
    public void aSharedAdOpensTheShareSheetAndClearsItsNotification() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 7, so the test can see that opening the ad with notification_id 7
        // cancels it.
        notifications.notify(7, new android.app.Notification());
        openAd(new Intent().putExtra("IN_ADID", "6").putExtra("IN_SHARE", true).putExtra("notification_id", 7));

        // The started activity is a chooser that wraps the real share intent in EXTRA_INTENT; its
        // text ends with the ad's path.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/ad/6"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void loggedOutFavouriteReportAndCallGoOnAfterLogin() {
        // No logIn call, so each of the three actions below must first ask for login.
        openAd(new Intent().putExtra("IN_ADID", "2"));

        shadowOf(detail).clickMenuItem(R.id.action_favourite);
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("Favourites", login.intent.getStringExtra("FROMACTIVITY"));
        logIn("1");
        // After login returns OK, the pending favourite is carried out without a second tap.
        shadowOf(detail).callOnActivityResult(login.requestCode, Activity.RESULT_OK, null);
        waitUntil(() -> server.getStore().favourites.size() == 1);
        // Favouriting also notifies the ad's owner, user 2.
        assertEquals("2", server.getStore().notifications.get(0).optString("user"));
        // Logs out again, so the report button also has to go through login.
        SmartApplication.writeSharedPreferences("isLoggedIn", false);

        detail.findViewById(R.id.btnReport).performClick();
        login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("Report", login.intent.getStringExtra("FROMACTIVITY"));
        logIn("1");
        shadowOf(detail).callOnActivityResult(login.requestCode, Activity.RESULT_OK, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        waitUntil(() -> server.getStore().reports.size() == 1);
        SmartApplication.writeSharedPreferences("isLoggedIn", false);

        detail.findViewById(R.id.btnCallToSeller).performClick();
        login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("Call", login.intent.getStringExtra("FROMACTIVITY"));
        logIn("1");
        // The login result is CANCELED here, yet the call still goes ahead: the dial intent to the
        // seller is started and the call count reaches 1.
        shadowOf(detail).callOnActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("tel:9876500002", shadowOf(detail).getNextStartedActivity().getData().toString());
        waitUntil(() -> "1".equals(server.getStore().findAd("2").optString("clad_total_calls")));
    }
}
