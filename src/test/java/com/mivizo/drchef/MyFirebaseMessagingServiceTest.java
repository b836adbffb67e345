/*
 * Feeds two messaging intents straight into MyFirebaseMessagingService and checks what the user
 * sees. A message with a notification part shows its title and body as one toast and posts a
 * system notification. A later data-only message leaves that notification as it was.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void pushMessageShowsOnHomeAndAsNotification() {
        // launchAndSync brings up the home screen before any message arrives.
        launchAndSync();
        // The gcm.notification title and body extras form the message's notification part; the
        // data-only message further down carries neither.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/news")
                .putExtra("gcm.notification.title", "Weekend offer")
                .putExtra("gcm.notification.body", "Two pralines for one");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, push).create().get();
        service.onStartCommand(push, 0, 1);
        // Idling the main looper runs any work queued on the main thread, so the toast and
        // notification exist before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The toast joins the title and the body with a newline.
        assertEquals("Weekend offer\nTwo pralines for one", toastText());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        // The notification's title is fixed text, not the message's title, while its text is the
        // message body.
        assertEquals("Firebase Push Notification", shadowOf(n).getContentTitle().toString());
        assertEquals("Two pralines for one", shadowOf(n).getContentText().toString());

        // A data-only message (no notification part) leaves the shown notification as it is.
        Intent data = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/news")
                .putExtra("Master_ID", "5003");
        service.onStartCommand(data, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // There is still exactly one notification and it keeps the earlier body, so the data-only
        // message neither posted a new one nor replaced notification 0.
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Two pralines for one", shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());
    }
}
