package com.zenrivex.ruconest.notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenrivex.ruconest.APIErrorCallback;
import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.Vault;
import com.zenrivex.ruconest.data.persistence.AppDatabase;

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
        // WorkManager may start this worker in a process where MainActivity never ran: set up
        // Core as MainActivity does, with no activity to log out on a 401.
        Core core = Core.getInstance();
        if (core.getServices() == null) {
            core.setup(context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE), AppDatabase.getInstance(context), Vault.getAutomaticallyKeyedVault(), new APIErrorCallback(null));
            core.getServices().setAchievementService(context);
        }
        RuconestNotificationManager mgr = new RuconestNotificationManager(context);
        mgr.sendNotifications();
        return Result.success();
    }
}
