package com.fensazo.src;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.BackendTestCase;
import com.fensazo.R;
import com.fensazo.caching.GBCaching;
import com.fensazo.smart.SmartApplication;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the account screens' tests share: typing, tapping, the screen an action opens and what a dialog says.
 */
public abstract class AccountTestCase extends BackendTestCase {

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    static <T extends Activity> T start(Class<T> screen) {
        return controller(screen, null).get();
    }

    /** Opens the screen an intent names, as the system does when the app starts it. */
    public static Activity open(Intent intent) {
        try {
            return controller(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** Closes the screens a test opened, so that their receivers do not hear the next test's broadcasts. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : screens) {
            Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                controller.stop();
            }
            if (state.isAtLeast(Lifecycle.State.CREATED)) {
                controller.destroy();
            }
        }
        screens.clear();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the item with this label in the list dialog on show. */
    static void choose(String label) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
            }
        }
    }

    /** On the login screen, taps Login (which shows the fields), fills them and taps it again. */
    static void logInWithPassword(GBLoginActivity login, String mobile, String password) {
        tap(login, R.id.btnLogin);
        type(login, R.id.input_mobile, mobile);
        type(login, R.id.input_password, password);
        tap(login, R.id.btnLogin);
    }

    /** Lets time pass on the main looper a frame at a time, so layouts and the app's timers both run. */
    static void pass(Duration time) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (Duration passed = Duration.ZERO; passed.compareTo(time) < 0; passed = passed.plus(frame)) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    /**
     * Waits for the next app screen the given one starts (intents for other apps, such as the phone-number
     * picker, are passed over).
     */
    static Intent next(Activity from) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Picks a city in the city screen that from has just opened, as the user taps its row, and hands
     * the answer back to from. The city list is the one the splash screen caches from the server.
     */
    void pickCity(Activity from, String city) throws Exception {
        new GBCaching(from).cacheData(server.getStore().cities(), false, "fensazo_cities");
        Intent pick = next(from);
        GBSelectCityActivity picker = (GBSelectCityActivity) open(pick);
        RecyclerView cities = picker.findViewById(R.id.rvSelectCities);
        cities.measure(0, 0);
        cities.layout(0, 0, 1000, 4000);
        for (int i = 0; i < cities.getChildCount(); i++) {
            if (textsOf(cities.getChildAt(i)).startsWith(city + "\n")) {
                cities.getChildAt(i).performClick();
            }
        }
        shadowOf(from).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The text of the last dialog shown, "" when none is showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : textsOf(dialog.getWindow().getDecorView());
    }

    /** The preferences the app writes when the stored user logs in. */
    JSONObject logInAs(String userId) {
        JSONObject user = server.getStore().findUser(userId);
        logIn(userId);
        SmartApplication.writeSharedPreferences("usermobile", user.optString("u_mobile"));
        SmartApplication.writeSharedPreferences("username", user.optString("u_fname") + " " + user.optString("u_lname"));
        SmartApplication.writeSharedPreferences("u_profilephoto", user.optString("u_profilephoto"));
        return user;
    }

    /** The SMS retriever hands the app an SMS with the code the stand-in last sent to this user. */
    void receiveCodeSms(String userId) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your verification code is " + codeOf(userId) + "\nFA+9qCX9VSu"));
    }

    /** Waits until the calls the app has started have answered: they run one after another, before this one. */
    static void answered() {
        cacheInitialData();
    }

    /** The code the stand-in last sent by SMS to this user. */
    String codeOf(String userId) {
        return server.getStore().findUser(userId).optString("u_otp");
    }
}
