/*
 * Awards the scholar badges from the number of entries in the aggregator's content list, saves the
 * aggregator, and returns the highest badge added in this call, or null.
 */
package com.zenrivex.ruconest.data.model.achievements;

import android.content.SharedPreferences;

public class ContentProgressUpdater extends AbstractProgressUpdater {

    public ContentProgressUpdater(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String update(ProgressAggregator progress) {
        String achievedBadge = null;
        // Once gold is held, nothing is checked or saved and null is returned.
        if (!progress.getEarnedBadges().contains(Achievements.BADGE_SCHOLAR_GOLD)) {
            // bronze
            if (progress.getContent().size() > 0 &&
                    !progress.getEarnedBadges().contains(Achievements.BADGE_SCHOLAR_BRONZE)) {
                progress.addEarnedBadge(Achievements.BADGE_SCHOLAR_BRONZE);
                achievedBadge = Achievements.BADGE_SCHOLAR_BRONZE;
            }
            // silver
            if (progress.getContent().size() >= 4 &&
                    !progress.getEarnedBadges().contains(Achievements.BADGE_SCHOLAR_SILVER)) {
                progress.addEarnedBadge(Achievements.BADGE_SCHOLAR_SILVER);
                achievedBadge = Achievements.BADGE_SCHOLAR_SILVER;
            }
            // gold
            if (progress.getContent().size() >= 8) {
                progress.addEarnedBadge(Achievements.BADGE_SCHOLAR_GOLD);
                achievedBadge = Achievements.BADGE_SCHOLAR_GOLD;
            }

            this.save(progress);
        }

        return achievedBadge;
    }
}
