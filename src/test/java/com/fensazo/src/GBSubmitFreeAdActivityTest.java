/*
 * Exercises the ad submission form and the screens it opens, under Robolectric against the test
 * server's store: the photo picker, the photo viewer, the supplier screens, the city search and
 * the mobile confirmation screen. Tests sign in, seed gallery photos and a device location, and
 * open the form through openForm or an edit-mode intent. They drive it with the SellTestCase
 * helpers and pass results between activities with openNext, deliver and returnResult. Uploads are
 * awaited before the form submits. Submitted ads are read back with lastAd, and several fields are
 * joined into one string so that a single assertion covers them.
 */
package com.fensazo.src;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fensazo.R;
import com.fensazo.smart.SmartApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBSubmitFreeAdActivityTest extends SellTestCase {

    /** The form as the drawer and home open it. */
    private static GBSubmitFreeAdActivity openForm() {
        // The intent carries no extras, so the form opens to create a new ad; the edit test builds
        // its own intent with IN_EDIT_MODE.
        return Robolectric.buildActivity(GBSubmitFreeAdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GBSubmitFreeAdActivity.class)).setup().get();
    }

    private JSONObject lastAd() {
        // New ads are appended to the store, so the last element is the one just submitted; an
        // empty list throws.
        return server.getStore().ads.get(server.getStore().ads.size() - 1);
    }

    private static byte[] read(String url) throws Exception {
        // Fetches an uploaded photo back from the test server, so its bytes can be compared with
        // the file it came from.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void postsAnAdWithPhotosFromGridGalleryAndCameraAndLandsInMyAds() throws Exception {
        signIn();
        placeDevice(23.0365, 72.5611);
        // Two gallery photos; only the second's uri is kept, to hand back as if the gallery app
        // returned it.
        galleryPhoto("sofa.jpg");
        Uri picked = galleryPhoto("phone.jpg");
        GBSubmitFreeAdActivity form = openForm();

        tap(form, R.id.lnrUploadPhoto);
        Activity picker = openNext(form);
        RecyclerView grid = picker.findViewById(R.id.lstAllPhotos);
        // The grid lists photos after its two action tiles, newest first, so row 3 holds sofa.jpg.
        // The image order asserted below (sofa first, camera last) shows that the photos keep the
        // order they were chosen in.
        tapRow(grid, 3);
        // Tile 1's capture image opens the gallery app; its answer is supplied by the deliver call
        // on the next line.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgCapture).performClick();
        deliver(picker, Activity.RESULT_OK, new Intent().setData(picked));
        takePhoto(picker);
        // Three of the eight allowed: the grid pick, the gallery pick and the camera shot.
        assertTrue(shown(picker).contains("3 of 8 photos selected"));
        tap(picker, R.id.btnDone);
        // Hands the picker's result back to the form; awaitUploads then waits until its uploads
        // finish.
        returnResult(form, picker);
        awaitUploads(form);

        // Indexes walk the category tree to Mobiles & Tablets > Mobile Phones > Android Phones, a
        // leaf that asks for condition but not model.
        pickCategory(form, 1, 0, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.lnrConditionLayout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.lnrModelLayout).getVisibility());
        type(form, R.id.edtTitle, "Samsung Galaxy M21 64GB");
        type(form, R.id.edtDesc, "Two years old, with charger and box.");
        type(form, R.id.edtPrice, "8500");
        tap(form, R.id.rbUsedCondition);
        pickCity(form, R.id.edtLocation, 0);
        // pickLocality returns the locality the search settled on for the partial text navra.
        assertEquals("Navrangpura, Ahmedabad", pickLocality(form, "navra"));
        assertTrue(shown(form).contains("Added 3 of 8 photos\n"));
        assertTrue(shown(form).contains("Mobiles & Tablets > Mobile Phones > Android Phones\n"));
        tap(form, R.id.btnSubmitAd);

        waitFor(() -> alertText().contains(form.getString(R.string.ad_submitted_successfully)));
        JSONObject ad = lastAd();
        assertEquals("Samsung Galaxy M21 64GB", ad.getString("clad_title"));
        // The category is stored as the chosen path of server ids, each followed by a dash.
        assertEquals("2-11-26-", ad.getString("clad_category"));
        // One joined string checks the price, condition 0 for the used button, city, locality and
        // owner id 1.
        assertEquals("8500 0 Ahmedabad Navrangpura, Ahmedabad 1", ad.getString("clad_price") + " " + ad.getString("clad_condition") + " "
                + ad.getString("clad_city") + " " + ad.getString("clad_locality") + " " + ad.getString("clad_uid"));
        // The location placed on the device is sent with the ad.
        assertEquals(23.0365, ad.getDouble("latitude"), 1e-9);
        assertEquals(72.5611, ad.getDouble("longitude"), 1e-9);
        // An ad from a user whose mobile is confirmed is stored with clad_active 2, which My Ads
        // later counts as Inactive (1).
        assertEquals("2", ad.getString("clad_active"));
        JSONArray images = ad.getJSONArray("clad_image");
        assertEquals(3, images.length());
        // The first and last photos match their sources byte for byte; the camera photo holds what
        // takePhoto wrote.
        assertArrayEquals("JPEG sofa.jpg".getBytes(), read(images.getJSONObject(0).getString("ad_main_image")));
        assertArrayEquals("JPEG camera".getBytes(), read(images.getJSONObject(2).getString("ad_main_image")));

        // J32: each photo of the ad lands in the device's gallery.
        waitFor(() -> mediaStore.rows.size() == 6);
        // Rows 3 to 5 are the saved copies; each must lie in a folder named fensazo and be
        // non-empty.
        for (int i = 3; i < 6; i++) {
            File saved = new File(mediaStore.rows.get(i).getAsString(MediaStore.Images.Media.DATA));
            assertEquals("fensazo", saved.getParentFile().getName());
            assertTrue(saved.length() > 0);
        }

        // The success alert's neutral button opens My Ads and finishes the form.
        answerAlert(DialogInterface.BUTTON_NEUTRAL);
        Intent next = lastStarted(form);
        assertEquals(GBMyAdsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());
        GBMyAdsActivity myAds = (GBMyAdsActivity) open(next);
        ViewPager tabs = myAds.findViewById(R.id.viewPager);
        // My Ads opens on its second tab, index 1, where the new ad is listed.
        assertEquals(1, tabs.getCurrentItem());
        waitFor(() -> shown(myAds).contains("Samsung Galaxy M21 64GB"));
        assertTrue(shown(myAds).contains("Inactive (1)"));
    }

    /** Taps the picker's camera tile and has the device's camera save a photo. */
    private static void takePhoto(Activity picker) throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the capture intent resolves to a
        // camera.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        RecyclerView grid = picker.findViewById(R.id.lstAllPhotos);
        // Tile 0 may have scrolled out of view; scrolling back and laying out makes its view
        // holder exist.
        grid.scrollToPosition(0);
        layOut(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCapture).performClick();
        // The picker names the file to write in EXTRA_OUTPUT; peek leaves the request in place for
        // deliver to answer.
        Uri shot = shadowOf(picker).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri's last segment is a one-based row id, so id 3 maps to list index 2, and that
        // row's DATA path is where the camera must write.
        String shotPath = mediaStore.rows.get(Integer.parseInt(shot.getLastPathSegment()) - 1).getAsString(MediaStore.Images.Media.DATA);
        // These bytes are what the upload checks compare against later.
        Files.write(new File(shotPath).toPath(), "JPEG camera".getBytes());
        // Answers OK with no data, as a camera does when it has written to EXTRA_OUTPUT.
        deliver(picker, Activity.RESULT_OK, null);
        // Lays the grid out again, so holders exist for the tiles the new photo shifted.
        layOut(grid);
    }

    private static int overlayOf(RecyclerView grid, int tile) {
        // The tile must be laid out; an unbound position yields null and this throws.
        return grid.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.imgSelected).getVisibility();
    }

    @Test
    public void aPhotoTakenInThePickerMovesTheMarksWithThePhotosChosen() throws Exception {
        signIn();
        galleryPhoto("a.jpg");
        galleryPhoto("b.jpg");
        GBSubmitFreeAdActivity form = openForm();
        tap(form, R.id.lnrUploadPhoto);
        Activity picker = openNext(form);
        RecyclerView grid = picker.findViewById(R.id.lstAllPhotos);
        // Selects the photo in row 3; the camera shot then enters at row 2 and pushes it down to
        // row 4.
        tapRow(grid, 3);
        takePhoto(picker);
        // Marks sit on the new shot and on the moved pick, and row 3, now holding the unpicked
        // photo, has none.
        assertEquals(View.VISIBLE, overlayOf(grid, 2));
        assertEquals(View.GONE, overlayOf(grid, 3));
        assertEquals(View.VISIBLE, overlayOf(grid, 4));
    }

    @Test
    public void thePickerKeepsToEightPhotosWhenManyArePickedAndOneIsTaken() throws Exception {
        signIn();
        List<Uri> photos = new ArrayList<>();
        // Nine photos, one more than the picker's limit of eight.
        for (int i = 0; i < 9; i++) {
            photos.add(galleryPhoto("p" + i + ".jpg"));
        }
        GBSubmitFreeAdActivity form = openForm();
        tap(form, R.id.lnrUploadPhoto);
        Activity picker = openNext(form);
        RecyclerView grid = picker.findViewById(R.id.lstAllPhotos);
        // One photo is picked from the grid before the gallery app is used.
        tapRow(grid, 2);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgCapture).performClick();
        // Eight more come back in one ClipData, nine in all; the picker stops at eight.
        ClipData picked = ClipData.newRawUri("", photos.get(0));
        for (int i = 1; i < 8; i++) {
            picked.addItem(new ClipData.Item(photos.get(i)));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        deliver(picker, Activity.RESULT_OK, result);
        assertTrue(shown(picker).contains("8 of 8 photos selected"));
        takePhoto(picker);
        // A camera shot taken at the limit leaves the count at eight.
        assertTrue(shown(picker).contains("8 of 8 photos selected"));
        tap(picker, R.id.btnDone);
        returnResult(form, picker);
        assertTrue(shown(form).contains("Added 8 of 8 photos\n"));
        awaitUploads(form);
    }

    @Test
    public void addingPhotosToAnAdThePickerMarksTheOnesAddedAndCountsItsOwnToo() throws Exception {
        signIn();
        JSONObject ad = server.getStore().findAd("7");
        // Gives ad 7 one uploaded photo, so the edit form opens with a photo already added.
        String url = "http://localhost:" + server.getPort() + "/uploads/" + server.saveUpload("dell.jpg", "JPEG dell".getBytes());
        ad.getJSONArray("clad_image").put(new JSONObject().put("ad_thumb_image", url).put("ad_main_image", url));
        // The edit intent carries only the ad id in a row map; the form loads everything else for
        // that ad.
        HashMap<String, String> row = new HashMap<>();
        row.put("clad_id", "7");
        GBSubmitFreeAdActivity form = Robolectric.buildActivity(GBSubmitFreeAdActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GBSubmitFreeAdActivity.class).putExtra("IN_EDIT_MODE", true).putExtra("IN_AD_DETAILS", row)).setup().get();
        // The form saves the ad's photo to the gallery; the photo taken after it is the newest.
        waitFor(() -> shown(form).contains("Added 1 of 8 photos\n") && mediaStore.rows.size() == 1);
        galleryPhoto("bag.jpg");
        // Adds the newest gallery photo, at grid row 2, to the ad's existing one.
        pickPhotos(form, 2);
        awaitUploads(form);
        tap(form, R.id.lnrAddMore);
        Activity picker = openNext(form);
        RecyclerView grid = picker.findViewById(R.id.lstAllPhotos);
        // Lays the grid out so tile holders exist before their marks are read.
        layOut(grid);
        // The photo just added to the ad is already marked when the picker reopens.
        assertEquals(View.VISIBLE, overlayOf(grid, 2));
        tapRow(grid, 2);
        // After the tap the picker counts one selection of eight.
        assertTrue(shown(picker).contains("1 of 8 photos selected"));
    }

    @Test
    public void withoutTheCameraPermissionThePhotoButtonAsksForItFirst() throws Exception {
        signIn();
        // Only CAMERA is denied, so tapping the photo button must request it first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        GBSubmitFreeAdActivity form = openForm();
        tap(form, R.id.lnrUploadPhoto);
        ShadowActivity.PermissionsRequest request = shadowOf(form).getLastRequestedPermission();
        assertTrue(request != null && Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Replies with a grant for each of three entries; once granted, the form goes on to start
        // the photo picker.
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(GBSubmitPhotosGallaryActivity.class.getName(), lastStarted(form).getComponent().getClassName());
    }

    @Test
    public void aMobileNumberNotYetConfirmedConfirmsTheAdByTheCodeSentToIt() throws Exception {
        signIn();
        // An empty stored mobile means the number is unconfirmed, so the form asks for a mobile
        // and hides the name row.
        SmartApplication.writeSharedPreferences("usermobile", "");
        placeDevice(23.0258, 72.5073);
        GBSubmitFreeAdActivity form = openForm();
        assertEquals(View.VISIBLE, form.findViewById(R.id.lnrUserMobile).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.lnrUserName).getVisibility());

        // The jobs path shows the job type row.
        pickCategory(form, 4, 1);
        assertEquals(View.VISIBLE, form.findViewById(R.id.lnrJobTypeLayout).getVisibility());
        type(form, R.id.edtTitle, "Android developer for a startup");
        type(form, R.id.edtDesc, "Kotlin, two years of work on apps.");
        type(form, R.id.edtPrice, "45000");
        tap(form, R.id.rbOfferingJob);
        pickCity(form, R.id.edtLocation, 0);
        pickLocality(form, "satel");
        type(form, R.id.edtMobile, "9825012345");
        // Takes any intent already started, so the next started activity checked below comes after
        // submit.
        lastStarted(form);
        tap(form, R.id.btnSubmitAd);
        // With no photos the form warns first; the positive button goes on without them.
        assertTrue(alertText().contains(form.getString(R.string.empty_image_upload_notice)));
        answerAlert(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = lastStarted(form);
        assertEquals(GBSubmitFreeAdConfirm.class.getName(), next.getComponent().getClassName());
        JSONObject ad = lastAd();
        // An unconfirmed ad is stored with clad_active 3, the typed mobile and the job type text.
        assertEquals("3 9825012345 " + form.getString(R.string.offering_job_guj), ad.getString("clad_active") + " "
                + ad.getString("clad_mobile") + " " + ad.getString("clad_job_type"));
        Activity confirm = open(next);
        String code = ad.getString("clad_confirmcode");
        // Types a code different from the real one: 1111 if the real code is 0000, otherwise 0000.
        type(confirm, R.id.edtOTP, code.equals("0000") ? "1111" : "0000");
        tap(confirm, R.id.btnConfirm);
        waitFor(() -> alertText().contains("The code is wrong"));
        answerAlert(DialogInterface.BUTTON_NEUTRAL);
        // A wrong code leaves the ad at 3.
        assertEquals("3", ad.getString("clad_active"));

        type(confirm, R.id.edtOTP, code);
        tap(confirm, R.id.btnConfirm);
        waitFor(() -> alertText().contains(confirm.getString(R.string.ad_submitted_successfully)));
        // The right code moves the ad to 2, the same state as an ad from a confirmed number.
        assertEquals("2", ad.getString("clad_active"));
        answerAlert(DialogInterface.BUTTON_NEUTRAL);
        next = lastStarted(confirm);
        assertEquals(GBMyAdsActivity.class.getName(), next.getComponent().getClassName());
        // The confirm screen also opens My Ads on tab 1.
        assertEquals(1, next.getIntExtra("IN_SELECTION", 0));
    }

    @Test
    public void theFormsChecksShowTheirMessageAndSendNothing() throws Exception {
        signIn();
        galleryPhoto("sofa.jpg");
        GBSubmitFreeAdActivity form = openForm();
        tap(form, R.id.btnSubmitAd);
        // The negative answer to the no-photo alert returns to the form, and an empty alertText
        // shows no alert is left open.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", alertText());

        // Inside the store's lock, submit runs while the photo upload is still pending, so the
        // form shows its upload notice instead of checking fields.
        synchronized (server.getStore()) {
            pickPhotos(form, 2);
            tap(form, R.id.btnSubmitAd);
            assertEquals(form.getString(R.string.image_upload_notice), ShadowToast.getTextOfLatestToast());
        }
        awaitUploads(form);
        type(form, R.id.edtTitle, "Old sofa");
        // Each check taps submit once; fields are checked in form order, so every step fixes one
        // field and exposes the next failure.
        assertError(form, R.id.titleLayout, R.string.validation_value_title);
        type(form, R.id.edtTitle, "Teak sofa, three seats");
        type(form, R.id.edtDesc, "Good");
        assertError(form, R.id.descLayout, R.string.validation_value_desc);
        type(form, R.id.edtDesc, "Bought in 2019, polished last year.");
        assertError(form, R.id.categoryLayout, R.string.validation_value_required);
        pickCategory(form, 5, 0);
        assertError(form, R.id.priceLayout, R.string.validation_value_required);
        type(form, R.id.edtPrice, "12000");
        assertError(form, R.id.locationLayout, R.string.validation_value_required);
        pickCity(form, R.id.edtLocation, 1);
        assertError(form, R.id.localityLayout, R.string.validation_value_required);
        // The count stays at 12, the ads the store held before this test, so no submit reached the
        // server.
        assertEquals(12, server.getStore().ads.size());
    }

    /** Taps submit and checks the field's message. */
    private static void assertError(Activity form, int layout, int message) {
        tap(form, R.id.btnSubmitAd);
        // String.valueOf turns a missing error into "null", so the assertion fails rather than
        // throwing.
        assertEquals(form.getString(message), String.valueOf(((TextInputLayout) form.findViewById(layout)).getError()));
    }

    @Test
    public void theCategoryDecidesTheFieldsTheFormAsksFor() throws Exception {
        signIn();
        GBSubmitFreeAdActivity form = openForm();
        // Rows in the order of the digits in the strings below.
        int[] rows = {R.id.lnrModelLayout, R.id.lnrYearLayout, R.id.lnrFuelLayout, R.id.lnrKmLayout, R.id.lnrFurnishedLayout,
                R.id.lnrRoomsLayout, R.id.lnrSquareFeetLayout, R.id.lnrConditionLayout, R.id.lnrJobTypeLayout, R.id.lnrPriceLayout};
        // One string per pick, with digit i set to 1 when rows[i] is visible; for example
        // 1111000101 shows model, year, fuel, km, condition and price.
        String[] expected = {"1111000101", "0000111101", "0000001101", "0000000011", "0000000101", "0000000001"};
        int[][] picks = {{0, 0}, {3, 0, 0}, {3, 1, 1}, {4, 0}, {5, 1}, {2, 1}};
        for (int p = 0; p < picks.length; p++) {
            pickCategory(form, picks[p]);
            // Changing category clears the model typed for the previous one.
            assertEquals("", String.valueOf(((TextView) form.findViewById(R.id.edtModel)).getText()));
            type(form, R.id.edtModel, "typed for the last category");
            StringBuilder visible = new StringBuilder();
            for (int row : rows) {
                visible.append(form.findViewById(row).getVisibility() == View.VISIBLE ? '1' : '0');
            }
            // The category text is the failure message, so a mismatch names the category.
            assertEquals(String.valueOf(((TextView) form.findViewById(R.id.edtCategory)).getText()), expected[p], visible.toString());
        }
    }

    @Test
    public void anUnfinishedAdIsKeptOnLeavingAndRestoredWithItsNewSupplier() throws Exception {
        signIn();
        // Supplier entry is enabled both in the stored preference and on the server's user, so the
        // form shows the supplier card.
        SmartApplication.writeSharedPreferences("allow_fill_suppllier_info", "1");
        server.getStore().findUser("1").put("allow_fill_suppllier_info", "1");
        placeDevice(21.1702, 72.8311);
        galleryPhoto("swift.jpg");
        GBSubmitFreeAdActivity form = openForm();
        assertEquals(View.VISIBLE, form.findViewById(R.id.cardViewSupplierLayout).getVisibility());

        tap(form, R.id.edtSupplier);
        Activity suppliers = openNext(form);
        // No suppliers exist yet, so the list shows its empty message.
        waitFor(() -> shown(suppliers).contains(suppliers.getString(R.string.sell_no_suppliers_found)));
        tap(suppliers, R.id.btnAddSupplier);
        Activity addSupplier = openNext(suppliers);
        type(addSupplier, R.id.edtName, "Shree Motors");
        type(addSupplier, R.id.edtMobileNumber, "9825099999");
        pickCity(addSupplier, R.id.edtCity, 1);
        tap(addSupplier, R.id.btnSave);
        waitFor(addSupplier::isFinishing);
        // Returns the saved supplier to the list, which reloads and shows it.
        returnResult(suppliers, addSupplier);
        waitFor(() -> shown(suppliers).contains("Shree Motors"));
        tapRow(suppliers.findViewById(R.id.rvSuppliers), 0);
        returnResult(form, suppliers);
        JSONObject supplier = server.getStore().suppliers.get(0);
        // The supplier is stored with the city picked and owner 1.
        assertEquals("Shree Motors 9825099999 Surat 1", supplier.getString("supplier_name") + " " + supplier.getString("supplier_mobile")
                + " " + supplier.getString("supplier_city") + " " + supplier.getString("user"));

        pickPhotos(form, 2);
        awaitUploads(form);
        pickCategory(form, 0, 0);
        type(form, R.id.edtTitle, "Maruti Swift VDi 2016");
        type(form, R.id.edtDesc, "Diesel, second owner, new tyres.");
        type(form, R.id.edtPrice, "410000");
        type(form, R.id.edtSupplierPrice, "380000");
        type(form, R.id.edtModel, "Maruti Swift");
        type(form, R.id.edtYear, "2016");
        type(form, R.id.edtKm, "72000");
        tap(form, R.id.edtFuel);
        ListView fuels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks fuel index 2; the expected fuel below is read from the same adapter, so the check
        // does not depend on the list's wording.
        fuels.performItemClick(null, 2, 2);
        tap(form, R.id.rbNewCondition);
        pickCity(form, R.id.edtLocation, 1);
        pickLocality(form, "adaj");
        // Snapshot of all shown text, compared with the restored form.
        String filled = shown(form);
        // Leaving with input stores the draft and finishes the form.
        form.onBackPressed();
        assertTrue(form.isFinishing());

        GBSubmitFreeAdActivity again = openForm();
        // A new form finds the draft and offers to restore it.
        assertTrue(alertText().contains(again.getString(R.string.restore_message)));
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(filled, shown(again));
        tap(again, R.id.btnSubmitAd);
        waitFor(() -> alertText().contains(again.getString(R.string.ad_submitted_successfully)));
        JSONObject ad = lastAd();
        // The ad carries the supplier's id and name and the purchase price.
        assertEquals(supplier.getString("id") + " Shree Motors 380000", ad.getString("supplier_id") + " " + ad.getString("supplier_name")
                + " " + ad.getString("purchase_price"));
        // Cars path 1-7-, the typed vehicle details, condition 1 for the new button and the Surat
        // locality.
        assertEquals("1-7- Maruti Swift 2016 72000 " + fuels.getAdapter().getItem(2) + " 1 Surat Adajan, Surat", ad.getString("clad_category")
                + " " + ad.getString("clad_model") + " " + ad.getString("clad_model_year") + " " + ad.getString("clad_driven") + " "
                + ad.getString("clad_fuel") + " " + ad.getString("clad_condition") + " " + ad.getString("clad_city") + " " + ad.getString("clad_locality"));
        assertEquals(1, ad.getJSONArray("clad_image").length());
        // A single file in the upload directory shows the restored photo was reused, not uploaded
        // twice.
        assertEquals(1, server.getUploadDir().toFile().list().length);
        // A successful submit removes the stored draft.
        assertEquals(null, SmartApplication.readSharedPreferences().getString("storedAdDetails", null));
    }

    @Test
    public void thePhotoViewerMakesAPhotoTheMainOneAndDeletesOneAndTheFormKeepsTheOrder() throws Exception {
        signIn();
        placeDevice(23.0365, 72.5611);
        galleryPhoto("a.jpg");
        galleryPhoto("b.jpg");
        galleryPhoto("c.jpg");
        GBSubmitFreeAdActivity form = openForm();
        // Rows go c, b, a from row 2, so row 4 is a.jpg.
        pickPhotos(form, 4);
        awaitUploads(form);
        imageIn(((ViewGroup) form.findViewById(R.id.lnrAdPhotos)).getChildAt(0)).performClick();
        Activity only = openNext(form);
        // Deleting the only photo empties the form, which shows the upload button again.
        tap(only, R.id.btnDelete);
        layOut(only.findViewById(R.id.view_pager));
        returnResult(form, only);
        assertEquals(View.VISIBLE, form.findViewById(R.id.lnrUploadPhoto).getVisibility());
        assertEquals(0, ((ViewGroup) form.findViewById(R.id.lnrAdPhotos)).getChildCount());

        // Picks a, b and c in that order.
        pickPhotos(form, 4, 3, 2);
        awaitUploads(form);
        imageIn(((ViewGroup) form.findViewById(R.id.lnrAdPhotos)).getChildAt(2)).performClick();
        Activity viewer = openNext(form);
        ViewPager pages = viewer.findViewById(R.id.view_pager);
        waitFor(() -> pages.getChildCount() > 0);
        assertTrue(shownPhoto(pages, 2).contains("/c.jpg_"));
        // Making c the main photo swaps it with the first: c moves to page 0 and a to page 2, as
        // the next checks show.
        tap(viewer, R.id.btnSetasAdmin);
        waitFor(() -> pages.getCurrentItem() == 0 && shownPhoto(pages, 0) != null);
        assertTrue(shownPhoto(pages, 0).contains("/c.jpg_"));
        pages.setCurrentItem(2);
        layOut(pages);
        waitFor(() -> shownPhoto(pages, 2) != null);
        assertTrue(shownPhoto(pages, 2).contains("/a.jpg_"));
        // Deletes a, leaving c then b, the order the submitted ad keeps.
        tap(viewer, R.id.btnDelete);
        viewer.onBackPressed();
        returnResult(form, viewer);
        assertTrue(shown(form).contains("Added 2 of 8 photos\n"));

        pickCategory(form, 5, 1);
        type(form, R.id.edtTitle, "Double bed with storage");
        type(form, R.id.edtDesc, "Sheesham wood, five years old.");
        type(form, R.id.edtPrice, "15000");
        pickCity(form, R.id.edtLocation, 0);
        pickLocality(form, "bopal");
        tap(form, R.id.btnSubmitAd);
        waitFor(() -> alertText().contains(form.getString(R.string.ad_submitted_successfully)));
        JSONArray images = lastAd().getJSONArray("clad_image");
        assertEquals(2, images.length());
        assertArrayEquals("JPEG c.jpg".getBytes(), read(images.getJSONObject(0).getString("ad_main_image")));
        assertArrayEquals("JPEG b.jpg".getBytes(), read(images.getJSONObject(1).getString("ad_main_image")));
    }

    /** The image of a thumbnail (the form numbers both the thumbnail and its image by their place). */
    private static ImageView imageIn(View thumbnail) {
        // Returns the first child of the thumbnail that is an ImageView.
        for (int i = 0; ; i++) {
            if (((ViewGroup) thumbnail).getChildAt(i) instanceof ImageView) {
                return (ImageView) ((ViewGroup) thumbnail).getChildAt(i);
            }
        }
    }

    /** The address of the photo the viewer's page at position shows. */
    private static String shownPhoto(ViewPager pages, int position) {
        try {
            // A page's adapter position is kept in a non-public field of ViewPager.LayoutParams,
            // and child order need not match page order, so reflection reads it.
            Field pagePosition = ViewPager.LayoutParams.class.getDeclaredField("position");
            pagePosition.setAccessible(true);
            for (int i = 0; i < pages.getChildCount(); i++) {
                View page = pages.getChildAt(i);
                if (pagePosition.getInt(page.getLayoutParams()) == position) {
                    // The uri ImageLoader is loading into that page's product image.
                    return ImageLoader.getInstance().getLoadingUriForView((ImageView) page.findViewById(R.id.imgProduct));
                }
            }
            // null while no attached page has that position; callers wait until it is non-null.
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void deletingAPhotoOfAPublishedAdRemovesItFromTheServer() throws Exception {
        signIn();
        JSONObject ad = server.getStore().findAd("7");
        ArrayList<HashMap<String, String>> photos = new ArrayList<>();
        for (String name : new String[]{"front.jpg", "back.jpg"}) {
            // Each photo is saved on the server, attached to ad 7 and handed to the viewer marked
            // as uploaded.
            String url = "http://localhost:" + server.getPort() + "/uploads/" + server.saveUpload(name, name.getBytes());
            ad.getJSONArray("clad_image").put(new JSONObject().put("ad_thumb_image", url).put("ad_main_image", url));
            HashMap<String, String> photo = new HashMap<>();
            photo.put("ad_main_image", url);
            photo.put("isUploaded", "1");
            photos.add(photo);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GBSubmitAdPhotosActivity.class)
                .putExtra("IN_ADID", "7").putExtra("position", 1).putExtra("selectedImages", photos);
        GBSubmitAdPhotosActivity viewer = (GBSubmitAdPhotosActivity) open(intent);
        tap(viewer, R.id.btnDelete);
        // Deleting an uploaded photo removes it from the server's ad, leaving front.jpg.
        waitFor(() -> ad.optJSONArray("clad_image").length() == 1);
        assertTrue(ad.getJSONArray("clad_image").getJSONObject(0).getString("ad_main_image").endsWith("_front.jpg"));
        ViewPager pages = viewer.findViewById(R.id.view_pager);
        waitFor(() -> pages.getAdapter().getCount() == 1);
        // Deleting the last photo finishes the viewer with an empty list as its result.
        tap(viewer, R.id.btnDelete);
        waitFor(viewer::isFinishing);
        layOut(pages);
        assertEquals(0, ad.getJSONArray("clad_image").length());
        assertEquals(0, ((ArrayList<?>) shadowOf(viewer).getResultIntent().getSerializableExtra("data")).size());
    }

    @Test
    public void aCitySearchThatMatchesNothingShowsNoCities() throws Exception {
        signIn();
        GBSubmitFreeAdActivity form = openForm();
        tap(form, R.id.edtLocation);
        Activity cities = openNext(form);
        RecyclerView list = cities.findViewById(R.id.rvSelectCities);
        type(cities, R.id.editSearchCity, "sur");
        layOut(list);
        // The partial text sur matches Surat.
        assertTrue(textsOf(list).contains("Surat"));
        type(cities, R.id.editSearchCity, "xyz");
        layOut(list);
        // A search that matches nothing leaves the list with no text at all.
        assertEquals("", textsOf(list));
    }
}
