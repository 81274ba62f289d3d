/*
 * Notification repeated every 34 days counted from the registration date. It deep-links through
 * loginFragment with rpaFragment2 as intent_target. It returns null without a registration date or
 * on any other day.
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

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

public class RpaContactNotification implements IRuconestNotification {

    private static final String TAG = "RpaContactNotification";

    private LocalDate _registrationDate;

    RpaContactNotification(@Nullable LocalDate registrationDate) {
        _registrationDate = registrationDate;
    }

    @Nullable
    @Override
    public Notification getNotification(Context context) {
        if (_registrationDate == null) {
            return null;
        }

        LocalDate today = LocalDate.now();

        // Counts whole days from registration to today, using the device's default time zone for
        // today.
        long days = ChronoUnit.DAYS.between(_registrationDate, today);
        Log.d(TAG, "#getNotification(): Days elapsed: " + days);
        // Fires when the day count is a multiple of 34. Registered 68 days ago gives 68 % 34 = 0,
        // so it fires; 35 days gives 1, so it does not. Day 0, the registration day itself, also
        // matches. A registration date after today gives a negative count, and Java's % still
        // yields 0 for values such as -34.
        if (days % 34 == 0) {
            Bundle inputs = new Bundle();
            inputs.putInt("intent_target", R.id.rpaFragment2);
            PendingIntent pendingIntent = new NavDeepLinkBuilder(context)
                    .setGraph(R.navigation.main_navigation)
                    .setDestination(R.id.loginFragment)
                    .setArguments(inputs)
                    .createPendingIntent();
            String channelId = context.getString(R.string.local_notification_channel);
            // Only a title is set, taken from the notification_rpa_body string; there is no
            // content text.
            return new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notification_rpa_body))
                    .setSmallIcon(R.drawable.ruconest_solutions_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        return null;
    }
}
