/*
 * Tracks achievement badges. The constructor loads the badge catalog once from a JSON asset, while
 * the user's progress (earned badge ids, viewed pages, watched videos, profile field and tracker
 * entry counts) is kept in SharedPreferences and rebuilt by ProgressFactory on each call. logEvent
 * and the two count methods change that progress and pass it to an IProgressUpdater, which reports
 * a newly earned badge id or null. The watcher is told about each badge found; by default it posts
 * an AchievementEarned notification. addEvent records progress without checking for badges and
 * then saves it.
 */
package com.zenrivex.ruconest.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.zenrivex.ruconest.NotificationCenter;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.Badge;
import com.zenrivex.ruconest.data.model.achievements.AchievementSyncUpdater;
import com.zenrivex.ruconest.data.model.achievements.ContentProgressUpdater;
import com.zenrivex.ruconest.data.model.achievements.EntryProgressUpdater;
import com.zenrivex.ruconest.data.model.achievements.IProgressUpdater;
import com.zenrivex.ruconest.data.model.achievements.ProfileProgressUpdater;
import com.zenrivex.ruconest.data.model.achievements.ProgressAggregator;
import com.zenrivex.ruconest.data.model.achievements.VideoProgressUpdater;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AchievementService implements IAchievementService {
    private static final String TAG = "AchievementService";
    /**
     * The badge catalog read from the asset; it stays null if the asset cannot be read or parsed.
     */
    private List<Badge> _allBadges;
    private final SharedPreferences _prefs;

    /**
     * Compared with == to stop updateAchievements early and with >= in hasAllBadges.
     */
    private static final int MAX_BADGES = 14;   // Hard coding this, could be parameterized

    private IAchievementService.OnBadgeUpdateEventWatcher _watcher = null;
    private static final String OBSERVER_KEY = "ACHIEVEMENT_ID";

    public AchievementService(Context context, SharedPreferences prefs) {
        _prefs = prefs;

        try {
            // The asset path comes from a string resource; the file is read into a single buffer
            // sized by available() and decoded as UTF-8.
            InputStream stream = context.getAssets()
                    .open(context.getString(R.string.achievements_path));
            int size = stream.available();
            byte[] buffer = new byte[size];

            stream.read(buffer);
            stream.close();

            String json = new String(buffer, StandardCharsets.UTF_8);

            // A parameterized type is needed so that Moshi knows at runtime that the list elements
            // are Badge objects.
            ParameterizedType listType = Types.newParameterizedType(List.class, Badge.class);
            JsonAdapter<List<Badge>> listAdapter = new Moshi.Builder().build().adapter(listType);

            _allBadges = listAdapter.fromJson(json);
        } catch (IOException e) {
            // Read failures are only logged; the constructor carries on and the default watcher is
            // still installed.
            Log.e(TAG, Objects.nonNull(e.getMessage()) ? e.getMessage() : "Unspecified error");
        }

        // The default watcher sends the badge id under "ACHIEVEMENT_ID";
        // setOnBadgeUpdateEventWatcher replaces it, and passing null stops notifications because
        // every caller checks for null.
        this._watcher = (achievement) -> {
            Bundle extras = new Bundle();
            extras.putString(AchievementService.OBSERVER_KEY, achievement.id);

            NotificationCenter.postNotification(context,
                    NotificationCenter.NotificationType.AchievementEarned, extras);
        };
    }

    @Override
    public Badge getBadge(String id) {
        // Linear search that returns the first badge with a matching id; an unknown id logs a
        // warning and yields null.
        for (Badge badge : _allBadges) {
            if (badge.id.equals(id)) {
                return badge;
            }
        }

        Log.w(TAG, "Invalid Badge: " + id);
        return null;
    }

    public void setOnBadgeUpdateEventWatcher(IAchievementService.OnBadgeUpdateEventWatcher listener) {
        this._watcher = listener;
    }

    @Override
    public List<Badge> getAllUserEarnedBadges() {
        ProgressAggregator progress = getProgressAggregator();
        List<Badge> earnedBadges = new ArrayList<Badge>();

        // Earned ids that are missing from the catalog are skipped, so the result can be shorter
        // than the stored earned list.
        for (String id : progress.getEarnedBadges()) {
            if (getBadge(id) != null) {
                earnedBadges.add(getBadge(id));
            }
        }

        return earnedBadges;
    }

    @Override
    public Badge logEvent(String eventType, String data) {
        ProgressAggregator progress = getProgressAggregator();

        // Both badge event types treat data as the badge id, while page_view and video add data to
        // their sets. A repeated event falls through to return null, and any other type throws.
        switch(eventType) {
            case "general_event":
            case "achievement_badge":
                // Make sure badge hasn't been earned yet
                if (!progress.getEarnedBadges().contains(data)) { // Note that badge id and event are the same
                    // The id is recorded even when the catalog has no matching badge; progress is
                    // saved in this branch, and the returned badge may be null.
                    progress.addEarnedBadge(data);
                    Badge badge = getBadge(data);

                    // Notify listener
                    if (this._watcher != null && badge != null) {
                        this._watcher.OnBadgeUpdate(badge);
                    }

                    saveProgress(progress);

                    return badge;
                }
                break;
            case "page_view":
                if (!progress.getContent().contains(data)) {
                    progress.getContent().add(data);
                    // This branch does not call saveProgress itself; the result comes from
                    // updateAchievements with a content updater.
                    return updateAchievements(progress, new ContentProgressUpdater(this._prefs));
                }
                break;
            case "video":
                if (!progress.getVideos().contains(data)) {
                    progress.getVideos().add(data);
                    return updateAchievements(progress, new VideoProgressUpdater(this._prefs));
                }
                break;
            default:
                throw new UnsupportedOperationException("Achievement type not supported.");
        }

        return null;
    }

    @Override
    public void addEvent(String eventType, String data) {
        // No updater runs and no watcher is notified here. Badge ids go to addEarnedBadge without
        // the contains check that logEvent uses, and progress is always saved.
        ProgressAggregator progress = getProgressAggregator();

        switch(eventType) {
            case "general_event":
            case "achievement_badge":
                progress.addEarnedBadge(data);
                break;
            case "page_view":
                if (!progress.getContent().contains(data)) {
                    progress.getContent().add(data);
                }
                break;
            case "video":
                if (!progress.getVideos().contains(data)) {
                    progress.getVideos().add(data);
                }
                break;
            default:
                throw new UnsupportedOperationException("Achievement type not supported.");
        }

        saveProgress(progress);
    }

    @Override
    public Badge updateProfileCount(int count) {
        ProgressAggregator progress = getProgressAggregator();

        // Only a rise counts: with 5 stored, a count of 5 returns null and changes nothing, while
        // 6 stores 6 and runs the profile updater.
        if (count > progress.getProfileFieldCount()) {
            progress.setProfileFieldCount(count);
            return updateAchievements(progress, new ProfileProgressUpdater(_prefs));
        }

        return null;
    }

    @Override
    public Badge updateEntryCount(int count) {
        Log.d(TAG, "#updateEntryCount(" + count + ")");

        Log.d(TAG, "Thread: " + Thread.currentThread().getName());

        ProgressAggregator progress = getProgressAggregator();

        if (count > progress.getTrackerEntryCount()) {
            progress.setTrackerEntryCount(count);
            return updateAchievements(progress, new EntryProgressUpdater(_prefs));
        }

        return null;
    }

    private Badge updateAchievements(ProgressAggregator progress, IProgressUpdater updater) {
        // Short-circuit if all badges have already been collected
        if (progress.getEarnedBadges().size() == MAX_BADGES) {
            return null;
        }

        Badge result = null;
        // The updater returns the id of a newly earned badge, or null when none was earned.
        String id = updater.update(progress);

        if (id != null) {
            Badge badge = getBadge(id);

            // Notify listener
            if (this._watcher != null && badge != null) {
                this._watcher.OnBadgeUpdate(badge);
            }
            result = badge;
        }

        return result;
    }

    @Override
    public ProgressAggregator getProgressAggregator() {
        // A new aggregator is built from the preferences each time, so a change is visible to
        // later calls only after it has been saved.
        return ProgressFactory.getInstance(this._prefs);
    }

    @Override
    public boolean hasAllBadges() {
        return getProgressAggregator().getEarnedBadges().size() >= MAX_BADGES;
    }

    @Override
    public void saveProgress(ProgressAggregator progress) {
        // Saving is delegated to AchievementSyncUpdater, which receives the whole aggregator.
        new AchievementSyncUpdater(this._prefs).update(progress);
    }
}
