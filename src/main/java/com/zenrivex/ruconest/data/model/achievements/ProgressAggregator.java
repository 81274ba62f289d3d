/*
 * Holds the achievement progress that the updaters read and add badges to, and that save persists
 * as JSON under KEY: the video and content lists, profile and tracker counts, and earned badge
 * names. The list getters hand out the live lists, so entries added by callers land in this
 * object.
 */
package com.zenrivex.ruconest.data.model.achievements;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgressAggregator {

    private final static String KEY = "ProgressAggregator";

    private List<String> videos = new ArrayList<>();
    private List<String> content = new ArrayList<>();
    private int profileFieldCount = 0;
    private int trackerEntryCount = 0;

    private List<String> earnedBadges = new ArrayList<>();
    /**
     * Set when addEarnedBadge stores a new name; only setClean resets it, so a caller can tell
     * whether badges were added since its last reset.
     */
    private boolean _dirty;

    /**
     * Names that getEarnedBadges lets through; a stored name missing here stays in earnedBadges
     * but is hidden from readers.
     */
    private final static String[] availableBadges = {
            // Binge watcher
            Achievements.BADGE_BINGE_BRONZE,
            Achievements.BADGE_BINGE_SILVER,
            Achievements.BADGE_BINGE_GOLD,
            // Tracker pro
            Achievements.BADGE_TRACKER_BRONZE,
            Achievements.BADGE_TRACKER_SILVER,
            Achievements.BADGE_TRACKER_GOLD,
            // All about me
            Achievements.BADGE_ALL_ABOUT_ME_BRONZE,
            Achievements.BADGE_ALL_ABOUT_ME_SILVER,
            Achievements.BADGE_ALL_ABOUT_ME_GOLD,
            // Scholar
            Achievements.BADGE_SCHOLAR_BRONZE,
            Achievements.BADGE_SCHOLAR_SILVER,
            Achievements.BADGE_SCHOLAR_GOLD,
            // stickers
            Achievements.GENERAL_OVER18,
            Achievements.GENERAL_ISRUCONEST
    };

    public void setProfileFieldCount(int count) {
        profileFieldCount = count;
    }

    public void setTrackerEntryCount(int entryCount) {
        trackerEntryCount = entryCount;
    }

    public List<String> getVideos() {
        return videos;
    }

    public List<String> getContent() {
        return content;
    }

    public int getProfileFieldCount() {
        return profileFieldCount;
    }

    public int getTrackerEntryCount() {
        return trackerEntryCount;
    }

    public List<String> getEarnedBadges() {
        // Builds a new filtered list on each call, keeping stored order; fromIterable runs
        // synchronously, so blockingGet returns at once, and changes to the returned list do not
        // reach earnedBadges.
        return Observable.fromIterable(earnedBadges)
                // remove any badge not listed as an available badge
                .filter(badge -> Arrays.asList(availableBadges).contains(badge))
                .toList()
                .blockingGet();
    }

    public void addEarnedBadge(String badge) {
        // Checks the raw list, so each name is stored once and a repeated add leaves the dirty
        // flag as it was.
        if (!earnedBadges.contains(badge)) {
            _dirty = true;
            earnedBadges.add(badge);
        }
    }

    public void setClean() {
        _dirty = false;
    }

    public boolean isDirty() {
        return _dirty;
    }

    public static String getKEY() {
        return KEY;
    }
}
