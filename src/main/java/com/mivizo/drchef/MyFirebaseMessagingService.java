package com.mivizo.drchef;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * For each FCM message, broadcasts the title and body inside the app and posts a system
 * notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // ===========================================================
    // Fields
    // ===========================================================
    private static final String TAG = "MyFirebaseMsgService";

    // ===========================================================
    // Overridden Methods
    // ===========================================================

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Log data to Log Cat
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Only messages that carry a notification payload are handled; a data-only message has no
        // notification part and is left alone.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());

        // If received notification from FireBase while app is open, then also send it to UI
        Intent i = new Intent("myNotificationFunction");
        // add the message
        i.putExtra("notificationTitle", remoteMessage.getNotification().getTitle());
        // Receivers registered locally for "myNotificationFunction" get the title and body; the
        // broadcast does not leave this app.
        i.putExtra("notificationBody", remoteMessage.getNotification().getBody());
        // send it
        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(i);

        // The system notification is posted whether or not any receiver got the broadcast.
        sendNotification(remoteMessage.getNotification().getBody());

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */

    private void sendNotification(String messageBody) {

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity and closes the activities above it instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Firebase Push Notification")
                .setContentText(messageBody).setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // From Lollipop on, ic_aboutus is the small icon and the launcher icon is shown large;
        // earlier versions use the launcher icon as the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_aboutus);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, notificationBuilder.build());

    }

}
