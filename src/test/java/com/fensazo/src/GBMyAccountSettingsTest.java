/*
 * Runs the account screens under Robolectric against the backend stub held in server. Each test
 * logs in a seeded user, reaches a screen from account settings and acts on its views. It then
 * checks the toast, the field errors, the stored user record and the shared preferences. logInAs
 * returns the stored record, and the assertions read it after the app's requests, so a saved
 * change shows on it directly. The phone-change tests share one helper that submits a new number.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fensazo.R;
import com.fensazo.smart.SmartApplication;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My account (J10-J14): edit profile, change mobile number, change password, deactivate, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class GBMyAccountSettingsTest extends AccountTestCase {

    /** Opens my account as the logged-in user, taps one of its buttons and opens the screen it starts. */
    private static Activity fromMyAccount(int button) {
        GBMyAccountSettings account = start(GBMyAccountSettings.class);
        tap(account, button);
        // Opens whatever activity the tapped button started; callers cast the result, so a button
        // that starts another screen fails with a ClassCastException.
        return open(next(account));
    }

    /**
     * String.valueOf turns a missing error into the text "null", so comparing it with a resource
     * string fails the assertion instead of throwing.
     */
    private static String errorOf(Activity screen, int layoutId) {
        return String.valueOf(((TextInputLayout) screen.findViewById(layoutId)).getError());
    }

    /**
     * A missing isLoggedIn key counts as logged out.
     */
    private static boolean loggedIn() {
        return SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false);
    }

    @Test
    public void editProfileSavesTheDetailsAndTheyShowAgainOnTheNextVisit() throws Exception {
        // The returned JSON is the stored record of user 1, read after the save to see what the
        // app sent.
        JSONObject user = logInAs("1");
        GBChangeContactDetails form = (GBChangeContactDetails) fromMyAccount(R.id.btnEditProfile);
        // The form fills from a request, so the test waits for the stored full name before
        // checking the other loaded fields.
        waitFor(() -> text(form, R.id.edtName).equals("Kiran Patel"));
        assertEquals("kiran.patel@example.com", text(form, R.id.edtEmailAddress));
        assertEquals("Ahmedabad", text(form, R.id.edtCity));

        // Only the surname changes; the stored u_lname later shows the typed full name is split at
        // the space and only its last part is kept there.
        type(form, R.id.edtName, "Kiran Shah");
        tap(form, R.id.edtCity);
        pickCity(form, "Vadodara");
        tap(form, R.id.edtGender);
        choose("Female");
        tap(form, R.id.edtOccupation);
        choose("Business");
        tap(form, R.id.edtIndustries);
        choose("Retail");
        // A tap toggles the checkbox, so it is checked on save and hide_my_number is stored as
        // "1".
        tap(form, R.id.chk_hideMynumber);
        tap(form, R.id.btnSave);
        // Waiting for the form to finish lets the save complete before the toast and stored fields
        // are read.
        waitFor(form::isFinishing);

        assertEquals(form.getString(R.string.changes_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Shah", user.optString("u_lname"));
        assertEquals("Vadodara", user.optString("u_city"));
        // The dialog choice "Female" is stored in lower case.
        assertEquals("female", user.optString("u_gender"));
        assertEquals("1", user.optString("hide_my_number"));
        // No u_whatsapp number was typed, yet the stored one equals user 1's mobile number.
        assertEquals("9876500001", user.optString("u_whatsapp"));
        // The username preference keeps the whole typed name, not only the surname.
        assertEquals("Kiran Shah", SmartApplication.readSharedPreferences().getString("username", ""));

        // A second visit reads the saved values back, and the gender shows capitalised again
        // although it is stored in lower case.
        GBChangeContactDetails again = (GBChangeContactDetails) fromMyAccount(R.id.btnEditProfile);
        waitFor(() -> text(again, R.id.edtName).equals("Kiran Shah"));
        assertEquals("Vadodara", text(again, R.id.edtCity));
        assertEquals("Female", text(again, R.id.edtGender));
        assertEquals("Business", text(again, R.id.edtOccupation));
        assertEquals("Retail", text(again, R.id.edtIndustries));
        assertTrue(((CheckBox) again.findViewById(R.id.chk_hideMynumber)).isChecked());
    }

    @Test
    public void aWhatsappNumberOtherThanTheMobileIsKeptOnSave() throws Exception {
        JSONObject user = logInAs("1");
        // A u_whatsapp number that differs from the mobile loads into the form with the
        // same-number checkbox cleared.
        user.put("u_whatsapp", "9811100099");
        GBChangeContactDetails form = (GBChangeContactDetails) fromMyAccount(R.id.btnEditProfile);
        waitFor(() -> text(form, R.id.edtwhatsapp).equals("9811100099"));
        assertFalse(((CheckBox) form.findViewById(R.id.chk_whatsappnumber)).isChecked());
        // The seeded gender is empty, as the mistakes test checks, so gender and occupation are
        // picked before saving.
        tap(form, R.id.edtGender);
        choose("Male");
        tap(form, R.id.edtOccupation);
        choose("Student");
        tap(form, R.id.btnSave);
        waitFor(form::isFinishing);
        // The save kept the loaded number instead of replacing it with the mobile.
        assertEquals("9811100099", user.optString("u_whatsapp"));
    }

    @Test
    public void theProfilePhotoCanBeRemoved() throws Exception {
        JSONObject user = logInAs("1");
        // The URL goes on both the stored record and the shared preferences, so the remove button
        // starts visible and the removal can be seen clearing both.
        user.put("u_profilephoto", "http://localhost:8089/uploads/kiran.jpg");
        SmartApplication.writeSharedPreferences("u_profilephoto", user.optString("u_profilephoto"));
        GBChangeContactDetails form = (GBChangeContactDetails) fromMyAccount(R.id.btnEditProfile);
        View remove = form.findViewById(R.id.btnRemovephotos);
        assertEquals(View.VISIBLE, remove.getVisibility());

        remove.performClick();
        // The wait ends once the preference is cleared; only then are the stored record and the
        // button checked.
        waitFor(() -> SmartApplication.readSharedPreferences().getString("u_profilephoto", "").isEmpty());
        assertEquals("", user.optString("u_profilephoto"));
        assertEquals(View.GONE, remove.getVisibility());
    }

    @Test
    public void profileMistakesAreFlaggedAndNothingIsSaved() {
        JSONObject user = logInAs("1");
        GBChangeContactDetails form = (GBChangeContactDetails) fromMyAccount(R.id.btnEditProfile);
        waitFor(() -> text(form, R.id.edtName).equals("Kiran Patel"));
        tap(form, R.id.edtGender);
        choose("Male");
        tap(form, R.id.edtOccupation);
        choose("Student");

        // Each attempt fixes the previous mistake and adds one new one, so each checked error
        // belongs to the only wrong field: an email with no domain, a five-digit number, then two
        // passwords that differ.
        type(form, R.id.edtEmailAddress, "kiran@");
        tap(form, R.id.btnSave);
        assertEquals(form.getString(R.string.validation_invlaid_email_address), errorOf(form, R.id.emailLayout));
        type(form, R.id.edtEmailAddress, "kiran@example.com");
        type(form, R.id.edtwhatsapp, "98765");
        tap(form, R.id.btnSave);
        assertEquals(form.getString(R.string.validation_value_phone), errorOf(form, R.id.whatsappLayout));
        type(form, R.id.edtwhatsapp, "9876500001");
        type(form, R.id.edtpassword, "newpass1");
        type(form, R.id.edtrPassword, "newpass2");
        tap(form, R.id.btnSave);
        assertEquals(form.getString(R.string.password_not_matches), errorOf(form, R.id.rPasswordLayout));

        // After a second the form is still open, and the stored email, empty gender and password
        // secret1 show nothing was saved, not even the gender picked above.
        pass(Duration.ofSeconds(1));
        assertFalse(form.isFinishing());
        assertEquals("kiran.patel@example.com", user.optString("u_email"));
        assertEquals("", user.optString("u_gender"));
        assertEquals("secret1", user.optString("u_password"));
    }

    /** Asks My Account for the new number 9811100011, and returns the code screen it opens. */
    private static Intent askForNewNumber() {
        GBMyAccountSettings account = start(GBMyAccountSettings.class);
        type(account, R.id.edtMobile, "9811100011");
        tap(account, R.id.btnContinue);
        return next(account);
    }

    @Test
    public void aNewMobileNumberIsStoredOnceItsCodeIsConfirmed() {
        JSONObject user = logInAs("1");
        GBUpdatePhoneStep2 step2 = (GBUpdatePhoneStep2) open(askForNewNumber());
        // The code issued first for user 1 is kept so the wait below can see the resend issue a
        // different one.
        String first = codeOf("1");

        // Resend is tapped only after sixty seconds have passed.
        pass(Duration.ofSeconds(60));
        tap(step2, R.id.btnResend);
        waitFor(() -> !first.equals(codeOf("1")));
        pass(Duration.ofSeconds(1));
        // The code typed is the one issued after the resend, read again one second later.
        type(step2, R.id.pinOtp, codeOf("1"));
        waitFor(step2::isFinishing);

        assertEquals(step2.getString(R.string.mobile_number_changed), ShadowToast.getTextOfLatestToast());
        // The new number lands both on the server record and in the usermobile preference.
        assertEquals("9811100011", user.optString("u_mobile"));
        assertEquals("9811100011", SmartApplication.readSharedPreferences().getString("usermobile", ""));
    }

    @Test
    public void theCodeSmsConfirmsTheNewNumberOnceAfterTheUserComesBack() {
        JSONObject user = logInAs("1");
        // A controller keeps the lifecycle in the test's hands; pausing and resuming before the
        // SMS arrives checks that the code is still read after the user comes back.
        ActivityController<GBUpdatePhoneStep2> step2 = controller(GBUpdatePhoneStep2.class, askForNewNumber());
        step2.pause().resume();

        receiveCodeSms("1");
        pass(Duration.ofSeconds(3));
        answered();
        waitFor(step2.get()::isFinishing);
        // One more second after the screen finishes, no wrong-code message may appear, so the
        // received code was not submitted a second time.
        pass(Duration.ofSeconds(1));
        assertFalse(shown(step2.get()).contains("The code is wrong."));
        assertEquals("9811100011", user.optString("u_mobile"));
    }

    @Test
    public void aShortOrTakenNumberOrAWrongCodeChangesNothing() {
        JSONObject user = logInAs("1");
        GBMyAccountSettings account = start(GBMyAccountSettings.class);
        // Five digits fail the screen's own length check, so the error shows without a request.
        type(account, R.id.edtMobile, "98111");
        tap(account, R.id.btnContinue);
        assertEquals(account.getString(R.string.validation_invlaid_mobile_number), errorOf(account, R.id.mobileLayout));
        // This is seeded user 2's mobile, used for that user's login in the password test, so the
        // server refuses it and no code screen starts.
        type(account, R.id.edtMobile, "9876500002");
        tap(account, R.id.btnContinue);
        waitFor(() -> shown(account).contains("This mobile number is registered with another account."));
        assertNull(shadowOf(account).getNextStartedActivity());

        type(account, R.id.edtMobile, "9811100011");
        tap(account, R.id.btnContinue);
        GBUpdatePhoneStep2 step2 = (GBUpdatePhoneStep2) open(next(account));
        // The typed code always differs from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        type(step2, R.id.pinOtp, codeOf("1").equals("0000") ? "1111" : "0000");
        waitFor(() -> shown(step2).contains("The code is wrong."));
        assertFalse(step2.isFinishing());
        // The wrong code leaves user 1's original mobile in place.
        assertEquals("9876500001", user.optString("u_mobile"));
    }

    @Test
    public void aChangedPasswordLogsOutAndOnlyTheNewOneLogsIn() {
        logInAs("2");
        GBChangePassword screen = (GBChangePassword) fromMyAccount(R.id.btnChangePassword);
        type(screen, R.id.edtpassword, "newpass2");
        type(screen, R.id.edtrPassword, "newpass3");
        tap(screen, R.id.btnChangePassword);
        assertEquals(screen.getString(R.string.password_not_matches), errorOf(screen, R.id.rPasswordLayout));
        // A second passes so that any request sent would have reached the store; the password
        // there is still secret2.
        pass(Duration.ofSeconds(1));
        assertEquals("secret2", server.getStore().findUser("2").optString("u_password"));

        type(screen, R.id.edtrPassword, "newpass2");
        tap(screen, R.id.btnChangePassword);
        // A matching pair goes through, clears the logged-in flag and starts the login screen.
        GBLoginActivity login = (GBLoginActivity) open(next(screen));
        assertFalse(loggedIn());

        logInWithPassword(login, "9876500002", "secret2");
        // The old password is refused with a dialog, while the new one opens home and sets the
        // flag again.
        waitFor(() -> dialogText().contains("The password or code is wrong."));
        logInWithPassword(login, "9876500002", "newpass2");
        assertEquals(GBHomeOlxActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(loggedIn());
    }

    @Test
    public void aDeactivatedAccountIsLoggedOutAndItsNumberNoLongerLogsIn() {
        JSONObject user = logInAs("2");
        GBDeactivateAccount screen = (GBDeactivateAccount) fromMyAccount(R.id.btnDeactivate);
        RadioGroup reasons = screen.findViewById(R.id.ReasonLayout);
        // The reasons come from the server; the group ends up with one child more than the store
        // lists, and the wait holds until all are added.
        int listed = server.getStore().deactivationReasons().length();
        waitFor(() -> reasons.getChildCount() == listed + 1);

        // This first tap checks the agreement; Deactivate with no reason picked flags the
        // other-reason field as required.
        tap(screen, R.id.chkAgree);
        tap(screen, R.id.btnDeactivate);
        assertEquals(screen.getString(R.string.validation_value_required), errorOf(screen, R.id.deleteOtherReasonLayout));
        // Child 1 picks a listed reason, but the next tap clears the agreement again, so this
        // attempt sends nothing, as the still empty u_active after a second shows.
        reasons.getChildAt(1).performClick();
        tap(screen, R.id.chkAgree);
        tap(screen, R.id.btnDeactivate);
        pass(Duration.ofSeconds(1));
        assertEquals("", user.optString("u_active"));

        // The third tap checks the agreement and deactivation goes through. Home opens, the user
        // is logged out, and the record holds u_active 0 and the picked reason's text. The ad with
        // id 2 is inactive as well.
        tap(screen, R.id.chkAgree);
        tap(screen, R.id.btnDeactivate);
        assertEquals(GBHomeOlxActivity.class.getName(), next(screen).getComponent().getClassName());
        assertFalse(loggedIn());
        assertEquals("0", user.optString("u_active"));
        assertEquals(((RadioButton) reasons.getChildAt(1)).getText().toString(), user.optString("u_delete_reason"));
        assertEquals("0", server.getStore().findAd("2").optString("clad_active"));

        // The same number and password now lead to registration instead of home.
        GBLoginActivity login = start(GBLoginActivity.class);
        logInWithPassword(login, "9876500002", "secret2");
        assertEquals(GBRegisterUserActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void logOutForgetsTheUserAndOpensLogin() {
        JSONObject user = logInAs("1");
        GBMyAccountSettings account = start(GBMyAccountSettings.class);
        // The login start, the cleared preferences and the server's u_login of 0 are all checked
        // right after the tap.
        tap(account, R.id.btnLogout);

        assertEquals(GBLoginActivity.class.getName(), next(account).getComponent().getClassName());
        assertFalse(loggedIn());
        assertEquals("", SmartApplication.readSharedPreferences().getString("userID", ""));
        assertEquals("0", user.optString("u_login"));
    }
}
