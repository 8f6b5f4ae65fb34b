/*
 * Turns each incoming Firebase data message into a tapped-to-open notification for
 * MessagesActivity. The id, uri, title and body all come from the data map: id is logged as a
 * view-item analytics event and passed on as messageId, and a non-empty uri becomes messageURL. On
 * Android 8.0 and later the notification channel is created at first use, just before posting.
 */
package com.galrodor.resortnavigator.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.messages.MessagesActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotificationService extends FirebaseMessagingService {

    private static String TAG = "NotificationService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Intent pushIntent = new Intent(getApplicationContext(), MessagesActivity.class);
        pushIntent.putExtra("messageId", remoteMessage.getData().get("id"));
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("notification_received", remoteMessage.getData().get("id"));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        // Both a missing and an empty uri are skipped, so messageURL is only present when it has
        // real text.
        if(remoteMessage.getData().get("uri") != null && !remoteMessage.getData().get("uri").equals(""))
            pushIntent.putExtra("messageURL", remoteMessage.getData().get("uri"));

        // The request code is the current time in milliseconds cut to an int, so separate
        // notifications get different PendingIntents; with one shared code, FLAG_UPDATE_CURRENT
        // would overwrite the extras of earlier notifications. FLAG_ONE_SHOT lets the intent be
        // used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                (int) System.currentTimeMillis(),
                pushIntent,
                PendingIntent.FLAG_ONE_SHOT |
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Before Android 8.0 the channel id passed here is ignored.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.app_logo_notification_bar)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo_96dp))
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.app_colorAccent))
                .setShowWhen(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is unavailable, the message is dropped without showing
        // anything.
        if (notificationManager != null) {
            String CHANNEL_ID = getString(R.string.notification_channel_id);
            String descriptionText = getString(R.string.notification_channel_description);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    // Channel settings are fixed once the channel exists, and it is only created
                    // when absent, so changing the importance or light colour here does not affect
                    // devices that already have it.
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, descriptionText, importance);
                    channel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.app_colorAccent));
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // The id is the notification's hash code, so separate messages normally get separate
            // ids and stack instead of replacing each other.
            notificationManager.notify(notification.hashCode(), notification);
        }
    }
}
