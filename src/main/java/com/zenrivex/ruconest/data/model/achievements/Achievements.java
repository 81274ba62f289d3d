/*
 * String constants for the achievement system: four badge families in bronze, silver and gold
 * tiers, two general flags, and names for events, a metric and event types. The badge and flag
 * names are what the updaters store in ProgressAggregator and what its availableBadges list
 * accepts.
 */
package com.zenrivex.ruconest.data.model.achievements;

public class Achievements {
    public final static String BADGES = "achievement_badge";

    // Badges
    public static final String BADGE_ALL_ABOUT_ME_BRONZE = "allAboutMe_bronze";
    /**
     * ProfileProgressUpdater awards the all-about-me tiers at profile field counts of 1, 4 and 8.
     */
    public static final String BADGE_ALL_ABOUT_ME_SILVER = "allAboutMe_silver";
    public static final String BADGE_ALL_ABOUT_ME_GOLD = "allAboutMe_gold";

    /**
     * VideoProgressUpdater awards these at 1, 3 and 7 entries in the video list.
     */
    public static final String BADGE_BINGE_BRONZE = "bingeWatcher_bronze";
    public static final String BADGE_BINGE_SILVER = "bingeWatcher_silver";
    public static final String BADGE_BINGE_GOLD = "bingeWatcher_gold";

    /**
     * EntryProgressUpdater awards these at tracker entry counts of 1, 5 and 15.
     */
    public static final String BADGE_TRACKER_BRONZE = "trackerPro_bronze";
    public static final String BADGE_TRACKER_SILVER = "trackerPro_silver";
    public static final String BADGE_TRACKER_GOLD = "trackerPro_gold";

    /**
     * ContentProgressUpdater awards these at 1, 4 and 8 entries in the content list.
     */
    public static final String BADGE_SCHOLAR_BRONZE = "scholar_bronze";
    public static final String BADGE_SCHOLAR_SILVER = "scholar_silver";
    public static final String BADGE_SCHOLAR_GOLD = "scholar_gold";

    /**
     * Not tiered; ProgressAggregator lists both among its available badges, so getEarnedBadges
     * keeps them once added.
     */
    public final static String GENERAL_OVER18 = "is_over_18";
    public final static String GENERAL_ISRUCONEST = "is_ruconest_patient";


    // Events
    public final static String GENERAL = "general_event";
    public final static String CONTENT = "page_view";
    public final static String PROFILE = "profile";
    public final static String VIDEO = "video";

    // Metrics
    public final static String ENTRIES = "entries";

    // Event types
    // video events
    public final static String VIDEO_SELF_INFUSION = "video_self_infusion";
    public final static String VIDEO_SELF_INFUSION_SPANISH = "video_self_infusion_spanish";

    // content scholar events
    public final static String PAGE_VIEW_WHAT_IS_HAE = "page_view_what_is_hae";
    public final static String PAGE_VIEW_WHAT_CAUSES_HAE = "page_view_what_causes_hae";
    public final static String PAGE_VIEW_WHAT_ARE_THE_SIGNS = "page_view_what_are_the_signs";
    public final static String PAGE_VIEW_WHAT_ARE_THE_TRIGGERS = "page_view_what_are_the_triggers";
    public final static String PAGE_VIEW_STRESS_AND_HAE = "page_view_stress_and_hae";
    public final static String PAGE_VIEW_TEENAGERS_AND_HAE = "page_view_teenagers_and_hae";
    public final static String PAGE_VIEW_FAMILIES_AND_HAE = "page_view_families_and_hae";
    public final static String PAGE_VIEW_TIPS_FOR_MANAGING_HAE = "page_view_tips_for_managing_hae";
}
