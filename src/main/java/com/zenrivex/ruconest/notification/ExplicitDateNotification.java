/*
 * Builds a notification on four fixed days of the current year (December 1, November 15, April 1
 * and January 15) and returns null on any other day. Each case creates a deep link into the main
 * navigation graph that opens loginFragment with a Bundle naming the screen to reach next. It then
 * builds an auto-cancelling big-text notification on the local channel. The dates are checked in
 * order and the first match returns, though no two can match on the same day.
 */
package com.zenrivex.ruconest.notification;

import static org.threeten.bp.LocalDate.of;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.navigation.NavDeepLinkBuilder;

import com.zenrivex.ruconest.R;

import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;

public class ExplicitDateNotification implements IRuconestNotification {

    private static final String TAG = "ExplicitDateNotification";

    @Override
    public Notification getNotification(Context context) {
        String channelId;
        // LocalDate.now() uses the device's default time zone, so the day changes at local
        // midnight.
        LocalDate today = LocalDate.now();
        // Same string resource that RuconestNotificationManager registers as the channel id on API
        // 26 and above.
        channelId = context.getString(R.string.local_notification_channel);

        //December 1st
        LocalDate specificDate = of(today.getYear(), Month.DECEMBER, 1);
        // isEqual compares calendar dates only. The year always comes from today, so this case
        // repeats every year.
        if (today.isEqual(specificDate)) {
            Log.d(TAG, "#getNotification(): December 1");
            // The Bundle becomes the arguments of the login destination. navigation_target carries
            // an R.id destination, livingWithHAEFragment here.
            Bundle inputs = new Bundle();
            inputs.putInt("navigation_target", R.id.livingWithHAEFragment);
            // The deep link always targets loginFragment; the screen actually wanted travels only
            // in the arguments.
            PendingIntent pendingIntent = new NavDeepLinkBuilder(context)
                    .setGraph(R.navigation.main_navigation)
                    .setDestination(R.id.loginFragment)
                    .setArguments(inputs)
                    .createPendingIntent();
            // setAutoCancel removes the notification when it is tapped, and BigTextStyle lets the
            // long message expand beyond one line.
            return new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notification_december_title))
                    .setSmallIcon(R.drawable.ruconest_solutions_icon)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification_december)))
                    .setContentIntent(pendingIntent)
                    .build();
        }

        //November 15th
        specificDate = of(today.getYear(), Month.NOVEMBER, 15);
        // Same construction as the December case, with solutionsFragment as the target and the
        // November strings.
        if (today.isEqual(specificDate)) {
            Log.d(TAG, "#getNotification(): November 15");
            Bundle inputs = new Bundle();
            inputs.putInt("navigation_target", R.id.solutionsFragment);
            PendingIntent pendingIntent = new NavDeepLinkBuilder(context)
                    .setGraph(R.navigation.main_navigation)
                    .setDestination(R.id.loginFragment)
                    .setArguments(inputs)
                    .createPendingIntent();
            return new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notification_november_title))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification_november)))
                    .setSmallIcon(R.drawable.ruconest_solutions_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        // April 1st
        specificDate = of(today.getYear(), Month.APRIL, 1);
        // Same construction again, with programsAndEventsFragment as the target and the April
        // strings.
        if (today.isEqual(specificDate)) {
            Log.d(TAG, "#getNotification(): April 1");
            Bundle inputs = new Bundle();
            inputs.putInt("navigation_target", R.id.programsAndEventsFragment);
            PendingIntent pendingIntent = new NavDeepLinkBuilder(context)
                    .setGraph(R.navigation.main_navigation)
                    .setDestination(R.id.loginFragment)
                    .setArguments(inputs)
                    .createPendingIntent();
            return new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notification_april_title))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification_april)))
                    .setSmallIcon(R.drawable.ruconest_solutions_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        // 15th of every January
        specificDate = of(today.getYear(), Month.JANUARY, 15);
        // Same construction with profileFragment and the January strings.
        if (today.isEqual(specificDate)) {
            Log.d(TAG, "#getNotification(): Jan 15");
            Bundle inputs = new Bundle();
            // This case stores its target under intent_target, the key QuoteNotification and
            // RpaContactNotification also use, while the other three cases here use
            // navigation_target.
            inputs.putInt("intent_target", R.id.profileFragment);
            PendingIntent pendingIntent = new NavDeepLinkBuilder(context)
                    .setGraph(R.navigation.main_navigation)
                    .setDestination(R.id.loginFragment)
                    .setArguments(inputs)
                    .createPendingIntent();
            return new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notification_january_title))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification_january)))
                    .setSmallIcon(R.drawable.ruconest_solutions_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        // On any other day the result is null, and getNotifications in RuconestNotificationManager
        // leaves nulls out.
        return null;
    }
}
