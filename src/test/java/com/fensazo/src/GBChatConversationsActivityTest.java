/*
 * Exercises the chat screen about one ad against the stub backend, with user "1" logged in before
 * each test. It covers an offer sent on opening, own messages told apart from the other side's,
 * blank input ignored, the sent time shown, toolbar actions, and a new-message receiver registered
 * only while the screen is resumed. chatAbout builds the screen's Intent by passing a stub ad row
 * through GBCaching.parseData, and thread reads the RecyclerView back into "me: text" or "name:
 * text" strings. ChatSupport's send adds messages to the store from outside the screen, and settle
 * and layout run before views or the store are read.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.BackendTestCase;
import com.fensazo.R;
import com.fensazo.caching.GBCaching;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.smart.SmartApplication;
import com.fensazo.stubserver.AdRows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.fensazo.src.ChatSupport.layout;
import static com.fensazo.src.ChatSupport.send;
import static com.fensazo.src.ChatSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GBChatConversationsActivityTest extends BackendTestCase {

    @Before
    public void logIn() {
        logIn("1");
    }

    /**
     * The chat about an ad as the ad's page opens it, with an offer when one is given.
     */
    private Intent chatAbout(String adid, String offer) throws Exception {
        // The server's JSON row for the ad, as user "1" sees it, goes through the app's own cache
        // parser, so the extras below come from the same keys the parser produces.
        JSONObject row = AdRows.row(server.getStore(), server.getStore().findAd(adid), "1", "localhost");
        HashMap<String, String> ad = new GBCaching(RuntimeEnvironment.getApplication()).parseData(new JSONArray().put(row)).get(0);
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), GBChatConversationsActivity.class);
        chatIntent.putExtra("IN_USERID", ad.get("clad_uid"));
        chatIntent.putExtra("IN_USER_ACTIVE", ad.get("u_login"));
        chatIntent.putExtra("IN_ADID", ad.get("clad_id"));
        // With an offer, IN_MESSAGE is the localized offer prefix followed by the amount, for
        // example prefix + "40000", and the screen is expected to send it on opening.
        if (offer != null) {
            chatIntent.putExtra("IN_MESSAGE", RuntimeEnvironment.getApplication().getString(R.string.make_offer_text) + offer);
        }
        // The whole parsed map is passed too; a HashMap is Serializable, so it fits in an extra.
        chatIntent.putExtra("IN_PRODUCT_DATA", ad);
        return chatIntent;
    }

    /**
     * The thread as shown, oldest first: "me: text" for the user's own messages, "name: text" for the other's.
     */
    static List<String> thread(Activity conversation, int count) {
        List<String> shown = new ArrayList<>();
        waitFor(() -> {
            layout();
            RecyclerView list = conversation.findViewById(R.id.rvConversations);
            shown.clear();
            // Walking the children from the highest index down yields the oldest message first,
            // the order every assertion compares against.
            for (int i = list.getChildCount() - 1; i >= 0; i--) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                // For an own-message holder, the second line of its texts is taken. For the other
                // side, the first newline becomes ": " and everything after the next line break is
                // dropped, so "Name\nHi\n..." becomes "Name: Hi".
                shown.add(holder instanceof GBChatConversationsActivity.RecyclerViewConversationAdapter.ViewMeHolder
                        ? "me: " + textsOf(holder.itemView).split("\n")[1]
                        : textsOf(holder.itemView).replaceFirst("\n", ": ").split("\n")[0]);
            }
            // waitFor retries until exactly count rows are read, and shown is cleared on each
            // pass, so a partial read never carries over.
            return shown.size() == count;
        });
        return shown;
    }

    @Test
    public void anOfferIsSentOnOpeningThenMineAndTheirsAreToldApart() throws Exception {
        // Opening with an offer must on its own put one message in the thread and one notification
        // for user "2" on ad "2", with the sender's name before the text.
        Activity conversation = open(chatAbout("2", "40000"));
        String offer = conversation.getString(R.string.make_offer_text) + "40000";
        assertEquals(Arrays.asList("me: " + offer), thread(conversation, 1));
        JSONObject notification = server.getStore().notifications.get(0);
        assertEquals("2", notification.getString("user"));
        assertEquals("2", notification.getString("adid"));
        assertEquals("Kiran Patel: " + offer, notification.getString("remarks"));

        // A reply is added to the store while the screen is open, and it must appear without
        // reopening.
        send("2", "2", "1", "Make it 41000");
        SmartEditText edtMessage = conversation.findViewById(R.id.edtMessage);
        edtMessage.setText("Deal");
        conversation.findViewById(R.id.btnSend).performClick();

        assertEquals(Arrays.asList("me: " + offer, "Meera Shah: Make it 41000", "me: Deal"), thread(conversation, 3));
        // After sending, the input is cleared, the store holds three messages, and the third
        // notification, index 2, is the one for "Deal".
        assertEquals("", edtMessage.getText().toString());
        assertEquals(3, server.getStore().messages.size());
        assertEquals("2", server.getStore().notifications.get(2).getString("user"));
        assertEquals("Kiran Patel: Deal", server.getStore().notifications.get(2).getString("remarks"));
    }

    @Test
    public void anEmptyMessageSendsNothing() throws Exception {
        // A single incoming message fixes the thread length at 1, to compare against after the
        // blank attempts.
        send("2", "2", "1", "Still interested?");
        Activity conversation = open(chatAbout("2", null));
        thread(conversation, 1);

        // Send is pressed once with the field empty and once with only spaces; neither attempt may
        // reach the store or the list.
        conversation.findViewById(R.id.btnSend).performClick();
        ((SmartEditText) conversation.findViewById(R.id.edtMessage)).setText("   ");
        conversation.findViewById(R.id.btnSend).performClick();
        // settle lets any request started by the clicks finish before the store is counted.
        settle();

        assertEquals(1, server.getStore().messages.size());
        assertEquals(Arrays.asList("Meera Shah: Still interested?"), thread(conversation, 1));
    }

    @Test
    public void aMessageShowsTheTimeItWasSent() throws Exception {
        send("2", "2", "1", "Still interested?");
        // The stored timestamp is overwritten before the screen opens. The row must show it
        // reformatted with a short month name, no space between the comma and the year, and a
        // 12-hour clock with AM/PM.
        server.getStore().messages.get(0).put("date", "2026-12-04 12:30:00");
        Activity conversation = open(chatAbout("2", null));
        thread(conversation, 1);
        // The whole shown text is the failure message, so a wrong format can be seen.
        assertTrue(shown(conversation), shown(conversation).contains("Still interested?\nDec 04,2026 12:30 PM\n"));
    }

    @Test
    public void theAdOpensInThePagerAndCallDialsTheSellerUnlessHidden() throws Exception {
        Activity conversation = open(chatAbout("2", null));
        Toolbar toolbar = conversation.findViewById(R.id.toolbar);
        // The title is the seller's name and the subtitle the localized away text.
        assertEquals("Meera Shah", toolbar.getTitle());
        assertEquals(conversation.getString(R.string.away), toolbar.getSubtitle());

        // Tapping the ad header starts the product detail screen and leaves this ad as the first
        // entry of the application's productsData.
        conversation.findViewById(R.id.productDetails).performClick();
        assertEquals(GBProductDetailActivity.class.getName(), shadowOf(conversation).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", ((SmartApplication) conversation.getApplication()).productsData.get(0).get("clad_id"));

        // The call item is looked up after settle and again after a layout pass, and assertSame
        // checks that the menu was not rebuilt in between, so the item found is the one that
        // handles the tap.
        settle();
        MenuItem call = toolbar.getMenu().findItem(R.id.action_call);
        layout();
        assertSame(call, toolbar.getMenu().findItem(R.id.action_call));
        toolbar.getMenu().performIdentifierAction(R.id.action_call, 0);
        Intent dial = shadowOf(conversation).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call action only opens the dialer with the seller's number; it places no call.
        assertEquals("tel:9876500002", dial.getDataString());

        // Ad "3" is the hidden case, so its toolbar menu must have no call item at all.
        Activity hidden = open(chatAbout("3", null));
        settle();
        assertNull(((Toolbar) hidden.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_call));
    }

    @Test
    public void theScreenListensForNewMessagesOnlyWhileShown() throws Exception {
        ActivityController<GBChatConversationsActivity> controller =
                Robolectric.buildActivity(GBChatConversationsActivity.class, chatAbout("2", null)).setup();
        controller.pause().stop().restart().start().resume();
        // Exactly one getMessages receiver is registered while resumed, and none remain after
        // pause.
        assertEquals(1, receiversOf("getMessages"));
        controller.pause();
        assertEquals(0, receiversOf("getMessages"));
    }

    /**
     * Counts the application's registered receivers whose filter lists action, read from
     * Robolectric's shadow registry, so each registration counts once.
     */
    private static int receiversOf(String action) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            IntentFilter filter = wrapper.getIntentFilter();
            count += filter.hasAction(action) ? 1 : 0;
        }
        return count;
    }
}
