/*
 * Weekly notification due on the weekday of the user's registration. It compares today's day of
 * week with that of the registration date. On a match it builds a notification that deep-links
 * through loginFragment with homeFragment as intent_target. It returns null when there is no
 * registration date or on any other weekday.
 */
package com.zenrivex.ruconest.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.navigation.NavDeepLinkBuilder;

import com.zenrivex.ruconest.R;

import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.TextStyle;

public class QuoteNotification implements IRuconestNotification {

    private static final String TAG= "QuoteNotification";

    private LocalDate _registrationDate;

    /**
     * Package-private; RuconestNotificationManager passes in the date part of the stored
     * registration time.
     */
    QuoteNotification(@Nullable LocalDate registrationDate) {
        _registrationDate = registrationDate;
    }

    @Nullable
    @Override
    public Notification getNotification(Context context) {
        if (_registrationDate == null) {
            Log.d(TAG, "#getNotification(): No date found.");
            return null;
        }

        // Only the day of week is read from this value, so the time of day plays no part.
        LocalDateTime today = LocalDateTime.now();
        DayOfWeek registration = _registrationDate.getDayOfWeek();
        // Used only for the log line. The name follows the device locale, for example Tuesday in
        // English.
        String targetDay = registration.getDisplayName(TextStyle.FULL, Locale.getDefault());
        Log.d(TAG, "#getNotification(): Notification due on: " + targetDay);

        // Compares ISO day numbers, 1 for Monday through 7 for Sunday. A registration on a
        // Wednesday (3) fires every Wednesday, including the registration day itself.
        if (today.getDayOfWeek().getValue() == registration.getValue()) {
            Bundle inputs = new Bundle();
            inputs.putInt("intent_target", R.id.homeFragment);
            PendingIntent pendingIntent = new NavDeepLinkBuilder(context)
                    .setGraph(R.navigation.main_navigation)
                    .setDestination(R.id.loginFragment)
                    .setArguments(inputs)
                    .createPendingIntent();
            String channelId = context.getString(R.string.local_notification_channel);
            // Plain title and body text, without the BigTextStyle used by the fixed-date
            // notifications.
            return new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notification_quote_week_title))
                    .setContentText(context.getString(R.string.notification_quote_week_body))
                    .setSmallIcon(R.drawable.ruconest_solutions_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        Log.d(TAG, "#getNotification(): No notification today");


        return null;
    }
}
