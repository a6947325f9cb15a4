package com.fensazo.src;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fensazo.BackendTestCase;
import com.fensazo.smart.SmartApplication;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the account screens' tests share: typing, tapping, the screen an action opens and what a dialog says.
 */
public abstract class AccountTestCase extends BackendTestCase {

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Runs the main looper a frame at a time until done holds. Choreographer frames come only as the clock
     * moves, and a pending layout holds back the app's other messages (such as its server replies) until one.
     */
    static void await(BooleanSupplier done) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            return done.getAsBoolean();
        });
    }

    /**
     * Waits for the next app screen the given one starts (intents for other apps, such as the phone-number
     * picker, are passed over).
     */
    static Intent next(Activity from) {
        Intent[] found = new Intent[1];
        await(() -> {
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

    /** The text of the last dialog shown, "" when none is showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : textsOf(dialog.getWindow().getDecorView());
    }

    static String shown(Activity screen) {
        return textsOf(screen.getWindow().getDecorView());
    }

    /** The preferences the app writes when the stored user logs in. */
    JSONObject logInAs(String userId) {
        JSONObject user = server.getStore().findUser(userId);
        SmartApplication.writeSharedPreferences("isLoggedIn", true);
        SmartApplication.writeSharedPreferences("userID", userId);
        SmartApplication.writeSharedPreferences("usermobile", user.optString("u_mobile"));
        SmartApplication.writeSharedPreferences("username", user.optString("u_fname") + " " + user.optString("u_lname"));
        SmartApplication.writeSharedPreferences("u_profilephoto", user.optString("u_profilephoto"));
        return user;
    }

    /** The code the stand-in last sent by SMS to this user. */
    String codeOf(String userId) {
        return server.getStore().findUser(userId).optString("u_otp");
    }
}
