/*
 * Tests that the service's onMessageReceived turns each RemoteMessage into exactly one posted
 * notification. The cases cover title and text taken from the data keys title and body, a fallback
 * to the notification payload, posting with neither, and big-picture style with an empty image
 * address.
 */
package da.push_notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {

    // Hands the message to the service as FCM would and returns the one notification posted.
    private Notification receive(RemoteMessage.Builder message) {
        FirebaseMessaging service = Robolectric.buildService(FirebaseMessaging.class).create().get();
        service.onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails unless exactly one notification was posted; the read below expects it under id 1.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void dataMessagePostsNotification() {
        Notification n = receive(new RemoteMessage.Builder("fcm").addData("title", "Gold").addData("body", "100 coins"));
        assertEquals("Gold", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("100 coins", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void titleAndBodyComeFromNotificationPayloadWhenDataHasNone() {
        // The gcm.n. keys give the message a notification payload; with no title or body in the
        // data, both must come from that payload.
        Notification n = receive(new RemoteMessage.Builder("fcm").addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Payload title").addData("gcm.n.body", "Payload body"));
        assertEquals("Payload title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Payload body", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void dataMessageWithoutTitleOrBodyStillPosts() {
        // A title of null still passes, because receive has already asserted that one notification
        // was posted.
        assertNull(receive(new RemoteMessage.Builder("fcm").addData("sound", "coin")).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bigPictureStyleAndIconFallback() {
        // The image-url is empty, yet the test expects a large icon and a big picture to be
        // present, which the test name calls a fallback.
        Notification n = receive(new RemoteMessage.Builder("fcm").addData("title", "t").addData("body", "b")
                .addData("image-url", "").addData("style", "big-picture"));
        assertNotNull(n.getLargeIcon());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
    }
}
