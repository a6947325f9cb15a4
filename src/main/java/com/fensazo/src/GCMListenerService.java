/*
 * Turns Firebase push messages into Android notifications, or into an in-app refresh, depending on
 * the "type" value in the message's data payload. The handler reads the payload and returns early
 * if it is null, empty or has no "type". Otherwise it dispatches case-insensitively to one of four
 * paths: chat messages, ad images, plain text, and custom images; any other type is ignored. The
 * two image paths first load the picture asynchronously through the shared ImageLoader and post
 * the notification only from the completion callback. Every sender posts on channel "channel-01",
 * creating it first on Android O and later, and uses the static counter both as the notification
 * id and as the PendingIntent request code. The stored login flag decides which activity a tap
 * opens.
 */
package com.fensazo.src;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fensazo.R;
import com.fensazo.common.GBSharedPreferences;
import com.fensazo.smart.SmartApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * Runs inside Firebase's message delivery. Each message is handled on its own, and the static
 * counter is the only state carried from one message to the next.
 */
public class GCMListenerService extends FirebaseMessagingService implements GBSharedPreferences {

    /**
     * Used as the notification id and bumped after each post, so each notification stacks instead
     * of replacing the last one. It is shared by the service instances of the app's process.
     */
    private static int count = 0;

    /**
     * Collects no result; its only effects are a broadcast or a posted notification. A message
     * whose data lacks "type" is dropped after its payload has been logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.v("messsageReceived", "");
        message.getFrom();
        // The data payload is used as a raw Map. Its values are strings, which is why the later
        // casts and String.valueOf calls succeed.
        Map data = message.getData();

        if (data == null)
            return;

        if (data != null) {
            if (data.size() == 0)
                return;
        }

        if (data != null) {
            // Builds one log line from every pair, in the map's iteration order. For example,
            // {type=text, message=Hi} becomes "Bundle{ type => text; message => Hi; }Bundle" when
            // iterated in that order.
            String logString = "Bundle{";
            for (Object key : data.keySet()) {
                logString += " " + key + " => " + data.get(key) + ";";
            }

            logString += " }Bundle";

            Log.v("@@@@@PushNotification", logString);
            String type = (String) data.get("type");
            if (type == null)
                return;

            if ("message".equalsIgnoreCase(type)) {
                ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                // Asks for at most one task, the most recent one. When the list is empty the code
                // falls through to posting a notification.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                if (taskInfo.size() > 0) {
                    Log.d("@@@@CURRENT Activity ::", taskInfo.get(0).topActivity.getClassName());
                    // Chat screens refresh themselves instead of showing a notification
                    if (taskInfo.get(0).topActivity.getClassName().equalsIgnoreCase("com.fensazo.src.GBMessagesListActivity") ||
                            taskInfo.get(0).topActivity.getClassName().equalsIgnoreCase("com.fensazo.src.GBChatConversationsActivity")) {
                        // Sends an implicit broadcast with the action "getMessages" and no extras,
                        // so no notification is posted while one of the two chat screens is on
                        // top.
                        this.sendBroadcast(new Intent("getMessages"));
                    } else {
                        // String.valueOf turns a missing "message" into the text "null" rather
                        // than throwing. That text is then shown in the notification.
                        sendNotification(String.valueOf(data.get("message")));
                    }
                } else {
                    sendNotification(String.valueOf(data.get("message")));
                }
            } else if ("adurl".equalsIgnoreCase(type)) {
                // The load is asynchronous and onMessageReceived returns before it finishes. A
                // notification is posted only from onLoadingComplete, so a failed or cancelled
                // load posts nothing.
                ImageLoader.getInstance().loadImage(String.valueOf(data.get("image_url")), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        sendImageNotification(data, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else if (type.equalsIgnoreCase("text")) {
                sendTextNotification(data);
            } else if ("Customurl".equalsIgnoreCase(type)) {
                // Uses the same load-then-post flow as "adurl", but hands the bitmap to the custom
                // sender, whose tap always opens the home screen.
                ImageLoader.getInstance().loadImage(String.valueOf(data.get("image_url")), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        sendCustomeImageNotification(data, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }

    }

    // Creates notification based on title and body received
    private void sendNotification(Map data) {

        // This overload casts the value directly, so a missing "message" gives null here, not
        // "null". Unlike the String overload, it also sets the app name as the content title.
        String message = (String) data.get("message");

        Intent intent;

        // The target depends on the stored "isLoggedIn" flag, which reads as false when it was
        // never written. Logged-in users land on the messages list; everyone else lands on the
        // home activity.
        if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
            intent = new Intent(this, GBMessagesListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The user id comes from preferences and defaults to an empty string when no "userID"
            // is stored.
            intent.putExtra("IN_USERID", SmartApplication.readSharedPreferences().getString("userID", ""));
        } else {
            intent = new Intent(this, GBHomeOlxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The collapsed notification shows the content text, while the big-text style shows the
        // whole message when the notification is expanded.
        NotificationCompat.BigTextStyle bigstyle = new NotificationCompat.BigTextStyle();
        bigstyle.bigText(message);
        // FLAG_ONE_SHOT allows the PendingIntent to be sent only once. The request code is this
        // notification's id, so sending it leaves the other notifications' PendingIntents usable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, count, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder's channel id must match the channel created below, or the notification is
        // not shown on Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel-01")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setStyle(bigstyle)
                .setColor(ContextCompat.getColor(this, R.color.primaryColor));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists is allowed. It does not reset the importance
        // the user has already chosen, so repeating the call on every post is harmless.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Fensazo", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The post-increment posts under the current count and then advances it. For example, when
        // count is 3, the PendingIntent above uses request code 3, the notification id is 3, and
        // the next post uses 4.
        notificationManager.notify(count++ /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Builds the same notification as the Map overload, from a string already pulled from the
     * payload, but without a content title.
     */
    private void sendNotification(String message) {

        Intent intent;

        if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
            intent = new Intent(this, GBMessagesListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IN_USERID", SmartApplication.readSharedPreferences().getString("userID", ""));
        } else {
            intent = new Intent(this, GBHomeOlxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        NotificationCompat.BigTextStyle bigstyle = new NotificationCompat.BigTextStyle();
        bigstyle.bigText(message);
        // Takes count before the increment at the notify call, so the request code equals this
        // notification's id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, count, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel-01")
                .setSmallIcon(getNotificationIcon())
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(bigstyle)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.primaryColor));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Fensazo", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(count++ /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Builds an expandable picture notification for an ad. When logged in, it adds Share and
     * Detail buttons that point at the product-detail screen for the payload's "adid".
     */
    private void sendImageNotification(Map data, Bitmap bitmap) {

        // Prepare intent which is triggered if the
        // notification is selected
        String message = String.valueOf(data.get("message"));
        // subtitle becomes the content title. A missing key yields the literal "null".
        String subtitle = String.valueOf(data.get("subtitle"));
        Intent intent;
        if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
            intent = new Intent(this, GBSingleProductDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The ad id is passed as text. A missing "adid" gives "null", which the detail screen
            // receives as its id.
            intent.putExtra("IN_ADID", String.valueOf(data.get("adid")));
        } else {
            intent = new Intent(this, GBHomeOlxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigPicture(bitmap);
        // This value equals the id the notification is posted under at the notify call, because
        // count is not incremented until then.
        intent.putExtra("notification_id", count);
        // The request code is this notification's id, so FLAG_UPDATE_CURRENT never rewrites the
        // extras of another notification's PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel-01")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(subtitle)
                .setContentText(message.trim())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(style)
                .setAutoCancel(true);

        // Logged-in users get action buttons in place of a content intent. Logged-out users get
        // only a content intent that opens the home screen.
        if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
            Intent sintent = new Intent(this, GBSingleProductDetailActivity.class);
            sintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sintent.putExtra("IN_ADID", String.valueOf(data.get("adid")));
            sintent.putExtra("IN_SHARE", true);
            sintent.putExtra("notification_id", count);

            // A negative request code keeps the share PendingIntent apart from every detail one
            // (the notification ids count up from 0). The two intents have the same target class
            // and differ only in extras, which do not make PendingIntents distinct.
            PendingIntent sharependingintent = PendingIntent.getActivity(this, -1 - count, sintent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The price button appears only when the payload has a "price" key. It reuses the
            // Detail PendingIntent, so tapping it opens the same ad. For example, a price of "120"
            // gives the label " Price:120" wrapped in a font tag.
            if (data.containsKey("price")) {
                notificationBuilder.addAction(android.R.drawable.ic_menu_info_details,
                        HtmlCompat.fromHtml("<font color=\"" + ContextCompat.getColor(this, R.color.yellow) + "\"> Price:" + data.get("price") + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY), pendingIntent);
            }
            notificationBuilder.addAction(android.R.drawable.ic_menu_share, "Share", sharependingintent);
            notificationBuilder.addAction(android.R.drawable.ic_menu_info_details, "Detail", pendingIntent);
        } else {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder already has auto-cancel set. The flag is also OR'd into the built
        // Notification below, so tapping the notification dismisses it.
        notificationBuilder.setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Fensazo", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(count++ /* ID of notification */, notification);
    }

    /**
     * Posts a picture notification whose tap always opens the home activity, whatever the login
     * state. No content title is set.
     */
    private void sendCustomeImageNotification(Map data, Bitmap bitmap) {

        // Prepare intent which is triggered if the
        // notification is selected
        String message = String.valueOf(data.get("message"));
        String subtitle = String.valueOf(data.get("subtitle"));
        Intent intent;
        intent = new Intent(this, GBHomeOlxActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigPicture(bitmap);
        intent.putExtra("notification_id", count);
        // The request code is this notification's id. FLAG_UPDATE_CURRENT therefore only refreshes
        // this notification's own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel-01")
                .setSmallIcon(getNotificationIcon())
                .setContentText(message.trim())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(style)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.primaryColor));

        // The content intent is set unconditionally here, unlike the ad sender, which uses buttons
        // for logged-in users.
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Fensazo", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The built Notification also gets FLAG_AUTO_CANCEL directly, matching the image sender
        // above.
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(count++ /* ID of notification */, notification);

    }

    /**
     * Posts a text notification. A tap opens the notifications list for logged-in users and the
     * home activity otherwise.
     */
    private void sendTextNotification(Map data) {

        // A missing "message" becomes "null" before trim, so trim never sees a null reference.
        String message = String.valueOf(data.get("message"));
        String subtitle = String.valueOf(data.get("subtitle"));
        Intent intent;
        if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
            intent = new Intent(this, GBNotificationsListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IN_USERID", SmartApplication.readSharedPreferences().getString("userID", ""));
        } else {
            intent = new Intent(this, GBHomeOlxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        // FLAG_ONE_SHOT with count as the request code lets each text notification's tap fire once
        // without consuming the intents of other notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, count, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel-01")
                .setSmallIcon(getNotificationIcon())
                .setContentText(message.trim())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(bigStyle)
                .setColor(ContextCompat.getColor(this, R.color.primaryColor))
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Fensazo", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Advances the shared counter, as every sender does, so the next notification gets a new
        // id and request code.
        notificationManager.notify(count++ /* ID of notification */, notificationBuilder.build());
    }

    /**
     * On Android 5.0 and later the status bar draws small icons from their alpha channel only, so
     * a separate status-bar drawable is used there. Older versions get the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notifybar : R.drawable.gb_launcher_icon;
    }
}
