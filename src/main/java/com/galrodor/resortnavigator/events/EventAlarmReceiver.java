/*
 * Schedules, cancels and delivers reminders for starred events. setNotification reads the user's
 * lead time in minutes for the event's type, then either schedules an AlarmManager broadcast that
 * many minutes before the start or cancels it. The broadcast carries the event as marshalled
 * parcel bytes plus its location text. onReceive rebuilds the event and posts a notification whose
 * tap opens EventDetailActivity, creating the notification channel first on Android O and later.
 */
package com.galrodor.resortnavigator.events;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.helpers.ParcelableUtil;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Event;
import com.google.gson.Gson;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventAlarmReceiver extends BroadcastReceiver {

    public EventAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No zone is set on this formatter, so the notification text shows the start time in the
        // device's default zone.
        DateTimeFormatter dfItem = DateTimeFormat.forPattern("h:mm a");
        SharedPreferences sharedPreferences = context.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
        String locationJson = sharedPreferences.getString("currentLocationJson", null);
        CampgroundLocation campgroundLocation = null;
        if (locationJson != null) {
            Gson gson = new Gson();
            campgroundLocation = gson.fromJson(locationJson, CampgroundLocation.class);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // This must mirror the marshall call in scheduleAlarm and use Event.CREATOR to read it back.
        Event event = ParcelableUtil.unmarshall(intent.getByteArrayExtra("EVENT_BYTE_ARRAY"), Event.CREATOR);
        String eventLocation = intent.getStringExtra("EVENT_LOCATION");
        Intent intentDetail = new Intent(context, EventDetailActivity.class);

        // Set what type of event
        String eventType = "";
        if (event.getType().equals("local")) {
            eventType = "events-local/";
        } else {
            eventType = "events-resort/";
        }

        // EVENT_URL is the event's path by type, for example events-local/1000000 for a local
        // event starting at 1,000,000 ms.
        intentDetail.putExtra("EVENT_URL", eventType + event.getStartDate());
        intentDetail.putExtra("com.galrodor.resortnavigator.model.Event", event);
        // Using the current time as the request code gives each notification its own
        // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
        // notification's detail intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentDetail, PendingIntent.FLAG_UPDATE_CURRENT);

        String text = dfItem.print(event.getStartDate());
        // Start time - description of event in one line
        if (!event.getDescription().equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text += " - " + Html.fromHtml(event.getDescription(), 0).toString();
            } else {
                text += " - " + Html.fromHtml(event.getDescription()).toString();
            }
        }

        Notification notification = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.app_logo_notification_bar)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo_96dp))
                .setColor(ContextCompat.getColor(context, R.color.app_colorAccent))
                .setShowWhen(false)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentTitle(event.getTitle())
                .setSubText(eventLocation)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .build();

        if (mNotificationManager != null) {
            String id = context.getString(R.string.notification_channel_id);
            CharSequence name = context.getString(R.string.notification_channel_description);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only once, and an existing channel is left unchanged.
                if (mNotificationManager.getNotificationChannel(id) == null) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel channel = new NotificationChannel(id, name, importance);
                    channel.setLightColor(ContextCompat.getColor(context, R.color.app_colorAccent));

                    mNotificationManager.createNotificationChannel(channel);
                }
            }

            // The hash of the notification object serves as its ID, so a new alarm usually posts
            // beside earlier notifications instead of replacing them.
            mNotificationManager.notify(notification.hashCode(), notification);
        }
    }

    private static void scheduleAlarm(Context context, Event event, int id, int minutes, String eventLocation) {
        if (minutes > 0) {
            // Example: a start of 1,000,000,000 ms with 15 minutes gives 15 × 60 × 1000 = 900,000
            // ms, so the alarm fires at 999,100,000 ms wall-clock time and RTC_WAKEUP wakes the
            // device.
            Long millis = event.getStartDate() - minutes * 60 * 1000;
            Intent myIntent = new Intent(context, EventAlarmReceiver.class);
            myIntent.putExtra("EVENT_BYTE_ARRAY", ParcelableUtil.marshall(event));
            myIntent.putExtra("EVENT_LOCATION", eventLocation);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_UPDATE_CURRENT replaces the extras of a pending alarm with the same ID, so
            // starring an event again reschedules it with its latest data.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        }
    }

    private static void cancelAlarm(Context context, int id) {
        Intent intent = new Intent(context, EventAlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent carries no extras, yet it matches the scheduled one because PendingIntent
        // matching ignores extras. The same receiver class and request code are enough.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    public static void setNotification(Event event, Context context, String eventLocation) {
        // intValue keeps the low 32 bits of the start time. scheduleAlarm and cancelAlarm must
        // both get this same ID for the cancel to reach the alarm.
        int id = event.getStartDate().intValue();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minutes = 15;
        if (event.getType().equals("local")) {
            // Both preferences are stored as strings and default to "15" when unset.
            // Integer.parseInt throws NumberFormatException on a value that is not numeric.
            minutes = Integer.parseInt(prefs.getString("local_event_notification_time_frame", "15"));
        } else {
            minutes = Integer.parseInt(prefs.getString("resort_event_notification_time_frame", "15"));
        }
        // Unstarring always cancels the alarm and shows a toast, whatever the lead time. Starring
        // with a lead time of zero or less sets no alarm and shows no toast.
        if (!event.getFavorite()) {
            cancelAlarm(context, id);
            Toast.makeText(context, context.getString(R.string.toast_remove_favorite_event), Toast.LENGTH_SHORT).show();
        } else {
            if (minutes > 0) {
                String toastString = context.getString(R.string.toast_add_favorite_event, minutes);
                scheduleAlarm(context, event, id, minutes, eventLocation);
                Toast.makeText(context, toastString, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
