/*
 * Awards the all-about-me badges from the aggregator's profile field count, saves the aggregator,
 * and returns the highest badge added in this call, or null.
 */
package com.zenrivex.ruconest.data.model.achievements;

import android.content.SharedPreferences;

public class ProfileProgressUpdater extends AbstractProgressUpdater {

    public ProfileProgressUpdater(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String update(ProgressAggregator progress) {
        String achievedBadge = null;
        // Once gold is held, the method neither changes nor saves anything.
        if (!progress.getEarnedBadges().contains(Achievements.BADGE_ALL_ABOUT_ME_GOLD)) {
            // bronze
            if (progress.getProfileFieldCount() > 0&&
                    !progress.getEarnedBadges().contains(Achievements.BADGE_ALL_ABOUT_ME_BRONZE)) {
                progress.addEarnedBadge(Achievements.BADGE_ALL_ABOUT_ME_BRONZE);
                achievedBadge = Achievements.BADGE_ALL_ABOUT_ME_BRONZE;
            }
            // silver
            if (progress.getProfileFieldCount() >= 4 &&
                    !progress.getEarnedBadges().contains(Achievements.BADGE_ALL_ABOUT_ME_SILVER)) {
                progress.addEarnedBadge(Achievements.BADGE_ALL_ABOUT_ME_SILVER);
                achievedBadge = Achievements.BADGE_ALL_ABOUT_ME_SILVER;
            }
            // gold
            if (progress.getProfileFieldCount() >= 8) {
                progress.addEarnedBadge(Achievements.BADGE_ALL_ABOUT_ME_GOLD);
                achievedBadge = Achievements.BADGE_ALL_ABOUT_ME_GOLD;
            }

            // Runs even when this call added no badge.
            this.save(progress);
        }

        return achievedBadge;
    }
}
