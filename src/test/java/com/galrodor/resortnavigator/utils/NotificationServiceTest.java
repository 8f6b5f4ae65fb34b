/*
 * Checks that the push-message service turns each incoming RemoteMessage into a posted
 * notification on the app's channel, and that tapping it opens MessagesActivity for that message.
 * Two pushes are sent, one with a link and one with an empty uri. Each posted notification in the
 * shadow NotificationManager is then matched to its message by the messageId extra of its tap
 * intent, so the test does not depend on their order.
 */
package com.galrodor.resortnavigator.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.messages.MessagesActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.galrodor.resortnavigator.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Builds a data message for the hart-ranchnews topic with the four data keys whose values the
     * test later finds on the notification and on its tap intent.
     */
    private static RemoteMessage push(String id, String title, String body, String uri) {
        return new RemoteMessage.Builder("hart-ranchnews").addData("id", id).addData("title", title)
                .addData("body", body).addData("uri", uri).build();
    }

    @Test
    public void pushPostsANotificationWhoseTapOpensTheMessage() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onMessageReceived(push("m1", "Pool party", "Tonight at 7", "https://example.com/pool"));
        // An empty uri: the tap intent for this message must carry no messageURL extra at all.
        service.onMessageReceived(push("m2", "Quiet hours", "From 10 pm", ""));

        NotificationManager manager = app().getSystemService(NotificationManager.class);
        String channel = app().getString(R.string.notification_channel_id);
        // The channel named by the string resource must exist once the service has handled a
        // message.
        assertNotNull(manager.getNotificationChannel(channel));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two entries show the second message was posted alongside the first rather than replacing
        // it.
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            assertEquals(channel, notification.getChannelId());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MessagesActivity.class.getName(), tap.getComponent().getClassName());
            // Notifications are told apart by messageId rather than by list position.
            if (tap.getStringExtra("messageId").equals("m1")) {
                assertEquals("Pool party", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                assertEquals("Tonight at 7", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                assertEquals("https://example.com/pool", tap.getStringExtra("messageURL"));
            } else {
                assertEquals("m2", tap.getStringExtra("messageId"));
                assertFalse(tap.hasExtra("messageURL"));
            }
        }
    }
}
