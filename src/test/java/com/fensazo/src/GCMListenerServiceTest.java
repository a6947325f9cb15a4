/*
 * Drives the app's push service with data messages and checks what each message type does. The
 * service either posts a notification, whose tap or action intents open a screen, or it refreshes
 * a chat screen that is on top. Helpers build the message, fake the foreground task, make a
 * servable picture and look up posted notifications by their text. Notifications with pictures are
 * posted after the picture loads, so those tests wait for the posted count before inspecting it.
 */
package com.fensazo.src;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fensazo.BackendTestCase;
import com.fensazo.R;
import com.fensazo.smart.SmartApplication;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static com.fensazo.src.ChatSupport.send;
import static com.fensazo.src.GBChatConversationsActivityTest.thread;
import static com.fensazo.src.GBMessagesListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GCMListenerServiceTest extends BackendTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Hands a data message to the app's push service, as the push service does.
     */
    private static void push(String... keysAndValues) {
        // The builder takes the recipient address; the data entries are added below.
        RemoteMessage.Builder message = new RemoteMessage.Builder("fensazo@fcm.googleapis.com");
        // Arguments come in key/value pairs, e.g. ("type", "text", "message", "Hi") adds two
        // entries. An odd count throws at index i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // setupService creates the service and runs onCreate; the message is then delivered
        // directly, and each push uses a fresh service instance.
        Robolectric.setupService(GCMListenerService.class).onMessageReceived(message.build());
    }

    private List<Notification> posted() {
        // Every notification posted so far to the shadowed NotificationManager, in its own order.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The posted notification with this text; pictures load in the background, so the order of posting varies.
     */
    private Notification posted(String message) {
        for (Notification notification : posted()) {
            // A notification with no text never matches, since equals(null) is false.
            if (message.equals(text(notification, Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + message);
    }

    private static Intent opens(PendingIntent pendingIntent) {
        // The intent the PendingIntent would fire, read without firing it.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    private static String text(Notification notification, String key) {
        CharSequence text = notification.extras.getCharSequence(key);
        // Null when the extra is absent, so callers can compare it directly.
        return text == null ? null : text.toString();
    }

    /**
     * The address of a picture the stand-in serves.
     */
    private String picture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x30 PNG, encoded in the JVM with ImageIO.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The URL is the domain string resource, then "uploads/", then the name saveUpload
        // returns.
        return app.getString(R.string.domain_name_new_v4) + "uploads/" + server.saveUpload("offer.png", png.toByteArray());
    }

    private void onTop(Class<? extends Activity> screen) {
        // A single running task whose top activity is the given screen, so code that asks the
        // ActivityManager for its tasks sees that screen in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void aChatMessageWhileAwayIsNotifiedAndOpensTheChats() {
        logIn("1");
        // Puts the chat message on the server first, so the chats screen opened from the
        // notification has a row to show.
        send("2", "4", "1", "Is the iPhone still available?");

        push("type", "message", "message", "Meera Shah: Is the iPhone still available?");

        // Only one message was pushed, so the first notification is the one.
        Notification notification = posted().get(0);
        assertEquals("Meera Shah: Is the iPhone still available?", text(notification, Notification.EXTRA_TEXT));
        Intent tap = opens(notification.contentIntent);
        assertEquals(GBMessagesListActivity.class.getName(), tap.getComponent().getClassName());
        Activity chats = open(tap);
        // The row ends with the ad's title and the latest message.
        assertTrue(textsOf(rows(chats, 0, 1).get(0)).endsWith("iPhone 12 64GB blue\nIs the iPhone still available?\n"));
    }

    @Test
    public void aChatMessageRefreshesTheChatScreenOnTopInsteadOfNotifying() throws Exception {
        logIn("1");
        Activity chats = open(new Intent(app, GBMessagesListActivity.class).putExtra("IN_USERID", "1"));
        // With the chats screen on top, the push refreshes its list; the last line of the test
        // shows that nothing was posted.
        onTop(GBMessagesListActivity.class);
        send("2", "4", "1", "Is the iPhone still available?");
        push("type", "message", "message", "Meera Shah: Is the iPhone still available?");
        assertEquals(1, rows(chats, 0, 1).size());

        rows(chats, 0, 1).get(0).performClick();
        Activity conversation = open(shadowOf(chats).getNextStartedActivity());
        // Waits until the conversation shows one message; each later push must add to it.
        thread(conversation, 1);
        onTop(GBChatConversationsActivity.class);
        send("2", "4", "1", "Hello?");
        push("type", "message", "message", "Meera Shah: Hello?");
        thread(conversation, 2);
        send("2", "4", "1", "Can I come today?");
        push("type", "message", "message", "Meera Shah: Can I come today?");

        assertEquals(Arrays.asList("Meera Shah: Is the iPhone still available?", "Meera Shah: Hello?",
                "Meera Shah: Can I come today?"), thread(conversation, 3));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void eachTypeOpensItsScreenForALoggedInUser() throws Exception {
        logIn("1");
        // Three types: "text" posts at once, while "adurl" and "Customurl" fetch a picture first,
        // hence the wait for all three.
        push("type", "text", "message", "Your ad is live", "subtitle", "Fensazo");
        push("type", "adurl", "adid", "5", "image_url", picture(), "subtitle", "Deal of the day",
                "message", "Tablet with cover ", "price", "8000");
        push("type", "Customurl", "image_url", picture(), "message", "Big sale today");
        waitFor(() -> posted().size() == 3);

        Intent text = opens(posted("Your ad is live").contentIntent);
        assertEquals(GBNotificationsListActivity.class.getName(), text.getComponent().getClassName());

        // Pushed as "Tablet with cover " with a trailing space but found without it, so the posted
        // text is trimmed.
        Notification ad = posted("Tablet with cover");
        assertEquals("Deal of the day", text(ad, Notification.EXTRA_TITLE));
        assertNotNull(ad.extras.getParcelable(Notification.EXTRA_PICTURE));
        // No tap intent on an ad notification; its three actions carry the intents.
        assertNull(ad.contentIntent);
        assertEquals(3, ad.actions.length);
        // The first action's title includes the pushed price, "8000" giving "Price:8000".
        assertTrue(ad.actions[0].title.toString().contains("Price:8000"));
        assertEquals("Share", ad.actions[1].title.toString());
        assertEquals("Detail", ad.actions[2].title.toString());
        Intent share = opens(ad.actions[1].actionIntent);
        Intent detail = opens(ad.actions[2].actionIntent);
        assertEquals(GBSingleProductDetailActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("5", share.getStringExtra("IN_ADID"));
        // Share and Detail open the same screen for ad 5; only Share adds IN_SHARE = true.
        assertTrue(share.getBooleanExtra("IN_SHARE", false));
        assertEquals(GBSingleProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("IN_ADID"));
        assertFalse(detail.hasExtra("IN_SHARE"));

        Notification custom = posted("Big sale today");
        assertNotNull(custom.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(GBHomeOlxActivity.class.getName(), opens(custom.contentIntent).getComponent().getClassName());
    }

    @Test
    public void twoNotificationsOfAKindEachOpenTheirOwn() throws Exception {
        logIn("1");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("type", "adurl", "adid", "5", "image_url", picture(), "subtitle", "Deal", "message", "Tablet");
        // Each push waits for its own notification before the next, so both are posted with their
        // pictures.
        waitFor(() -> posted().size() == 1);
        push("type", "adurl", "adid", "6", "image_url", picture(), "subtitle", "Deal", "message", "Phone");
        waitFor(() -> posted().size() == 2);
        for (String[] adAndMessage : new String[][]{{"5", "Tablet"}, {"6", "Phone"}}) {
            Notification ad = posted(adAndMessage[1]);
            for (Notification.Action action : ad.actions) {
                Intent opened = opens(action.actionIntent);
                assertEquals(adAndMessage[0], opened.getStringExtra("IN_ADID"));
                // Each action's notification_id names the notification it belongs to, so actions
                // of the first ad point to the first, not to the latest one posted.
                assertEquals(ad, shadowOf(manager).getNotification(opened.getIntExtra("notification_id", -1)));
            }
        }

        push("type", "message", "message", "Meera Shah: Hello?");
        push("type", "message", "message", "Meera Shah: Are you there?");
        for (String message : new String[]{"Meera Shah: Hello?", "Meera Shah: Are you there?"}) {
            // Firing each chat notification's tap intent opens the chats list for both, so the
            // second did not replace the first's intent.
            posted(message).contentIntent.send();
            assertEquals(GBMessagesListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachTypeOpensHomeForALoggedOutUser() throws Exception {
        push("type", "message", "message", "Meera Shah: Hello?");
        push("type", "text", "message", "Welcome");
        push("type", "adurl", "adid", "5", "image_url", picture(), "subtitle", "Deal", "message", "Tablet");
        waitFor(() -> posted().size() == 3);

        for (Notification notification : posted()) {
            // With no user logged in, every type's tap opens the home screen.
            assertEquals(GBHomeOlxActivity.class.getName(), opens(notification.contentIntent).getComponent().getClassName());
        }
    }

    @Test
    public void theInstanceIdTokenReachesTheServerAsMacid() {
        signPackage();
        logIn("2");
        // The token the Firebase instance ID returns for this device.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();

        // The first launch stores the token in preferences under gcmRegId.
        Robolectric.buildActivity(GBSplashActivity.class).setup();
        waitFor(() -> token.equals(SmartApplication.readSharedPreferences().getString("gcmRegId", "")));
        // A second launch is started before waiting for the server's user 2 record to carry the
        // token as u_macid.
        Robolectric.buildActivity(GBSplashActivity.class).setup();
        waitFor(() -> token.equals(server.getStore().findUser("2").optString("u_macid")));
    }
}
