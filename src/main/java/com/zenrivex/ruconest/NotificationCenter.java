package com.zenrivex.ruconest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Notifications between app parts, as broadcasts inside the app: the action is the type's name and
 * the extras are the given Bundle. Posting is safe from any thread; receivers run on the main thread.
 */
public class NotificationCenter {

    public enum NotificationType {
        AchievementEarned,
        SoftLogout,
        Logout
    }

    public static void addObserver(Context context, NotificationType type, BroadcastReceiver receiver) {
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(type.name()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void postNotification(Context context, NotificationType type, Bundle extras) {
        Intent intent = new Intent(type.name()).setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
