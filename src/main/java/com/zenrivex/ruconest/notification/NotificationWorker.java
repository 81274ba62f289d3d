package com.zenrivex.ruconest.notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotificationWorker extends Worker {
    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Reports success even when no notification was due. An exception from sendNotifications
     * escapes doWork instead.
     */
    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        RuconestNotificationManager mgr = new RuconestNotificationManager(context);
        mgr.sendNotifications();
        return Result.success();
    }
}
