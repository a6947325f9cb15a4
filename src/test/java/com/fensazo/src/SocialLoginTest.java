/*
 * Logs in through the Facebook and Google sign-in buttons, answering each sign-in screen as if the
 * user picked the account. The expected names, ids, emails and picture come from a properties
 * file. A new account lands on phone step 1 with no mobile, and the user is not logged in until
 * step 2 accepts the server's code for that user. Only then does the login screen start home and
 * the preferences get filled. Each test signs both SDKs out afterwards so the next one starts
 * signed out.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.fensazo.R;
import com.fensazo.smart.SmartApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.time.Duration;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log-in with the device's Facebook and Google accounts (the sign-in stand-ins' settings file), then the
 * phone number steps an account without a mobile number goes through.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends AccountTestCase {

    @After
    public void signOut() {
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        LoginManager.getInstance().logOut();
    }

    private static Properties deviceAccounts() throws Exception {
        Properties accounts = new Properties();
        // The file path comes from the stubs.signin system property, with stubs/signin.properties
        // as the default; try-with-resources closes the reader.
        try (FileReader in = new FileReader(System.getProperty("stubs.signin", "stubs/signin.properties"))) {
            accounts.load(in);
        }
        return accounts;
    }

    /** Taps a sign-in button and answers the sign-in screen it opens as the user who picks the account. */
    private static void signIn(GBLoginActivity login, int button) {
        tap(login, button);
        // The sign-in screen is started for a result; RESULT_OK with an empty intent is handed
        // straight back, as if the user chose the account.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

    private JSONObject userWith(String key, String value) {
        // Linear scan of the server's users; the first match wins, and none fails the test.
        for (JSONObject user : server.getStore().users) {
            if (value.equals(user.optString(key))) {
                return user;
            }
        }
        throw new AssertionError("no user with " + key + " " + value);
    }

    @Test
    public void facebookLogInOfANewAccountAddsItsMobileNumberAndOpensHome() throws Exception {
        Properties account = deviceAccounts();
        GBLoginActivity login = start(GBLoginActivity.class);
        signIn(login, R.id.btnFbLogin);

        GBSocialLoginVerifyPhoneStep1 step1 = (GBSocialLoginVerifyPhoneStep1) open(next(login));
        JSONObject user = userWith("u_fbid", account.getProperty("facebook.id"));
        assertEquals(account.getProperty("facebook.name"), user.optString("u_fname") + " " + user.optString("u_lname"));
        assertEquals(account.getProperty("facebook.email"), user.optString("u_email"));
        // The new account is stored with an empty mobile and the app is not yet logged in.
        assertEquals("", user.optString("u_mobile"));
        assertFalse(SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false));

        type(step1, R.id.edtMobile, "9811122233");
        tap(step1, R.id.btnContinue);
        GBSocialLoginVerifyPhoneStep2 step2 = (GBSocialLoginVerifyPhoneStep2) open(next(step1));
        // codeOf gives the code the server issued to this user; typing it completes step 2.
        type(step2, R.id.pinOtp, codeOf(user.optString("u_id")));

        // Home is started from the login screen, not from the phone steps.
        assertEquals(GBHomeOlxActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("9811122233", user.optString("u_mobile"));
        assertTrue(SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false));
        assertEquals(user.optString("u_id"), SmartApplication.readSharedPreferences().getString("userID", ""));
        assertEquals("9811122233", SmartApplication.readSharedPreferences().getString("usermobile", ""));
        assertEquals(account.getProperty("facebook.picture"), SmartApplication.readSharedPreferences().getString("u_profilephoto", ""));
    }

    @Test
    public void theCodeSmsConfirmsTheNumberOnceAfterTheUserComesBack() throws Exception {
        // Built by controller with no intent, so the login screen can be paused below, as when the
        // user leaves it.
        ActivityController<GBLoginActivity> loginScreen = controller(GBLoginActivity.class, null);
        GBLoginActivity login = loginScreen.get();
        signIn(login, R.id.btnGPLogin);
        GBSocialLoginVerifyPhoneStep1 step1 = (GBSocialLoginVerifyPhoneStep1) open(next(login));
        loginScreen.pause();
        type(step1, R.id.edtMobile, "9811122244");
        tap(step1, R.id.btnContinue);
        ActivityController<GBSocialLoginVerifyPhoneStep2> step2 = controller(GBSocialLoginVerifyPhoneStep2.class, next(step1));
        // Pausing and resuming step 2 is the user going away and coming back before the SMS
        // arrives.
        step2.pause().resume();

        receiveCodeSms(userWith("u_googleid", deviceAccounts().getProperty("google.id")).optString("u_id"));
        // After three seconds the SMS has confirmed the number and home is started; one more
        // second must not bring a wrong-code message.
        pass(Duration.ofSeconds(3));
        answered();
        assertEquals(GBHomeOlxActivity.class.getName(), next(login).getComponent().getClassName());
        pass(Duration.ofSeconds(1));
        assertFalse(shown(step2.get()).contains("The code is wrong."));
    }

    @Test
    public void googleLogInOfANewAccountTakesOnlyAFreeNumberAndItsRightCode() throws Exception {
        Properties account = deviceAccounts();
        GBLoginActivity login = start(GBLoginActivity.class);
        signIn(login, R.id.btnGPLogin);

        GBSocialLoginVerifyPhoneStep1 step1 = (GBSocialLoginVerifyPhoneStep1) open(next(login));
        JSONObject user = userWith("u_googleid", account.getProperty("google.id"));
        assertEquals(account.getProperty("google.name"), user.optString("u_fname") + " " + user.optString("u_lname"));
        assertEquals(account.getProperty("google.email"), user.optString("u_email"));

        // 9876500001 is seed user 1's mobile, so it must be refused as belonging to another
        // account.
        type(step1, R.id.edtMobile, "9876500001");
        tap(step1, R.id.btnContinue);
        waitFor(() -> shown(step1).contains("This mobile number is registered with another account."));
        type(step1, R.id.edtMobile, "9811122244");
        tap(step1, R.id.btnContinue);
        GBSocialLoginVerifyPhoneStep2 step2 = (GBSocialLoginVerifyPhoneStep2) open(next(step1));
        String code = codeOf(user.optString("u_id"));

        // Picks a code different from the right one: if the right code is "0000", "1111" is typed,
        // otherwise "0000".
        type(step2, R.id.pinOtp, code.equals("0000") ? "1111" : "0000");
        waitFor(() -> shown(step2).contains("The code is wrong."));
        // A wrong code leaves the account's mobile empty.
        assertEquals("", user.optString("u_mobile"));
        type(step2, R.id.pinOtp, code);
        assertEquals(GBHomeOlxActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("9811122244", user.optString("u_mobile"));
        assertTrue(SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false));
    }
}
