/*
 * Exercises the seller's My Ads screen and the ad info screen it opens. My Ads is a pager with an
 * active and an inactive tab, each a fragment whose list loads the signed-in seller's ads. Tests
 * seed ads on the stub's store, find a tab's fragment by its status argument and read the laid-out
 * row titles. They tap rows to reach ad info, where they activate, deactivate, remove or edit the
 * ad, then check the stored ad JSON. returnResult passes each finished screen's result back, and
 * the list is seen reloading with new counts.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.format.DateUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fensazo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The inherited signIn, server store and wait helpers carry every test here.
 */
@RunWith(RobolectricTestRunner.class)
public class GBMyAdsActivityTest extends SellTestCase {

    /** My Ads as the drawer opens it. */
    private static GBMyAdsActivity openMyAds() {
        // The Intent carries no extras.
        return (GBMyAdsActivity) open(new Intent(RuntimeEnvironment.getApplication(), GBMyAdsActivity.class));
    }

    /** A stored ad of the seller with this title and state, newer than the seeded ones. */
    private JSONObject addAd(String seller, String title, String active, String modifiedBy) throws Exception {
        // Serialising seeded ad 7 and parsing it again gives a separate copy, so the fields set
        // below leave the seeded ad unchanged.
        JSONObject ad = new JSONObject(server.getStore().findAd("7").toString());
        // The id comes from the store's ad counter, and the created minute is 10 plus the number
        // of ads already stored. Each call therefore sorts later: with 20 ads stored the time ends
        // 10:30:00, and the next call gets 10:31:00.
        ad.put("clad_id", String.valueOf(server.getStore().nextId("ad"))).put("clad_uid", seller).put("clad_title", title)
                .put("clad_active", active).put("modified_by", modifiedBy)
                .put("clad_created_date", "2026-12-20 10:" + (10 + server.getStore().ads.size()) + ":00");
        // Added straight to the store list, so the app sees it on its next request.
        server.getStore().ads.add(ad);
        return ad;
    }

    /** The list of the tab at index, once the user is on that tab. */
    private static RecyclerView tab(GBMyAdsActivity myAds, int index) {
        ((ViewPager) myAds.findViewById(R.id.viewPager)).setCurrentItem(index);
        // The tab's fragment gets its view only after the page switch is processed, so the test
        // waits for it.
        waitFor(() -> list(myAds, index) != null);
        return list(myAds, index);
    }

    private static RecyclerView list(GBMyAdsActivity myAds, int index) {
        for (Fragment fragment : myAds.getSupportFragmentManager().getFragments()) {
            // Fragments are told apart by their status argument, Active for index 0 and Inactive
            // for any other index; fragments without a view are skipped, and null comes back while
            // none matches.
            if (fragment.getView() != null && fragment.getArguments().getString("status").equals(index == 0 ? "Active" : "Inactive")) {
                return fragment.getView().findViewById(R.id.rvProducts);
            }
        }
        return null;
    }

    private static String titles(RecyclerView list) {
        // Only rows the layout created are read; the expected strings show each title ending with
        // a newline.
        layOut(list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(textsOf(list.getChildAt(i).findViewById(R.id.txtProductName)));
        }
        return titles.toString();
    }

