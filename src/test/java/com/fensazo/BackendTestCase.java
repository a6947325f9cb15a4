package com.fensazo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.Looper;

import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.stubserver.BackendServer;
import com.fensazo.weservice.WebCallListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend stand-in, with a fresh store, on the port the app's setting names.
 */
public abstract class BackendTestCase {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Frames come only as the clock moves, so running animations leave the looper idle in between.
        ShadowChoreographer.setPaused(true);
        server = new BackendServer();
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.domain_name_new_v4)).getPort());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Opens the screen an intent names, as the system does when the app starts it.
     */
    public static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The preferences of a logged-in user, as login leaves them.
     */
    public static void logIn(String userId) {
        SmartApplication.writeSharedPreferences("isLoggedIn", true);
        SmartApplication.writeSharedPreferences("userID", userId);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * The texts a user sees on a screen, one per line.
     */
    public static String shown(Activity screen) {
        return textsOf(screen.getWindow().getDecorView());
    }

    /**
     * The texts a user sees in a view and its children, one per line.
     */
    public static String textsOf(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * Gives the installed app the signing certificate that a device's package manager reports.
     */
    public static void signPackage() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
    }

    /**
     * Fills the cache with the categories and cities, as the app does at start.
     */
    public static void cacheInitialData() {
        final boolean[] done = {false};
        new GBDataProvider(RuntimeEnvironment.getApplication()).getInitialData("1", "", new WebCallListener() {
            @Override
            public void onProgressUpdate(int progress) {
            }

            @Override
            public void onCallComplete(int code, String message, ArrayList<HashMap<String, String>> data1, Object data2) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** The latest 12:30 that is not in the future, a time in the noon hour for an ad's posting date. */
    public static Date latestHalfPastNoon() {
        Calendar posted = Calendar.getInstance();
        posted.set(Calendar.HOUR_OF_DAY, 12);
        posted.set(Calendar.MINUTE, 30);
        posted.set(Calendar.SECOND, 0);
        if (posted.getTimeInMillis() > System.currentTimeMillis()) {
            posted.add(Calendar.DATE, -1);
        }
        return posted.getTime();
    }

    /**
     * Runs the main looper until done holds, as the app's background calls finish. The clock moves a
     * millisecond a round: frames come only as it moves, and a pending layout holds back the app's other
     * messages until its frame.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
