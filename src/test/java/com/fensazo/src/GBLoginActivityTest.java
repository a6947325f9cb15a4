/*
 * Covers the login flows against the stub backend: mobile and password, a one-time code typed in,
 * a new password sent by SMS, and a code read from an SMS Retriever broadcast. Logged-in state is
 * read from the isLoggedIn flag in shared preferences, with the user id, name, mobile and password
 * stored beside it, while the backend side is checked through the store's user record. requestCode
 * presses the code button before the mobile is typed and again after it, then returns the started
 * Intent. dialogText, answered, codeOf, logInWithPassword, start, controller and pass come from
 * AccountTestCase.
 */
package com.fensazo.src;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fensazo.R;
import com.fensazo.smart.SmartApplication;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBLoginActivityTest extends AccountTestCase {

    private static boolean loggedIn() {
        // The flag defaults to false when it was never written, so a fresh run counts as logged
        // out.
        return SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false);
    }

    /** Asks for a login code for mobile and returns the code screen's Intent. */
    private static Intent requestCode(GBLoginActivity login, String mobile) {
        tap(login, R.id.btnLoginWithOtp);
        type(login, R.id.input_mobile, mobile);
        tap(login, R.id.btnLoginWithOtp);
        return next(login);
    }

    @Test
    public void logInWithMobileAndPasswordOpensHome() {
        GBLoginActivity login = start(GBLoginActivity.class);
        logInWithPassword(login, "9876500002", "secret2");

        assertEquals(GBHomeOlxActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(loggedIn());
        assertEquals("2", SmartApplication.readSharedPreferences().getString("userID", ""));
        assertEquals("Meera Shah", SmartApplication.readSharedPreferences().getString("username", ""));
        assertEquals("9876500002", SmartApplication.readSharedPreferences().getString("usermobile", ""));
        // On the backend, the user record's u_login becomes "1".
        assertEquals("1", server.getStore().findUser("2").optString("u_login"));
    }

    @Test
    public void passwordLogInChecksItsFieldsRefusesAWrongPasswordAndSendsUnknownNumbersToSignUp() {
        GBLoginActivity login = start(GBLoginActivity.class);
        // An empty password is flagged on its own layout, and a second later no dialog text
        // exists.
        logInWithPassword(login, "9876500002", "");
        assertEquals(login.getString(R.string.validation_value_required),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) login.findViewById(R.id.password_layout)).getError()));
        pass(Duration.ofSeconds(1));
        assertEquals("", dialogText());

        type(login, R.id.input_password, "secret1");
        tap(login, R.id.btnLogin);
        // A wrong password brings up the error dialog, keeps the user logged out and leaves the
        // code button visible.
        waitFor(() -> dialogText().contains("The password or code is wrong."));
        assertFalse(loggedIn());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLoginWithOtp).getVisibility());

        // An unknown number leads to the registration screen, and the user stays logged out.
        logInWithPassword(login, "9000000009", "secret2");
        assertEquals(GBRegisterUserActivity.class.getName(), next(login).getComponent().getClassName());
        assertFalse(loggedIn());
    }

    @Test
    public void logInByCodeOpensHome() {
        GBLoginActivity login = start(GBLoginActivity.class);
        Intent confirm = requestCode(login, "9876500002");
        assertEquals(GBLoginUserOtpConfirm.class.getName(), confirm.getComponent().getClassName());
        GBLoginUserOtpConfirm screen = (GBLoginUserOtpConfirm) open(confirm);
        // codeOf reads the code the store issued to user "2".
        String code = codeOf("2");

        // A wrong code is built to differ from the real one: "1111" when the real code is "0000",
        // "0000" otherwise.
        type(screen, R.id.pinOtp, code.equals("0000") ? "1111" : "0000");
        waitFor(() -> dialogText().contains("The password or code is wrong."));
        assertFalse(loggedIn());

        type(screen, R.id.pinOtp, code);
        waitFor(GBLoginActivityTest::loggedIn);
        // Home is only expected after 2.5 seconds of clock time have passed beyond the login flag
        // being set.
        pass(Duration.ofMillis(2500));
        // Home is read from the login activity's shadow, not the code screen's, and the code
        // screen must have finished.
        assertEquals(GBHomeOlxActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("2", SmartApplication.readSharedPreferences().getString("userID", ""));
    }

    @Test
    public void aNewPasswordComesBySmsAndLogsIn() {
        GBLoginActivity login = start(GBLoginActivity.class);
        tap(login, R.id.btnNewPassword);
        GBGetNewPassword screen = (GBGetNewPassword) open(next(login));
        type(screen, R.id.edtMobile, "9876500002");
        tap(screen, R.id.btnConfirm);
        waitFor(screen::isFinishing);

        assertEquals(screen.getString(R.string.otp_sent), ShadowToast.getTextOfLatestToast());
        String password = server.getStore().findUser("2").optString("u_password");
        // The store holds a new password different from the old one, and the same value is saved
        // under password in preferences; logging in with it below shows that both agree.
        assertNotEquals("secret2", password);
        assertEquals(password, SmartApplication.readSharedPreferences().getString("password", ""));

        logInWithPassword(login, "9876500002", password);
        assertEquals(GBHomeOlxActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(loggedIn());
    }

    @Test
    public void theCodeSmsFillsTheCodeScreenAndConfirmsOnce() {
        // Controllers rather than ready activities let the test pause the login screen, then pause
        // and resume the code screen by hand.
        ActivityController<GBLoginActivity> controller = controller(GBLoginActivity.class, null);
        GBLoginActivity login = controller.get();
        Intent confirm = requestCode(login, "9876500002");
        controller.pause();
        ActivityController<GBLoginUserOtpConfirm> codeScreen = controller(GBLoginUserOtpConfirm.class, confirm);
        GBLoginUserOtpConfirm screen = codeScreen.get();
        // The user looks at the SMS in another app and comes back before it is read.
        codeScreen.pause().resume();
        String code = codeOf("2");
        // A one-element array lets the anonymous receiver count local getOtp broadcasts.
        int[] codesPassedOn = new int[1];
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codesPassedOn[0]++;
            }
        }, new IntentFilter("getOtp"));

        // The SMS Retriever broadcast goes through the application with a success status and a
        // message carrying the code, and the code field must fill from it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your verification code is " + code + "\nFA+9qCX9VSu"));
        waitFor(() -> code.equals(((EditText) screen.findViewById(R.id.edtOTP)).getText().toString()));
        // Exactly one getOtp broadcast is passed on, even though the code screen was paused and
        // resumed before the SMS arrived.
        assertEquals(1, codesPassedOn[0]);

        pass(Duration.ofSeconds(2));
        answered();
        // After the two-second pause and answered, no dialog text may remain, so the filled code
        // is confirmed without an error.
        assertEquals("", dialogText());
        waitFor(GBLoginActivityTest::loggedIn);
        // Three more seconds pass before the code screen must finish and login's next started
        // screen must be home.
        pass(Duration.ofSeconds(3));
        waitFor(() -> screen.isFinishing());
        assertEquals(GBHomeOlxActivity.class.getName(), next(login).getComponent().getClassName());
    }
}
