/*
 * Stand-in for the Firebase Cloud Messaging SDK, which can't be had here: a plain Service.
 * Starting it with an intent whose action is "com.google.firebase.MESSAGING_EVENT" builds a
 * RemoteMessage from the intent's extras and calls onMessageReceived(); other starts do nothing.
 * The extras read (see RemoteMessage):
 *   "from"                     -> getFrom()
 *   "gcm.notification.title"   -> getNotification().getTitle()
 *   "gcm.notification.body"    -> getNotification().getBody()
 * getNotification() is null when neither notification extra is present. It can't be bound.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
