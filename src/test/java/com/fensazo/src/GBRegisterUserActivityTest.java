/*
 * Robolectric tests for sign-up. The form sends a name, mobile, city and optional email to the
 * server, which stores an unconfirmed user and keeps a code for it. The confirm screen takes that
 * code, typed in or read from an SMS, marks the user confirmed, saves the login in shared
 * preferences and opens home. The users read back are the same JSON objects held in the server's
 * store, so later changes made by the server show up in them. Other cases cover form validation,
 * an already registered number, a wrong code and the resend countdown.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fensazo.R;
import com.fensazo.smart.SmartApplication;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBRegisterUserActivityTest extends AccountTestCase {

    private JSONObject userWithMobile(String mobile) {
        // A linear scan that returns null when no user has that mobile, so a caller would fail at
        // its first optString.
        for (JSONObject user : server.getStore().users) {
            if (mobile.equals(user.optString("u_mobile"))) {
                return user;
            }
        }
        return null;
    }

    /** Sends the sign-up form with a name, mobile and city, and returns the code screen it opens. */
    private Intent signUpAsha() throws Exception {
        // Fills only the required fields, so the email stays empty and WhatsApp unchecked.
        GBRegisterUserActivity form = start(GBRegisterUserActivity.class);
        type(form, R.id.edtName, "Asha Verma");
        type(form, R.id.edtMobileNumber, "9812345678");
        tap(form, R.id.edtCity);
        pickCity(form, "Surat");
        tap(form, R.id.btnSubmit);
        return next(form);
    }

    private static String errorOf(Activity screen, int layoutId) {
        // String.valueOf turns a missing error into the text null, so a wrong field fails on
        // comparison instead of throwing.
        return String.valueOf(((TextInputLayout) screen.findViewById(layoutId)).getError());
    }

    @Test
    public void signUpWithACityConfirmsByCodeAndOpensHome() throws Exception {
        GBLoginActivity login = start(GBLoginActivity.class);
        tap(login, R.id.btnSignup);
        GBRegisterUserActivity form = (GBRegisterUserActivity) open(next(login));
        type(form, R.id.edtName, "Asha Verma");
        type(form, R.id.edtMobileNumber, "9812345678");
        tap(form, R.id.edtCity);
        pickCity(form, "Surat");
        type(form, R.id.edtEmailAddress, "asha.verma@example.com");
        tap(form, R.id.chk_whatsappnumber);
        tap(form, R.id.btnSubmit);

        GBRegisterNewUserConfirm confirm = (GBRegisterNewUserConfirm) open(next(form));
        JSONObject user = userWithMobile("9812345678");
        // The user is stored but unconfirmed until the code is entered. WhatsApp copies the mobile
        // because the box was ticked.
        assertEquals("0", user.optString("u_confirmed"));
        assertEquals("Surat", user.optString("u_city"));
        assertEquals("9812345678", user.optString("u_whatsapp"));
        assertEquals("asha.verma@example.com", user.optString("u_email"));
        // A server may leave an empty photo out of its answer.
        user.remove("u_profilephoto");

        // Typing the full code confirms without a submit tap.
        type(confirm, R.id.pinOtp, codeOf(user.optString("u_id")));
        assertEquals(GBHomeOlxActivity.class.getName(), next(confirm).getComponent().getClassName());
        // The same store object now reads confirmed, and the login is saved in shared preferences.
        assertEquals("1", user.optString("u_confirmed"));
        assertTrue(SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false));
        assertEquals(user.optString("u_id"), SmartApplication.readSharedPreferences().getString("userID", ""));
        assertEquals("Asha Verma", SmartApplication.readSharedPreferences().getString("username", ""));
        assertEquals("9812345678", SmartApplication.readSharedPreferences().getString("usermobile", ""));
    }

    @Test
    public void theCodeSmsConfirmsOnceAfterTheUserComesBack() throws Exception {
        ActivityController<GBRegisterNewUserConfirm> confirm = controller(GBRegisterNewUserConfirm.class, signUpAsha());
        // Pausing and resuming mimics leaving the screen and coming back before the SMS arrives.
        confirm.pause().resume();

        receiveCodeSms(userWithMobile("9812345678").optString("u_id"));
        // Time is advanced so the SMS handling and the server's answer can complete.
        pass(Duration.ofSeconds(2));
        answered();
        assertEquals(GBHomeOlxActivity.class.getName(), next(confirm.get()).getComponent().getClassName());
        pass(Duration.ofSeconds(1));
        // A second later the screen still shows no wrong-code message, so the SMS led to a single
        // confirmation.
        assertFalse(shown(confirm.get()).contains("The code is wrong."));
    }

    @Test
    public void theFormFlagsEachMistakeAndSendsNothing() throws Exception {
        GBRegisterUserActivity form = start(GBRegisterUserActivity.class);
        // The store size is taken before any submit, and each refused submit must leave it
        // unchanged.
        int users = server.getStore().users.size();
        tap(form, R.id.btnSubmit);
        // Each step fixes the previous mistake, so the next field's error shows: name, then
        // mobile, then city, then email.
        assertEquals(form.getString(R.string.validation_value_required), errorOf(form, R.id.nameLayout));

        type(form, R.id.edtName, "Asha Verma");
        // Five digits is not a valid mobile.
        type(form, R.id.edtMobileNumber, "98123");
        tap(form, R.id.btnSubmit);
        assertEquals(form.getString(R.string.validation_invlaid_mobile_number), errorOf(form, R.id.mobileLayout));

        // This is a well-formed number that an existing user already has, which only the server
        // can reject.
        type(form, R.id.edtMobileNumber, "9876500001");
        tap(form, R.id.btnSubmit);
        assertEquals(form.getString(R.string.validation_value_required), errorOf(form, R.id.cityLayout));

        tap(form, R.id.edtCity);
        pickCity(form, "Surat");
        type(form, R.id.edtEmailAddress, "asha.verma@");
        tap(form, R.id.btnSubmit);
        assertEquals(form.getString(R.string.validation_invlaid_email_address), errorOf(form, R.id.emailLayout));
        // A second passes in case a request went out anyway; neither a new user nor a next screen
        // may appear.
        pass(Duration.ofSeconds(1));
        assertEquals(users, server.getStore().users.size());
        assertNull(shadowOf(form).getNextStartedActivity());

        // The email is optional, so clearing it lets the form reach the server, which answers that
        // the number is taken.
        type(form, R.id.edtEmailAddress, "");
        tap(form, R.id.btnSubmit);
        waitFor(() -> dialogText().contains("This mobile number is already registered."));
        assertEquals(users, server.getStore().users.size());
    }

    @Test
    public void aWrongCodeIsRefusedAndANewCodeCanBeSentAfterTheCountdown() throws Exception {
        GBRegisterNewUserConfirm confirm = (GBRegisterNewUserConfirm) open(signUpAsha());
        JSONObject user = userWithMobile("9812345678");
        String first = codeOf(user.optString("u_id"));

        // Picks whichever of two codes differs from the real one.
        type(confirm, R.id.pinOtp, first.equals("0000") ? "1111" : "0000");
        waitFor(() -> shown(confirm).contains("The code is wrong."));
        assertEquals("0", user.optString("u_confirmed"));

        TextView resend = confirm.findViewById(R.id.btnResend);
        tap(confirm, R.id.btnResend);
        // During the countdown, resend does nothing: after a second the code is unchanged.
        pass(Duration.ofSeconds(1));
        assertEquals(first, codeOf(user.optString("u_id")));
        // After 60 more seconds the button reads resend code again. A tap then restarts the
        // countdown text and issues a new code.
        pass(Duration.ofSeconds(60));
        assertEquals(confirm.getString(R.string.resend_code), resend.getText().toString());
        tap(confirm, R.id.btnResend);
        waitFor(() -> !resend.getText().toString().equals(confirm.getString(R.string.resend_code)));
        assertNotEquals(first, codeOf(user.optString("u_id")));

        // The new code confirms the user.
        type(confirm, R.id.pinOtp, codeOf(user.optString("u_id")));
        assertEquals(GBHomeOlxActivity.class.getName(), next(confirm).getComponent().getClassName());
        assertEquals("1", user.optString("u_confirmed"));
    }
}
