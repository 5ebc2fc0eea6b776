/*
 * Turns incoming push messages into system notifications that open the app's main activity. d()
 * reads the map returned by e(), flags cached configuration as stale when a content_available key
 * is present, and shows the title, message, eventid and entryid entries when the message entry
 * passes the w_2.u check. Otherwise, when m() is non-null, its a and b values are shown with no
 * event or entry IDs. showNotification() registers the channel on each call, builds an explicit
 * intent carrying the extras and posts the notification under a random ID.
 */
package dk.jaldedex.common.services;

import A.k_2;

import B.a_2;

import C4.w_2;

import a4.A_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.util.Random;

public class FIRMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FIRMessagingService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public final void d(A_2 remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.n.getString("from"));

        // Check if message contains a data payload.
        if (remoteMessage.e().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.e());

            // Only the key's presence matters, not its value; apply() stores the flag without
            // blocking this callback.
            if ((remoteMessage.e().getOrDefault("content_available", null) != null)) {
                // The content_available field marks the cached configuration as stale.
                App.getPrefs().edit().putBoolean("CONFIG_STALE", true).apply();
            }

            if (!w_2.u(remoteMessage.e().getOrDefault("message", null))) {
                String title = remoteMessage.e().getOrDefault("title", null);
                String text = remoteMessage.e().getOrDefault("message", null);
                String eventid = remoteMessage.e().getOrDefault("eventid", null);
                String entryid = remoteMessage.e().getOrDefault("entryid", null);
                showNotification(title, text, eventid, entryid);
                // Returning here keeps a message that also has m() content from producing a second
                // notification.
                return;
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.m() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.m().b);
            showNotification(remoteMessage.m().a, remoteMessage.m().b, null, null);
        }
    }

    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    public final void showNotification(String title, String messageBody, String eventid, String entryid) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = getString(R.string.noti_channel_name);
        String channelDescription = getString(R.string.noti_channel_name);
        String channelId = "dk.jaldedex.fir.admin_channel_id";
        // Creating a channel whose ID already exists only updates its name and description, so
        // calling this for every message is harmless.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        Random rand = new Random();
        // A value from 0 to 59999, used as both the PendingIntent request code and the
        // notification ID.
        int randomid = rand.nextInt(60000);

        Intent intent = new Intent();
        // The target class name is built from the package name, so an activity named MainActivity
        // must exist directly in the application's package.
        intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
        // If MainActivity is already in the task, the activities above it are cleared instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The body is always attached, even when null, while the optional extras are added only
        // when present.
        intent.putExtra("message", messageBody);
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (eventid != null) {
            intent.putExtra("eventid", eventid);
        }
        if (entryid != null) {
            intent.putExtra("entryid", entryid);
        }
        // PendingIntents that differ only in extras count as equal, so a distinct request code
        // keeps one notification's extras from replacing another's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, randomid /* Request code: each notification its own */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        k_2 notificationBuilder = new k_2(this, channelId);
        notificationBuilder.s.icon = R.drawable.ic_go_to_foreground_black_24dp;
        notificationBuilder.o = a_2.b_2.a(this, R.color.colorPrimary);
        notificationBuilder.e = k_2.b(w_2.n(title, getString(R.string.noti_channel_name)));
        notificationBuilder.f = k_2.b(messageBody);
        notificationBuilder.c(true);
        // default notification sound with matching audio attributes
        Notification notification = notificationBuilder.s;
        notification.sound = defaultSoundUri;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notification.audioAttributes = k_2.a_2.a(k_2.a_2.e(k_2.a_2.c(k_2.a_2.b(), 4), 5));
        notificationBuilder.g = pendingIntent;

        // Reusing the same random ID as the request code ties this notification to its own
        // PendingIntent.
        notificationManager.notify(randomid /* ID of notification */, notificationBuilder.a());
    }
}
