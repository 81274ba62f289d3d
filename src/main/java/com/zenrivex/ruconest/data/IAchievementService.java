/*
 * Declares achievement tracking through synchronous calls: saving and loading a
 * ProgressAggregator, looking up earned badges, and updating counts or logging events, which
 * return a Badge.
 */
package com.zenrivex.ruconest.data;

import com.zenrivex.ruconest.data.model.Badge;
import com.zenrivex.ruconest.data.model.achievements.ProgressAggregator;

import java.util.List;

public interface IAchievementService {

    ProgressAggregator getProgressAggregator();

    void saveProgress(ProgressAggregator aggregator);

    List<Badge> getAllUserEarnedBadges();

    Badge getBadge(String badgeId);

    Badge updateEntryCount(int entryCount);

    Badge updateProfileCount(int count);

    boolean hasAllBadges();

    /**
     * Callback that receives a single Badge.
     */
    interface OnBadgeUpdateEventWatcher
    {
        void OnBadgeUpdate(Badge badge);
    }

    void addEvent(String eventType, String data);

    Badge logEvent(String eventType, String data);

}
