package com.fensazo.src;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.BackendTestCase;
import com.fensazo.R;
import com.fensazo.smart.SmartApplication;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device the selling tests run on: a signed-in seller, the app's cached categories and cities,
 * storage and camera permissions, a media store holding the gallery's photos, and steps the tests share.
 */
public abstract class SellTestCase extends BackendTestCase {

    protected static DeviceMediaStore mediaStore;

    @Before
    public void prepareDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        mediaStore = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        cacheInitialData();
    }

    /** Signs in seed user 1, whose name and mobile the app knows. */
    protected static void signIn() {
        logIn("1");
        SmartApplication.writeSharedPreferences("username", "Kiran Patel");
        SmartApplication.writeSharedPreferences("usermobile", "9876500001");
    }

    /** The device's position as its GPS reports it. */
    protected static void placeDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Lays the list out and taps its row at position. */
    protected static void tapRow(RecyclerView list, int position) {
        layOut(list);
        list.scrollToPosition(position);
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Opens the screen from started for its result. */
    protected static Activity openNext(Activity from) {
        return open(shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /** The screen started last (the app's started screens are kept newest first); forgets the older ones. */
    protected static Intent lastStarted(Activity from) {
        Intent last = shadowOf(from).getNextStartedActivity();
        while (shadowOf(from).getNextStartedActivity() != null) {
            continue;
        }
        return last;
    }

    /** Hands the result that screen finished with back to the screen that started it, under its request code. */
    protected static void returnResult(Activity from, Activity screen) throws Exception {
        assertEquals(true, screen.isFinishing());
        deliver(from, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Gives the screen the result of the next screen it started, as the system does. */
    protected static void deliver(Activity from, int resultCode, Intent data) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(from, started.requestCode, resultCode, data);
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** The text of the alert on show, "" when none is showing. */
    protected static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? textsOf(dialog.getWindow().getDecorView()) : "";
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the alert on show. */
    protected static void answerAlert(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** Picks a category in the category screens the form opens, one row per level. */
    protected static void pickCategory(Activity form, int... rows) throws Exception {
        tap(form, R.id.edtCategory);
        List<Activity> levels = new ArrayList<>();
        levels.add(form);
        for (int level = 0; level < rows.length; level++) {
            Activity screen = openNext(levels.get(level));
            tapRow(screen.findViewById(level == 0 ? R.id.rvSelectCategory : R.id.rvSelectSubCategory), rows[level]);
            levels.add(screen);
        }
        for (int level = levels.size() - 1; level > 0; level--) {
            returnResult(levels.get(level - 1), levels.get(level));
        }
    }

    /** Taps the city field and picks the city at row in the city screen it opens. */
    protected static void pickCity(Activity form, int field, int row) throws Exception {
        tap(form, field);
        Activity cities = openNext(form);
        tapRow(cities.findViewById(R.id.rvSelectCities), row);
        returnResult(form, cities);
    }

    /** Types into the locality screen the form opens and taps the first place it suggests. */
    protected static String pickLocality(Activity form, String typed) throws Exception {
        tap(form, R.id.edtLocality);
        Activity places = openNext(form);
        AutoCompleteTextView address = places.findViewById(R.id.edtAddress);
        address.setText(typed);
        waitFor(() -> address.getAdapter().getCount() > 0);
        String place = String.valueOf(address.getAdapter().getItem(0));
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        returnResult(form, places);
        return place;
    }

    /** Opens the photo picker from the form, taps these tiles of its grid (2 is the newest photo) and taps Done. */
    protected static void pickPhotos(Activity form, int... tiles) throws Exception {
        tap(form, form.findViewById(R.id.lnrUploadPhoto).getVisibility() == View.VISIBLE ? R.id.lnrUploadPhoto : R.id.lnrAddMore);
        Activity picker = openNext(form);
        for (int tile : tiles) {
            tapRow(picker.findViewById(R.id.lstAllPhotos), tile);
        }
        tap(picker, R.id.btnDone);
        returnResult(form, picker);
    }

    /** Waits until the form has each photo's upload answered (its spinner gone). */
    protected static void awaitUploads(Activity form) {
        ViewGroup photos = form.findViewById(R.id.lnrAdPhotos);
        waitFor(() -> {
            for (int i = 0; i < photos.getChildCount(); i++) {
                if (photos.getChildAt(i).findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
    }

    /** A photo in the device's gallery; returns its content Uri. */
    protected static Uri galleryPhoto(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name);
        Files.write(file.toPath(), ("JPEG " + name).getBytes());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        return mediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The device's media store: image rows (_id, _data, date_added); a row inserted with no file gets one for the camera to write. */
    public static class DeviceMediaStore extends ContentProvider {
        public final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                ContentValues row = rows.get(i);
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(row.getAsString("_id"))) {
                    Object[] values = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        values[c] = row.get(projection[c]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            long id = rows.size() + 1;
            row.put(MediaStore.Images.Media._ID, id);
            row.put(MediaStore.Images.Media.DATE_ADDED, id);
            if (!row.containsKey(MediaStore.Images.Media.DATA)) {
                row.put(MediaStore.Images.Media.DATA, new File(getContext().getExternalFilesDir("DCIM"), "IMG_" + id + ".jpg").getPath());
            }
            rows.add(row);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
