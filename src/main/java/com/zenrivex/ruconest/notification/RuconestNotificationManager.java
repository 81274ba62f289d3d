/*
 * Collects the notifications due today and posts them. The constructor gets the system
 * NotificationManager and, on API 26 and above, creates the local channel if it is missing.
 * sendNotifications then asks getNotificationObjects for sources, chosen from the user profile and
 * the tracker data. It keeps each non-null result and posts it. The profile is read once from the
 * database and cached in a static field shared by all instances, with access guarded by the class
 * lock. Core's services must already be set up, as NotificationWorker ensures before it creates
 * this class.
 */
package com.zenrivex.ruconest.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.UserProfileConverter;
import com.zenrivex.ruconest.data.persistence.entities.TrackerEntity;
import com.zenrivex.ruconest.data.persistence.entities.UserProfileEntity;
import com.zenrivex.ruconest.util.DateTimeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.LocalDateTime;

class RuconestNotificationManager {

    private static final String TAG = "RuconestNotificationManager";

    // Profile cached after the first load from the database
    private static volatile UserProfileWrapper _userProfile = null;

    private final Context _context;
    private final NotificationManager _notificationMgr;

    /**
     * Returns null when no profile row exists; otherwise the current profile's registration time.
     */
    private synchronized static LocalDateTime getRegistrationDate(final AppDatabase database) {
        UserProfileWrapper userProfile = getProfile(database);
        if(userProfile != null) {
            return userProfile.getCurrentProfile().getRegistrationDate();
        } else {
            return null;
        }
    }

    /**
     * Boolean rather than boolean, so a missing profile yields null; callers check for null before
     * unboxing.
     */
    private synchronized static Boolean getIsRuconestPatient(final AppDatabase database) {
        UserProfileWrapper userProfile = getProfile(database);
        if(userProfile != null) {
            return userProfile.getCurrentProfile().getIsRuconestPatient();
        } else {
            return null;
        }
    }

    /**
     * Blocks the calling thread while reading the first profile row, then keeps it in the static
     * cache. After that, later database changes are not seen. If the table is empty nothing is
     * cached, and the next call queries again.
     */
    private synchronized static UserProfileWrapper getProfile(final AppDatabase database) {
        if (_userProfile == null) {
            List<UserProfileEntity> data = database.profileDao().getProfile().take(1).blockingFirst();
            if (!data.isEmpty()) {
                _userProfile = UserProfileConverter.toProfile(data.get(0));
            }
        }
        return _userProfile;
    }

    RuconestNotificationManager(Context context) {
        _context = context;
        // Without the service the constructor stops here, and sendNotifications then throws
        // NullPointerException at requireNonNull.
        _notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (_notificationMgr == null) {
            return;
        }

        String channelName = context.getString(R.string.local_notification_channel_name);
        String channel = context.getString(R.string.local_notification_channel);

        // If using API 26 or above, register the notification channel
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates the channel only once. Its id is the same string the notification sources
            // use when building notifications.
            if (_notificationMgr.getNotificationChannel(channel) == null) {
                Log.d(TAG, "#_(): Registering Notification Channel");
                NotificationChannel notificationChannel = new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                _notificationMgr.createNotificationChannel(notificationChannel);
            }
        }
    }

    void sendNotifications() {

        // Fails at once if the constructor found no NotificationManager.
        Objects.requireNonNull(_notificationMgr);

        Log.d(TAG, "#sendNotification(): sending notifications.");
        int counter = 0;
        for (Notification n : getNotifications()) {
            Log.d(TAG, "#sendNotifications(): Sending: " + counter);
            // Each post uses the package name as its tag and an id made from the low 32 bits of
            // the current time plus a running count. Three notifications in the same millisecond
            // get base+1, base+2 and base+3, so within one run they do not replace each other.
            _notificationMgr.notify(_context.getPackageName(), (int)System.currentTimeMillis() + (++counter), n);
        }
    }



    private List<Notification> getNotifications() {
        List<Notification> notifications = new ArrayList<>();
        // Each source decides for itself whether it is due; null results are left out.
        for (IRuconestNotification gen : getNotificationObjects()) {
            Notification n = gen.getNotification(_context);
            if (n != null) {
                notifications.add(n);
            }
        }

        return notifications;
    }

    private List<IRuconestNotification> getNotificationObjects() {
        List<IRuconestNotification> notifications = new ArrayList<>();
        // Throws NullPointerException if Core has not been set up, which is why NotificationWorker
        // sets it up first.
        AppDatabase database = Core.getInstance().getServices().database();

        Log.d(TAG, "#getNotificationObjects(): Building notification factories.");
        // With no profile or no registration date, no notifications are built. Sources are added
        // in a fixed order, which is the posting order: tracker usage, quote, RPA contact (only
        // when the profile marks a Ruconest patient), then the fixed dates. Repeated
        // getRegistrationDate calls read the cached profile.
        if (getRegistrationDate(database) != null) {
            TrackerUsageNotification trackerUsage = getTrackerUsageNotification(database);
            if (trackerUsage != null) { notifications.add(trackerUsage); }
            notifications.add(new QuoteNotification(getRegistrationDate(database).toLocalDate()));
            Boolean hasRuconest = getIsRuconestPatient(database);
            if(hasRuconest != null && hasRuconest) { notifications.add(new RpaContactNotification(getRegistrationDate(database).toLocalDate())); }
            notifications.add(new ExplicitDateNotification());
        }

        return notifications;
    }

    /**
     * Uses lastUpdated of the row that getMostRecentTrackerEntity returns, or the registration
     * time when blockingGet yields no row. It returns null when neither gives a date.
     */
    private TrackerUsageNotification getTrackerUsageNotification(AppDatabase database) {
        TrackerEntity mostRecent = database.trackerEntryDao().getMostRecentTrackerEntity().blockingGet();
        LocalDateTime dateTime;
        if (mostRecent != null) {
            dateTime = DateTimeConverter.toLocalDateTime(mostRecent.lastUpdated);
        } else {
            dateTime = getRegistrationDate(database);
        }
        if (dateTime == null) {
            return null;
        }
        return new TrackerUsageNotification(dateTime.toLocalDate());
    }
}