    /** Taps the row of the ad with this title and opens the ad info it starts. */
    private static Activity openAd(GBMyAdsActivity myAds, RecyclerView list, String title) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Any row text containing the title matches, so the first laid-out row that includes
            // it is tapped; a title not among laid-out rows fails the test.
            if (textsOf(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                return openNext(myAds);
            }
        }
        throw new AssertionError(title + " not listed");
    }

    @Test
    public void myAdsPagesTheActiveAdsAndCountsBothTabs() throws Exception {
        signIn();
        // Eight new active ads plus four seeded active ones give Active (12). One stopped ad and
        // one in state 2 give Inactive (2), and the other seller's ad counts in neither tab.
        for (int i = 1; i <= 8; i++) {
            addAd("1", "Kitchen item " + i, "1", "1");
        }
        addAd("1", "Old cycle for kids", "0", "1");
        addAd("1", "Brand new mixer grinder", "2", "1");
        addAd("2", "Meera's stool", "0", "2");
        GBMyAdsActivity myAds = openMyAds();
        waitFor(() -> shown(myAds).contains("Active (12)") && shown(myAds).contains("Inactive (2)"));
        RecyclerView active = tab(myAds, 0);
        waitFor(() -> active.getAdapter() != null);
        // The first page holds 10 rows although 12 ads are active.
        assertEquals(10, active.getAdapter().getItemCount());
        // told holds a row count that must reach 12 once the second page has loaded.
        int[] told = BrowseTestCase.toldRowCount(active);
        // Newest first: the last kitchen item added heads the list.
        assertTrue(titles(active).startsWith("Kitchen item 8\nKitchen item 7\n"));
        // Scrolling to the tenth row, the last of the first page, brings in the remaining two.
        active.scrollToPosition(9);
        layOut(active);
        waitFor(() -> active.getAdapter().getItemCount() == 12);
        assertEquals(12, told[0]);
        // The tail is the first kitchen item followed by the four seeded active ads.
        assertTrue(titles(active).endsWith("Kitchen item 1\nAndroid developer wanted\nDell Inspiron laptop i5\niPhone 12 64GB blue\nMaruti Swift VXi 2017\n"));

        RecyclerView inactive = tab(myAds, 1);
        waitFor(() -> inactive.getAdapter() != null);
        // In the inactive tab the waiting ad, added later, comes before the stopped one.
        assertEquals("Brand new mixer grinder\nOld cycle for kids\n", titles(inactive));
    }

    @Test
    public void adInfoDeactivatesActivatesAndRemovesAnAdAndTheListsReload() throws Exception {
        signIn();
        // The stored JSON of ad 10 is read after each action to see what the app changed.
        JSONObject ad = server.getStore().findAd("10");
        GBMyAdsActivity myAds = openMyAds();
        RecyclerView active = tab(myAds, 0);
        waitFor(() -> titles(active).contains("Android developer wanted"));
        Activity info = openAd(myAds, active, "Android developer wanted");
        assertTrue(shown(info).contains("Jobs > IT & Software\nAd ID\n10\n"));
        // An active ad's button offers the inactivate action.
        assertEquals(info.getString(R.string.inactivate), textsOf(info.findViewById(R.id.btnActivate)).trim());
        tap(info, R.id.btnActivate);
        waitFor(info::isFinishing);
        // The seller's own deactivation stores state 0 with modified_by 1.
        assertEquals("0 1", ad.getString("clad_active") + " " + ad.getString("modified_by"));
        // The finished info screen's result reaches My Ads, and the list drops the ad while the
        // active count falls from 4 to 3.
        returnResult(myAds, info);
        waitFor(() -> !titles(active).contains("Android developer wanted") && shown(myAds).contains("Active (3)"));

        RecyclerView inactive = tab(myAds, 1);
        waitFor(() -> titles(inactive).contains("Android developer wanted"));
        // Reopened from the inactive tab, the same button now offers activate.
        info = openAd(myAds, inactive, "Android developer wanted");
        assertEquals(info.getString(R.string.activate), textsOf(info.findViewById(R.id.btnActivate)).trim());
        tap(info, R.id.btnActivate);
        waitFor(info::isFinishing);
        assertEquals("1", ad.getString("clad_active"));
        returnResult(myAds, info);
        // tab runs inside the wait, so each try reselects the active tab and reads its current
        // list.
        waitFor(() -> titles(tab(myAds, 0)).contains("Android developer wanted"));

        // The active tab is already shown, so list reads it directly.
        Activity removing = openAd(myAds, list(myAds, 0), "Android developer wanted");
        tap(removing, R.id.btnRemoveAd);
        // Removal asks for confirmation, and the positive button deletes the ad from the store.
        assertTrue(alertText().contains(removing.getString(R.string.remove_ad_message)));
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor(removing::isFinishing);
        assertNull(server.getStore().findAd("10"));
        returnResult(myAds, removing);
        // The reactivated ad had raised the count to 4, so removing it brings it back to 3.
        waitFor(() -> !titles(list(myAds, 0)).contains("Android developer wanted") && shown(myAds).contains("Active (3)"));
    }

    @Test
    public void adInfoTellsAnAdWaitingForApprovalOrStoppedByTheAdmin() throws Exception {
        signIn();
        // State 2 marks an ad waiting for approval. State 0 with modified_by 0 differs from the
        // seller's own deactivation, which stores modified_by 1.
        addAd("1", "Brand new mixer grinder", "2", "1");
        addAd("1", "Old cycle for kids", "0", "0");
        GBMyAdsActivity myAds = openMyAds();
        RecyclerView inactive = tab(myAds, 1);
        waitFor(() -> titles(inactive).contains("Old cycle for kids"));
        Activity waiting = openAd(myAds, inactive, "Brand new mixer grinder");
        // A waiting ad shows the waiting notice and neither the activate nor the show button.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.txtWaitingForApproval).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.btnActivate).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.btnShowAd).getVisibility());
        Activity stopped = openAd(myAds, inactive, "Old cycle for kids");
        // An ad with modified_by 0 tells the user to contact the admin and offers no activate
        // button.
        assertEquals(View.VISIBLE, stopped.findViewById(R.id.txtContactAdmin).getVisibility());
        assertEquals(View.GONE, stopped.findViewById(R.id.btnActivate).getVisibility());
    }

    @Test
    public void showAdCountsAViewAndOpensItsPhotos() throws Exception {
        signIn();
        JSONObject ad = server.getStore().findAd("4");
        // Posted at 12:30 within the last day; the server writes 24-hour times.
        Date posted = latestHalfPastNoon();
        // The date string is written in the default time zone, as the app would receive it.
        ad.put("clad_created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(posted));
        // The expected age comes from the same DateUtils call at minute resolution, so both
        // screens must show exactly this text.
        String age = DateUtils.getRelativeTimeSpanString(posted.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        // Each upload gets a URL on the stub's port and is appended to the ad's images as both
        // thumbnail and main image.
        for (String name : new String[]{"front.jpg", "back.jpg"}) {
            String url = "http://localhost:" + server.getPort() + "/uploads/" + server.saveUpload(name, name.getBytes());
            ad.getJSONArray("clad_image").put(new JSONObject().put("ad_thumb_image", url).put("ad_main_image", url));
        }
        GBMyAdsActivity myAds = openMyAds();
        RecyclerView active = tab(myAds, 0);
        waitFor(() -> titles(active).contains("iPhone 12 64GB blue"));
        Activity info = openAd(myAds, active, "iPhone 12 64GB blue");
        assertEquals(age, textsOf(info.findViewById(R.id.txtAdAdded)).trim());
        tap(info, R.id.btnShowAd);
        Activity details = open(lastStarted(info));
        // Title, currency and price come first, then the area and the same age on one line.
        assertTrue(shown(details).contains("iPhone 12 64GB blue\n" + details.getString(R.string.app_currency) + "31000\nAhmedabad, Satellite | Posted On " + age + "\n"));
        // Opening the details makes the stored view count 1.
        waitFor(() -> "1".equals(ad.optString("clad_total_views")));
        ViewPager photos = details.findViewById(R.id.productImagesViewPager);
        // The pager creates its pages later, so the test waits before tapping the first photo.
        waitFor(() -> photos.getChildCount() > 0);
        photos.getChildAt(0).findViewById(R.id.imgProduct).performClick();
        Intent viewer = lastStarted(details);
        assertEquals(GBProductPhotosActivity.class.getName(), viewer.getComponent().getClassName());
        ViewPager pages = open(viewer).findViewById(R.id.view_pager);
        // The viewer pages through both uploaded photos.
        assertEquals(2, pages.getAdapter().getCount());
    }

    /**
     * A device geocoder that finds no place by name. Robolectric shadows only the listener form of this
     * lookup, so the framework's blocking form that updateAd calls would wait a minute for its answer.
     */
    @Implements(Geocoder.class)
    public static class ShadowNoPlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Returning at once with an empty list lets the save go on with no place found,
            // instead of waiting.
            return Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = ShadowNoPlaceGeocoder.class)
    public void editingAnAdFromItsInfoLocksTheCategorySavesTheChangeAndTheListShowsIt() throws Exception {
        signIn();
        // These coordinates are the ones the stored ad holds after the save.
        placeDevice(21.1702, 72.8311);
        JSONObject ad = server.getStore().findAd("7");
        // One uploaded photo is attached so the form shows it and the save can be checked to keep
        // it.
        String url = "http://localhost:" + server.getPort() + "/uploads/" + server.saveUpload("dell.jpg", "JPEG dell".getBytes());
        ad.getJSONArray("clad_image").put(new JSONObject().put("ad_thumb_image", url).put("ad_main_image", url));
        GBMyAdsActivity myAds = openMyAds();
        RecyclerView active = tab(myAds, 0);
        waitFor(() -> titles(active).contains("Dell Inspiron laptop i5"));
        Activity info = openAd(myAds, active, "Dell Inspiron laptop i5");
        tap(info, R.id.btnEditAd);
        Activity form = openNext(info);
        waitFor(() -> shown(form).contains("Dell Inspiron laptop i5\n"));
        // Editing locks the category: a notice is shown and the category field is disabled.
        assertTrue(shown(form).contains(form.getString(R.string.sell_label_category_not_changed)));
        assertTrue(!form.findViewById(R.id.edtCategory).isEnabled());
        // The form counts the one existing photo against a limit of 8.
        assertTrue(shown(form).contains("Added 1 of 8 photos\n"));
        type(form, R.id.edtTitle, "Dell Inspiron laptop i5, 8GB RAM");
        type(form, R.id.edtPrice, "27500");
        tap(form, R.id.btnSubmitAd);
        waitFor(() -> alertText().contains(form.getString(R.string.ad_updated_successfully)));
        // Title and price take the new values while the category stays as seeded.
        assertEquals("Dell Inspiron laptop i5, 8GB RAM 27500 3-15-", ad.getString("clad_title") + " " + ad.getString("clad_price")
                + " " + ad.getString("clad_category"));
        assertEquals(url, ad.getJSONArray("clad_image").getJSONObject(0).getString("ad_main_image"));
        assertEquals("21.1702 72.8311", ad.getString("latitude") + " " + ad.getString("longitude"));
        // The neutral button closes the success alert. Results then pass back one screen at a
        // time, from form to info and from info to My Ads, before the list shows the new title.
        answerAlert(DialogInterface.BUTTON_NEUTRAL);
        returnResult(info, form);
        returnResult(myAds, info);
        waitFor(() -> titles(list(myAds, 0)).contains("Dell Inspiron laptop i5, 8GB RAM"));
    }
}
