/*
 * Checks the contact form end to end. Reached from the help screen, filled and sent, it must close
 * with a success toast and leave exactly one contact record holding the typed fields in the stub
 * store. Filled badly, it must show the matching field error and send nothing. fill types every
 * field and presses send, so each call in the error test is a full submit attempt. type, tap,
 * start, next and pass come from AccountTestCase.
 */
package com.fensazo.src;

import com.fensazo.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GBContactUsActivityTest extends AccountTestCase {

    /**
     * Name and city are fixed, and only email, mobile and message vary; these are the three fields
     * the error test breaks.
     */
    private static void fill(GBContactUsActivity form, String email, String mobile, String message) {
        type(form, R.id.edtName, "Asha Verma");
        type(form, R.id.edtEmailAddress, email);
        type(form, R.id.edtMobile, mobile);
        type(form, R.id.edtCity, "Surat");
        type(form, R.id.edtMessage, message);
        tap(form, R.id.btnSend);
    }

    @Test
    public void aMessageSentFromHelpReachesSupport() {
        GBHelpActivity help = start(GBHelpActivity.class);
        tap(help, R.id.btnContactUs);
        GBContactUsActivity form = (GBContactUsActivity) open(next(help));
        fill(form, "asha.verma@example.com", "9812345678", "My ad does not show in search.");
        // The form finishing is taken as the sign the send is done, before the toast and the store
        // are read.
        waitFor(form::isFinishing);

        assertEquals(form.getString(R.string.contact_us_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getStore().contacts.size());
        JSONObject contact = server.getStore().contacts.get(0);
        assertEquals("Asha Verma", contact.optString("name"));
        assertEquals("asha.verma@example.com", contact.optString("email"));
        assertEquals("9812345678", contact.optString("phone"));
        assertEquals("Surat", contact.optString("city"));
        assertEquals("My ad does not show in search.", contact.optString("message"));
    }

    @Test
    public void mistakesAreFlaggedAndNothingIsSent() {
        GBContactUsActivity form = start(GBContactUsActivity.class);
        // An email with nothing after the at sign is flagged on the email layout.
        fill(form, "asha@", "9812345678", "Hello");
        assertEquals(form.getString(R.string.validation_invlaid_email_address),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.emailLayout)).getError()));
        // Each attempt breaks a different field: here a five-digit mobile, and below an empty
        // message. Only the named layout's error is asserted each time.
        fill(form, "", "98123", "Hello");
        assertEquals(form.getString(R.string.validation_value_phone),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.mobileLayout)).getError()));
        fill(form, "", "9812345678", "");
        assertEquals(form.getString(R.string.validation_value_required),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.messageLayout)).getError()));

        // One second of clock time lets any delayed send or close run, so the two checks below
        // mean nothing was sent, not merely nothing yet.
        pass(Duration.ofSeconds(1));
        assertFalse(form.isFinishing());
        assertTrue(server.getStore().contacts.isEmpty());
    }
}
