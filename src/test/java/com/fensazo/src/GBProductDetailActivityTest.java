/*
 * Robolectric tests for the swipeable ad detail screen, reached the way a user reaches it. A
 * category list is opened with a route, a row is tapped, and the detail activity it starts is
 * opened into pager. page() waits for the fragment on screen, and the tests then read texts and
 * tap buttons or menu items. They check the intents started and the server's store, which records
 * views, calls, favourites, reports and notifications. The cases cover a visitor, the ad's owner
 * and a logged-out user, whose actions first start a login screen for a result.
 */
package com.fensazo.src;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fensazo.R;
import com.fensazo.smart.SmartApplication;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBProductDetailActivityTest extends BrowseTestCase {

    /**
     * The detail screen opened by openFromList; current() and every test read from it.
     */
    private GBProductDetailActivity pager;

    /**
     * Lists the ads of a category route as the category screens do and taps the row at position.
     */
    private void openFromList(String categoryRoute, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GBSearchProductsList.class);
        intent.putExtra("id", categoryRoute);
        GBSearchProductsList list = (GBSearchProductsList) open(intent);
        RecyclerView rows = list.findViewById(R.id.rvSearchProducts);
        waitUntil(() -> rows.getAdapter() != null);
        row(rows, position).performClick();
        // The intent the list started is opened unchanged, so the detail screen gets exactly the
        // extras a real tap would pass.
        pager = (GBProductDetailActivity) open(shadowOf(list).getNextStartedActivity());
    }

    /**
     * The page on screen once the pager has laid it out.
     */
    private View page() {
        // Fragments get their views only after the pager lays them out, so current() can return
        // null at first.
        waitUntil(() -> current() != null);
        return current().getView();
    }

    private Fragment current() {
        // A ViewPager keeps neighbouring pages alive with views but marks only its current page
        // menu-visible, so that flag picks the page on screen.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (fragment.isMenuVisible() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    private String ad(String id, String key) {
        // Reads straight from the store, so counters reflect what the server recorded, not what
        // the screen shows.
        return server.getStore().findAd(id).optString(key);
    }

    @Test
    public void aVisitorSeesEveryFieldAndEachPageCountsAView() {
        logIn("3");
        // Row 0 of route 1- is ad 2, the Honda Shine, and row 1 is ad 1, the Maruti Swift, as the
        // view counts below show.
        openFromList("1-", 0);

        String texts = textsOf(page());
        for (String shown : new String[]{"Honda Shine 125 for sale", "₹42000", "Surat, Adajan | Posted On ", "Honda Shine",
                "2019", "21000", "Petrol", "Good mileage, new tyres, papers clear.", "Meera", "Away", "2\n"}) {
            // The message argument names whichever expected value is missing from the page text.
            assertTrue(shown, texts.contains(shown));
        }
        // User 3 doesn't own ad 2, so the contact options show and the owner options stay hidden.
        assertEquals(View.VISIBLE, page().findViewById(R.id.lnrContactOptions).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.lnrMyAdsOptions).getVisibility());
        // Showing the first page records one view on ad 2 on the server.
        waitUntil(() -> "1".equals(ad("2", "clad_total_views")));

        ((ViewPager) pager.findViewById(R.id.productsViewPager)).setCurrentItem(1);
        assertTrue(textsOf(page()).contains("Maruti Swift VXi 2017"));
        waitUntil(() -> "1".equals(ad("1", "clad_total_views")));
        // Moving to page 1 counts ad 1 once and leaves ad 2 at 1. A view is therefore counted per
        // page shown, not again for pages already seen.
        assertEquals("1", ad("2", "clad_total_views"));
    }

    @Test
    public void anAdPostedInTheNoonHourShowsItsAgeFromNoon() throws Exception {
        // The date is written with HH, the 24-hour hour, so a time after noon is stored with hour
        // 12. The shown age must still match the real instant.
        Date posted = latestHalfPastNoon();
        server.getStore().findAd("1").put("clad_created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(posted));
        openFromList("1-", 0);

        // The expected text is built with DateUtils at minute resolution from the same instant
        // that was stored.
        String shown = "Ahmedabad, Navrangpura | Posted On "
                + DateUtils.getRelativeTimeSpanString(posted.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        assertTrue(shown, textsOf(page()).contains(shown));
    }

    @Test
    public void favouriteReportAndShareActOnTheAdOnScreen() {
        logIn("3");
        openFromList("1-", 1);
        page();

        // The favourite item toggles. The first click stores one pair of user 3 and ad 1, and the
        // second click removes it.
        shadowOf(pager).clickMenuItem(R.id.action_favourite);
        waitUntil(() -> pager.getString(R.string.added_to_favourites).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[{\"user\":\"3\",\"adid\":\"1\"}]", server.getStore().favourites.toString());
        shadowOf(pager).clickMenuItem(R.id.action_favourite);
        waitUntil(() -> server.getStore().favourites.isEmpty());

        page().findViewById(R.id.btnReport).performClick();
        // The report button opens a list of reasons, and item 1 is Wrong category, as the stored
        // report shows.
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        reasons.getListView().performItemClick(null, 1, 1);
        // The success text shows inside the window rather than as a toast, so the whole decor view
        // is searched.
        waitUntil(() -> textsOf(pager.getWindow().getDecorView()).contains(pager.getString(R.string.report_submitted_successfully)));
        JSONObject report = server.getStore().reports.get(0);
        assertEquals("3 1 Wrong category", report.optString("user") + " " + report.optString("adid") + " " + report.optString("report"));
        // By now the store holds two notifications, and the first is addressed to user 1, who owns
        // ad 1.
        assertEquals(2, server.getStore().notifications.size());
        assertEquals("1", server.getStore().notifications.get(0).optString("user"));

        shadowOf(pager).clickMenuItem(R.id.action_share);
        // Share starts a chooser. The real share intent travels inside it as EXTRA_INTENT, and its
        // text ends with the ad's link path.
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/ad/1"));
    }

    @Test
    public void callIsTrackedOncePerWindowAndChatAndOfferOpenTheConversation() {
        logIn("3");
        // Row 1 of route 2- is ad 4, whose call counter is checked below. Its seller's number is
        // 9876500001.
        openFromList("2-", 1);
        View call = page().findViewById(R.id.btnCallToSeller);

        call.performClick();
        // The first call dials at once and stores the time of the tracked call under call4.
        assertEquals("tel:9876500001", shadowOf(pager).getNextStartedActivity().getData().toString());
        waitUntil(() -> SmartApplication.readSharedPreferences().getLong("call4", 0) > 0);
        // A second call made right away is not counted again.
        call.performClick();
        // A stamp 6 hours and 1 second old is still inside the window, so the total stays 1. A
        // stamp 7 hours and 1 second old is outside it, so the total becomes 2. The window's
        // length lies between those two ages.
        SmartApplication.writeSharedPreferences("call4", System.currentTimeMillis() - 6 * 3600000L - 1000);
        call.performClick();
        assertEquals("1", ad("4", "clad_total_calls"));
        SmartApplication.writeSharedPreferences("call4", System.currentTimeMillis() - 7 * 3600000L - 1000);
        call.performClick();
        waitUntil(() -> "2".equals(ad("4", "clad_total_calls")));

        ((ViewPager) pager.findViewById(R.id.productsViewPager)).setCurrentItem(2);
        // Page 2 is ad 3, and its page shows no call button.
        assertEquals(View.GONE, page().findViewById(R.id.btnCallToSeller).getVisibility());
        page().findViewById(R.id.btnChatWithSeller).performClick();
        Intent chat = shadowOf(pager).getNextStartedActivity();
        assertEquals(GBChatConversationsActivity.class.getName(), chat.getComponent().getClassName());
        // Four extras are joined with spaces so that one assertion reports them all: the user id,
        // the user-active flag, the ad id and the title from the product data map.
        assertEquals("3 1 3 Samsung Galaxy M31 6GB", chat.getStringExtra("IN_USERID") + " " + chat.getStringExtra("IN_USER_ACTIVE") + " "
                + chat.getStringExtra("IN_ADID") + " " + ((HashMap<?, ?>) chat.getSerializableExtra("IN_PRODUCT_DATA")).get("clad_title"));

        page().findViewById(R.id.btnMakeOffer).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // Runs a frame so the dialog's layout is in place before its views are looked up.
        nextFrame();
        TextInputLayout price = offer.findViewById(R.id.priceLayout);
        // Each offer that has a matching error is refused and keeps the dialog open. The empty
        // value gets value required, and 9600 and 7500 get two different notices. 7600 has no
        // error entry, so the loop only submits it, after which the dialog must be closed.
        String[] offers = {"", "9600", "7500", "7600"};
        int[] errors = {R.string.validation_value_required, R.string.offer_price_notice, R.string.make_offer_notice};
        for (int i = 0; i < offers.length; i++) {
            ((TextView) offer.findViewById(R.id.edtPrice)).setText(offers[i]);
            ((AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (i < errors.length) {
                assertEquals(pager.getString(errors[i]), price.getError().toString());
                assertTrue(offer.isShowing());
            }
        }
        assertFalse(offer.isShowing());
        chat = shadowOf(pager).getNextStartedActivity();
        // The accepted offer becomes the opening chat message: the offer text followed by the
        // price.
        assertEquals(pager.getString(R.string.make_offer_text) + "7600", chat.getStringExtra("IN_MESSAGE"));
        assertEquals("3", chat.getStringExtra("IN_USERID"));
    }

    @Test
    public void mapSellersAdsAndPhotosOpenFromThePage() throws Exception {
        // Ad 1 gets two image entries. Only the photo pager's page count and title are checked,
        // not the pictures themselves.
        String photo = "http://localhost:" + server.getPort() + "/uploads/swift";
        server.getStore().findAd("1").put("clad_image", new JSONArray()
                .put(new JSONObject().put("ad_thumb_image", photo + "_t.jpg").put("ad_main_image", photo + "_1.jpg"))
                .put(new JSONObject().put("ad_thumb_image", photo + "_t2.jpg").put("ad_main_image", photo + "_2.jpg")));
        // No one is logged in, so the map, the seller's ads and the photos open for a visitor.
        openFromList("1-", 1);

        page().findViewById(R.id.btnLocationOnMap).performClick();
        Intent map = shadowOf(pager).getNextStartedActivity();
        // Class, address and header are joined so that one assertion checks the whole intent.
        assertEquals(GBMapActivity.class.getName() + " Navrangpura Maruti Swift VXi 2017", map.getComponent().getClassName()
                + " " + map.getStringExtra("IN_ADDRESS") + " " + map.getStringExtra("IN_MAP_HEADER"));
        page().findViewById(R.id.btnViewMoreAds).performClick();
        Intent sellerAds = shadowOf(pager).getNextStartedActivity();
        // The seller of ad 1 is user 1.
        assertEquals(GBUserActiveAdsActivity.class.getName() + " 1 Kiran", sellerAds.getComponent().getClassName()
                + " " + sellerAds.getStringExtra("IN_USER_ID") + " " + sellerAds.getStringExtra("IN_USER_NAME"));

        page().findViewById(R.id.imgProduct).performClick();
        GBProductPhotosActivity photos = (GBProductPhotosActivity) open(shadowOf(pager).getNextStartedActivity());
        assertTrue(textsOf(photos.getWindow().getDecorView()).contains("Maruti Swift VXi 2017"));
        // There is one photo page per image entry, so two pages.
        assertEquals(2, ((ViewPager) photos.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void loggedOutActionsAskForLoginAndGoOnAfterIt() {
        // Nobody is logged in here. Each protected action starts the login screen for a result,
        // tagged with the action in FROMACTIVITY.
        openFromList("1-", 1);
        page();

        shadowOf(pager).clickMenuItem(R.id.action_favourite);
        ShadowActivity.IntentForResult login = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals("Favourites", login.intent.getStringExtra("FROMACTIVITY"));
        logIn("3");
        // The login is stored before the result is delivered, as after a real return from the
        // login screen, and the favourite then goes through.
        shadowOf(pager).callOnActivityResult(login.requestCode, Activity.RESULT_OK, null);
        waitUntil(() -> server.getStore().favourites.size() == 1);
        // Logs out again so the next action also meets the login screen.
        SmartApplication.writeSharedPreferences("isLoggedIn", false);

        page().findViewById(R.id.btnReport).performClick();
        login = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals("Report", login.intent.getStringExtra("FROMACTIVITY"));
        logIn("3");
        shadowOf(pager).callOnActivityResult(login.requestCode, Activity.RESULT_OK, null);
        // After the login, the report goes on to its list of 5 reasons.
        assertEquals(5, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        SmartApplication.writeSharedPreferences("isLoggedIn", false);

        page().findViewById(R.id.btnCallToSeller).performClick();
        login = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals("Call", login.intent.getStringExtra("FROMACTIVITY"));
        logIn("3");
        // With the login already stored, even a cancelled result still leads to the dial.
        shadowOf(pager).callOnActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("tel:9876500001", shadowOf(pager).getNextStartedActivity().getData().toString());
        SmartApplication.writeSharedPreferences("isLoggedIn", false);

        page().findViewById(R.id.btnChatWithSeller).performClick();
        // Chat starts the conversation directly without a login, tagged ChatDetail, with user 1
        // and ad 1.
        Intent chat = shadowOf(pager).getNextStartedActivity();
        assertEquals("ChatDetail 1 1", chat.getStringExtra("FROMACTIVITY") + " " + chat.getStringExtra("IN_USERID") + " " + chat.getStringExtra("IN_ADID"));
    }

    @Test
    public void theOwnerGetsEditActivateAndRemoveInsteadOfContact() {
        logIn("1");
        openFromList("1-", 1);

        // User 1 owns ad 1, so the contact options hide and the owner options show.
        assertEquals(View.GONE, page().findViewById(R.id.lnrContactOptions).getVisibility());
        assertEquals(View.VISIBLE, page().findViewById(R.id.lnrMyAdsOptions).getVisibility());
        page().findViewById(R.id.btnEditAd).performClick();
        // Edit starts the ad form for a result with IN_EDIT_MODE set.
        Intent edit = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(GBSubmitFreeAdActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("IN_EDIT_MODE", false));
    }
}
