/*
 * Stand-in for the Firebase Cloud Messaging SDK, which can't be had here: a message read from a
 * Bundle (FirebaseMessagingService passes the starting intent's extras). The keys:
 *   "from"                     -> getFrom()
 *   "gcm.notification.title"   -> getNotification().getTitle()
 *   "gcm.notification.body"    -> getNotification().getBody()
 * getNotification() is null when neither "gcm.notification.title" nor "gcm.notification.body"
 * is present.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_TITLE = "gcm.notification.title";
    private static final String EXTRA_BODY = "gcm.notification.body";

    private final String from;
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString(EXTRA_FROM);
        if (extras.containsKey(EXTRA_TITLE) || extras.containsKey(EXTRA_BODY)) {
            notification = new Notification(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_BODY));
        } else {
            notification = null;
        }
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
