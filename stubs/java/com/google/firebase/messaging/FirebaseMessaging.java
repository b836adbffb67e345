/*
 * Stand-in for the Firebase Cloud Messaging SDK, which can't be had here. subscribeToTopic()
 * subscribes to nothing: no message service is reached. Messages come in through
 * FirebaseMessagingService's MESSAGING_EVENT intents instead.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The app ignores the result, so there is none. */
    public void subscribeToTopic(String topic) {
    }
}
