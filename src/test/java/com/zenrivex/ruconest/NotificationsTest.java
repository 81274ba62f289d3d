/*
 * Tests for the daily reminder worker: each test sets up a user through the UI, then
 * runWorkerInNewProcess tears down the activity and the app's static singletons, runs
 * NotificationWorker once through WorkManager and returns what was posted. describe and expected
 * render notifications and resource ids as sorted "channel: title / text" strings, so the two
 * lists compare regardless of posting order. expected also adds the yearly reminder when the
 * clock's date matches one of its four days. The last test sends each reminder's content intent
 * into a new MainActivity and checks where login lands.
 */
package com.zenrivex.ruconest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.notification.NotificationWorker;
import com.zenrivex.ruconest.util.DateTimeConverter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

public class NotificationsTest extends AppTestBase {

    /** A patient who registered today and logged a swell today: the daily run posts the three reminders. */
    @Test
    public void dailyRunPostsTheRemindersDueToday() throws Exception {
        launch();
        registerAndLogin("ann@example.com", "Secret123", true);
        logSwellNow();

        // The trailing 0 means the assistant reminder has a title but no text, so it is expected
        // as "channel: title / null".
        assertEquals(expected(R.string.notification_quote_week_title, R.string.notification_quote_week_body,
                R.string.notification_attacks_this_week_title, R.string.notification_attacks_this_week_body,
                R.string.notification_rpa_body, 0), describe(runWorkerInNewProcess()));
    }

    /**
     * Registered 34 days ago (the assistant's interval, but not the registration weekday) as a non-patient:
     * nothing is due. A swell logged today makes the tracker reminder due, counted from the last entry.
     */
    @Test
    public void remindersFollowRegistrationWeekdayPatientFlagAndLastEntry() throws Exception {
        launch();
        register("bo@example.com", "Secret123", false);
        server.backdateRegistration("bo@example.com", 34);
        login("bo@example.com", "Secret123");
        acceptTerms();
        waitForDestination(R.id.profileFragment);

        // With no reminder due, only the yearly reminder can appear, and only on one of its dates.
        assertEquals(expected(), describe(runWorkerInNewProcess()));

        logSwellNow();
        assertEquals(expected(R.string.notification_attacks_this_week_title, R.string.notification_attacks_this_week_body),
                describe(runWorkerInNewProcess()));
    }

