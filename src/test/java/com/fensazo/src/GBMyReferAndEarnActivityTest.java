/*
 * Covers the refer-and-earn screen and the payout request it starts, against the backend stub held
 * in server. Tests log in a seeded user and wait for the earning the screen loads. They then read
 * the paid and outstanding amounts and the referral rows. Payout tests fill the form, check each
 * field error and the payouts recorded on the store, and hand the form's result back to see the
 * earnings reload. Two tests swap the stub out: once stopped and restarted for a retry, once
 * replaced by a plain HTTP server.
 */
package com.fensazo.src;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.R;
import com.fensazo.stubserver.BackendServer;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Refer and earn (J16) and the payout request (J17).
 */
@RunWith(RobolectricTestRunner.class)
public class GBMyReferAndEarnActivityTest extends AccountTestCase {

    /**
     * Returns once the earning text equals the given amount, so the summary request has finished.
     */
    private static GBMyReferAndEarnActivity openWithEarning(String earning) {
        GBMyReferAndEarnActivity screen = start(GBMyReferAndEarnActivity.class);
        waitFor(() -> text(screen, R.id.txtEarning).equals(earning));
        return screen;
    }

    private static String rows(GBMyReferAndEarnActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rvReferList);
        // Measuring with zero specs and laying out into a 1000 by 4000 box creates the rows with
        // no real window, so textsOf can read them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return textsOf(list);
    }

    private static String errorOf(GBRequestPayoutActivity screen, int layoutId) {
        // A missing error reads as the text "null".
        return String.valueOf(((TextInputLayout) screen.findViewById(layoutId)).getError());
    }

    /** Taps the payment method field until the loaded methods show, and picks one. */
    private static void pickMethod(GBRequestPayoutActivity payout, String method) {
        // Payment methods load from the server, so an early tap opens no dialog; the wait repeats
        // the tap until an AlertDialog is showing.
        waitFor(() -> {
            tap(payout, R.id.edtPayoutMethod);
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        choose(method);
    }

    @Test
    public void referAndEarnShowsTheAmountsTheEarningsAndTheHowToPage() throws Exception {
        logInAs("1");
        // User 1 has earned 1000 and been paid nothing, so all 1000 is outstanding.
        GBMyReferAndEarnActivity screen = openWithEarning("₹1000");
        assertEquals("₹0", text(screen, R.id.txtpaid));
        assertEquals("₹1000", text(screen, R.id.txtOutStanding));
        waitFor(() -> rows(screen).contains("Bill No: B-1102"));
        String rows = rows(screen);
        // One full bill row is checked with amount, contact and branch, plus the place endings
        // that other rows show.
        for (String shown : new String[]{"Bill No: B-1041\n₹450\nNikhil Joshi (9825011111)\nBranch: Ahmedabad CG Road\n",
                " in Navrangpura\n", " in Gandhinagar\n"}) {
            assertTrue(rows, rows.contains(shown));
        }

        // The done item opens the in-app web page with the how-to link.
        shadowOf(screen).clickMenuItem(R.id.action_done);
        GBWebViewClient page = (GBWebViewClient) open(next(screen));
        String link = shadowOf((WebView) page.findViewById(R.id.webViewClient)).getLastLoadedUrl();
        assertEquals(screen.getString(R.string.how_to_payout_link), link);
        // The link is also fetched over HTTP to check it answers 200 with the expected page title.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>How to use Refer &amp; Earn</title>"));
        }
    }

    @Test
    public void noEarningsShowTheEmptyNoticeAndAnUnreachableServerOffersRetry() throws Exception {
        // User 3 has no earnings, so the empty notice shows and the list is hidden.
        logInAs("3");
        GBMyReferAndEarnActivity empty = start(GBMyReferAndEarnActivity.class);
        waitFor(() -> empty.findViewById(R.id.lnrFavouritesEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rvReferList).getVisibility());

        logInAs("1");
        // With the stub stopped, the screen's request fails and the timeout text shows.
        server.stop();
        GBMyReferAndEarnActivity screen = start(GBMyReferAndEarnActivity.class);
        waitFor(() -> shown(screen).contains(screen.getString(R.string.server_timeout)));
        // A fresh stub listens on the port of the app's configured server address, so the
        // snackbar's retry reaches it and the data loads.
        server = new BackendServer();
        server.start(Uri.parse(screen.getString(R.string.domain_name_new_v4)).getPort());
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> text(screen, R.id.txtEarning).equals("₹1000") && rows(screen).contains("Bill No: B-1041"));
    }

    @Test
    public void aServerAnswerWithNoTextOfItsOwnShowsTheServersMessage() throws Exception {
        logInAs("1");
        server.stop();
        // A bare HTTP server on the stub's port answers every path with HTTP 200 and a JSON body
        // carrying status 503 and a message; the screen shows that message.
        HttpServer busy = HttpServer.create(new InetSocketAddress(server.getPort()), 0);
        busy.createContext("/", exchange -> {
            byte[] reply = "{\"status\": 503, \"message\": \"Down for maintenance\"}".getBytes(StandardCharsets.UTF_8);
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        busy.start();
        try {
            GBMyReferAndEarnActivity screen = start(GBMyReferAndEarnActivity.class);
            waitFor(() -> shown(screen).contains("Down for maintenance"));
        } finally {
            // Stopped with no delay, even when the wait fails.
            busy.stop(0);
        }
    }

    @Test
    public void aPayoutIsRecordedAndLowersTheBalance() throws Exception {
        logInAs("1");
        GBMyReferAndEarnActivity screen = openWithEarning("₹1000");
        tap(screen, R.id.btnViewRequestPayout);
        Intent ask = next(screen);
        GBRequestPayoutActivity payout = (GBRequestPayoutActivity) open(ask);
        // The chosen method needs a mobile number, so picking it shows the mobile field.
        type(payout, R.id.edtRequestPayoutAmount, "600");
        pickMethod(payout, "Paytm");
        assertEquals(View.VISIBLE, payout.findViewById(R.id.layoutMobile).getVisibility());
        type(payout, R.id.edtPayoutMobileno, "9876500001");
        tap(payout, R.id.btnPayout);
        waitFor(payout::isFinishing);

        // The store records one payout, with the method in lower case and the mobile under the
        // account details.
        assertEquals(1, server.getStore().payouts.size());
        JSONObject request = server.getStore().payouts.get(0);
        assertEquals("1", request.optString("user"));
        assertEquals(600, request.optDouble("payout_amount"), 0);
        assertEquals("paytm", request.optString("requested_payment_method"));
        assertEquals("9876500001", request.getJSONObject("payment_account_details").optString("mobileno"));

        // The payout screen's result code and data are handed to the earnings screen, which
        // reloads to paid 600 and outstanding 400, that is 1000 minus 600.
        shadowOf(screen).receiveResult(ask, shadowOf(payout).getResultCode(), shadowOf(payout).getResultIntent());
        waitFor(() -> text(screen, R.id.txtpaid).equals("₹600"));
        assertEquals("₹400", text(screen, R.id.txtOutStanding));
    }

    @Test
    public void payoutMistakesAreFlaggedAndTheServerHoldsToTheBalance() throws Exception {
        logInAs("1");
        // A recorded payout of 700 leaves 300 of the 1000 earned.
        server.getStore().payouts.add(new JSONObject().put("user", "1").put("payout_amount", 700.0));
        GBMyReferAndEarnActivity screen = openWithEarning("₹1000");
        tap(screen, R.id.btnViewRequestPayout);
        GBRequestPayoutActivity payout = (GBRequestPayoutActivity) open(next(screen));
        // Each attempt fixes one field: an empty amount, then 5000 above the maximum, 100 below
        // the minimum, 500 with no method, and bank transfer with no account number. None of them
        // sends a request, so the store still holds one payout.
        tap(payout, R.id.btnPayout);
        assertEquals(payout.getString(R.string.validation_value_required), errorOf(payout, R.id.payoutLayout));
        type(payout, R.id.edtRequestPayoutAmount, "5000");
        tap(payout, R.id.btnPayout);
        assertEquals(payout.getString(R.string.validation_payout_maximum_error), errorOf(payout, R.id.payoutLayout));
        type(payout, R.id.edtRequestPayoutAmount, "100");
        tap(payout, R.id.btnPayout);
        assertEquals(payout.getString(R.string.validation_payout_minimum_error), errorOf(payout, R.id.payoutLayout));
        type(payout, R.id.edtRequestPayoutAmount, "500");
        tap(payout, R.id.btnPayout);
        assertEquals(payout.getString(R.string.validation_payout_select_category), errorOf(payout, R.id.PayoutMethodLayout));
        pickMethod(payout, "Bank transfer");
        tap(payout, R.id.btnPayout);
        assertEquals(payout.getString(R.string.validation_payout_accountno), errorOf(payout, R.id.AccountNoLayout));
        pass(Duration.ofSeconds(1));
        assertEquals(1, server.getStore().payouts.size());

        type(payout, R.id.edtAccountno, "50100012345678");
        type(payout, R.id.edtIsfccode, "HDFC0000123");
        type(payout, R.id.edtBankName, "HDFC Bank");
        type(payout, R.id.edtAccountHolderName, "Kiran Patel");
        tap(payout, R.id.btnPayout);
        // With every field filled, 500 passes the form's checks, but the server refuses it, and
        // its limit of 300 (1000 minus the 700 paid) shows as the amount error.
        waitFor(() -> errorOf(payout, R.id.payoutLayout).equals("You can ask for at most 300."));
        assertFalse(payout.isFinishing());
        assertEquals(1, server.getStore().payouts.size());

        logInAs("2");
        // User 2 has earned 200; 100 is still below the minimum and is flagged before any request.
        GBMyReferAndEarnActivity below = openWithEarning("₹200");
        tap(below, R.id.btnViewRequestPayout);
        GBRequestPayoutActivity small = (GBRequestPayoutActivity) open(next(below));
        type(small, R.id.edtRequestPayoutAmount, "100");
        tap(small, R.id.btnPayout);
        assertEquals(small.getString(R.string.validation_payout_minimum_error), errorOf(small, R.id.payoutLayout));
    }
}
