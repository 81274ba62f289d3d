/*
 * Builds a weekly reminder notification when today's weekday matches the weekday of a stored
 * reference date, and returns null otherwise. The date is fixed at construction, but
 * getNotification reads the clock on each call, so one instance can yield a notification on one
 * day and null on the next. Tapping the notification opens the navigation graph at the login
 * destination, with the tracker destination id passed as an argument.
 */
package com.zenrivex.ruconest.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.navigation.NavDeepLinkBuilder;

import com.zenrivex.ruconest.R;

import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.TextStyle;

public class TrackerUsageNotification implements IRuconestNotification {

    private final static String TAG = "TrackerUsageNotification";
    /**
     * Reference date whose weekday sets the reminder day; null suppresses the notification on
     * every call.
     */
    private final LocalDate _sinceDate;

    TrackerUsageNotification(LocalDate lastEntryDate) {
        _sinceDate = lastEntryDate;
    }

    @Override
    public Notification getNotification(Context context) {
        //  The notification is only built on the same day of the week as the reference date.
        LocalDateTime now = LocalDateTime.now();
        LocalDate lastEntry = _sinceDate;

        if (lastEntry == null) {
            Log.d(TAG, "#getNotification(): no lastEntry date.");
            return null;
        }

        DayOfWeek lastEntryDay = lastEntry.getDayOfWeek();
        Log.d(TAG, "#getNotification(): Notification due on: " + lastEntryDay.getDisplayName(TextStyle.FULL, Locale.getDefault()));

        // Compares ISO weekday numbers, Monday 1 to Sunday 7; e.g. a reference date on a Wednesday
        // (3) matches only when now is also a Wednesday, in any week.
        if (now.getDayOfWeek().getValue() == lastEntryDay.getValue()) {

            Bundle args = new Bundle();
            // The tracker destination id travels in the deep-link arguments under intent_target,
            // while the link itself targets the login fragment.
            args.putInt("intent_target", R.id.HAETracker);

            PendingIntent pendingIntent = new NavDeepLinkBuilder(context)
                    .setGraph(R.navigation.main_navigation)
                    .setDestination(R.id.loginFragment)
                    .setArguments(args)
                    .createPendingIntent();

            String channelId = context.getString(R.string.local_notification_channel);
            return new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notification_attacks_this_week_title))
                    .setContentText(context.getString(R.string.notification_attacks_this_week_body))
                    .setSmallIcon(R.drawable.ruconest_solutions_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        return null;
    }
}