    /** Each reminder's tap opens the app at login, and after login at the reminder's screen. */
    @Test
    public void tappingAReminderOpensItsScreenAfterLogin() throws Exception {
        launch();
        registerAndLogin("cy@example.com", "Secret123", true);
        List<Notification> posted = runWorkerInNewProcess();
        // Each row pairs a reminder's title with the destination its tap must reach after login.
        int[][] targets = {{R.string.notification_quote_week_title, R.id.homeFragment},
                {R.string.notification_attacks_this_week_title, R.id.HAETracker},
                {R.string.notification_rpa_body, R.id.rpaFragment2}};
        for (int[] target : targets) {
            Notification n = find(posted, app().getString(target[0]));
            // Sending the content intent makes the shadow application record the activity start,
            // which getNextStartedActivity then returns.
            n.contentIntent.send();
            Intent started = shadowOf(app()).getNextStartedActivity();
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            // The new MainActivity is built from the notification's intent and set up through
            // resume, then login is done so the intent's target can be reached.
            controller = Robolectric.buildActivity(MainActivity.class, started).setup();
            activity = controller.get();
            idle();
            login("cy@example.com", "Secret123");
            waitForDestination(target[1]);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a finished swell through the tracker service, as the wizard's view model does. */
    private void logSwellNow() {
        // Nanoseconds are dropped so the time written as ISO text has whole seconds.
        LocalDateTime at = LocalDateTime.now().withNano(0);
        // The system zone's offset at that moment is taken as its id, for example +02:00 or Z, and
        // is stored with the entry.
        String offset = at.atZone(ZoneId.systemDefault()).getOffset().getId();
        TrackerEntry entry = new TrackerEntry.Builder()
                .setTimeOfAttack(DateTimeConverter.toIsoString(at, offset))
                .setUtcOffset(offset)
                .setLocations(Arrays.asList("Face"))
                .setSeverity(2)
                .setDidNotTreat(true)
                .setIsDraft(false)
                .build();
        // The save runs on the io scheduler and blockingGet holds the test thread until it
        // finishes, so the entry exists before the worker runs.
        services().trackerService().saveTrackerEntry(entry).subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Ends the app's process (the activity and the app's statics go), then has WorkManager, initialized on
     * demand in the new process, run the worker as its daily run does. Returns what the run posted.
     */
    private List<Notification> runWorkerInNewProcess() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        idle();
        // Core's _services is set to null by reflection so the worker's process builds its
        // services from scratch.
        Field services = Core.class.getDeclaredField("_services");
        services.setAccessible(true);
        services.set(Core.getInstance(), null);
        clearStatic("com.zenrivex.ruconest.data.persistence.AppDatabase", "INSTANCE");
        clearStatic("com.zenrivex.ruconest.data.TrackerService", "INSTANCE");
        clearStatic("com.zenrivex.ruconest.remote.RemoteHttpApiClient", "_retrofit");
        clearStatic("com.zenrivex.ruconest.remote.RemoteHttpApiClient", "_token");
        clearStatic("com.zenrivex.ruconest.notification.RuconestNotificationManager", "_userProfile");
        // Both WorkManager statics are cleared so WorkManager.getInstance initializes it again, on
        // demand, in the simulated new process.
        clearStatic("androidx.work.impl.WorkManagerImpl", "sDefaultInstance");
        clearStatic("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance");

        // POST_NOTIFICATIONS is granted so the worker is allowed to post, and earlier
        // notifications are cancelled so only this run's are returned.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        WorkManager workManager = WorkManager.getInstance(app());
        OneTimeWorkRequest run = OneTimeWorkRequest.from(NotificationWorker.class);
        workManager.enqueue(run);
        // A one-element array holds the latest WorkInfo because the lambda can only capture
        // effectively final locals.
        WorkInfo[] info = new WorkInfo[1];
        waitFor("the worker's run", () -> {
            try {
                info[0] = workManager.getWorkInfoById(run.getId()).get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // isFinished is true for succeeded, failed and cancelled, so the wait also ends on
            // failure and the assertion below tells them apart.
            return info[0] != null && info[0].getState().isFinished();
        });
        assertEquals(WorkInfo.State.SUCCEEDED, info[0].getState());
        return shadowOf(nm).getAllNotifications();
    }

    private static Notification find(List<Notification> posted, String title) {
        for (Notification n : posted) {
            // String.valueOf turns a missing title into "null" instead of throwing, so such a
            // notification never matches a real title.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private static List<String> describe(List<Notification> posted) {
        List<String> out = new ArrayList<>();
        for (Notification n : posted) {
            // Big text is preferred over plain text; when neither is set, text stays null and is
            // rendered as "null", matching expected's text 0.
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (text == null) {
                text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            }
            out.add(n.getChannelId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + text);
        }
        Collections.sort(out);
        return out;
    }

    /**
     * The given (title, text) pairs (text 0 for none), plus the yearly notification when today is one of
     * its four dates: the code reads today's date from the clock, so a test can't choose that day.
     */
    private static List<String> expected(int... titlesAndTexts) {
        List<Integer> ids = new ArrayList<>();
        for (int id : titlesAndTexts) {
            ids.add(id);
        }
        // The yearly table holds month, day, title and text; on the first of April, for example,
        // the April pair is appended.
        LocalDate today = LocalDate.now();
        int[][] yearly = {{12, 1, R.string.notification_december_title, R.string.notification_december},
                {11, 15, R.string.notification_november_title, R.string.notification_november},
                {4, 1, R.string.notification_april_title, R.string.notification_april},
                {1, 15, R.string.notification_january_title, R.string.notification_january}};
        for (int[] day : yearly) {
            if (today.getMonthValue() == day[0] && today.getDayOfMonth() == day[1]) {
                ids.add(day[2]);
                ids.add(day[3]);
            }
        }
        List<String> out = new ArrayList<>();
        String channel = app().getString(R.string.local_notification_channel);
        // Ids are read two at a time as title and text; a text of 0 becomes null, so expected(a,
        // b, c, 0) gives "channel: a / b" and "channel: c / null" before sorting.
        for (int i = 0; i < ids.size(); i += 2) {
            out.add(channel + ": " + app().getString(ids.get(i)) + " / "
                    + (ids.get(i + 1) == 0 ? null : app().getString(ids.get(i + 1))));
        }
        Collections.sort(out);
        return out;
    }
}
