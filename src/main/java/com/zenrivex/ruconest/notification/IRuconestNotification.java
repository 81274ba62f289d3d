/*
 * Notification source: returns the notification due today for a Context, or null.
 */
package com.zenrivex.ruconest.notification;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.Nullable;

public interface IRuconestNotification {
    @Nullable Notification getNotification(Context context);
}
