// Stand-in for com.google.android.youtube.player.YouTubeStandalonePlayer from the YouTube Android
// Player API (not available here): createVideoIntent and getReturnedInitializationResult, which the
// app calls.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

    public static final String ACTION_START = "com.google.android.youtube.api.StandalonePlayerActivity.START";

    public static final String EXTRA_DEVELOPER_KEY = "developer_key";
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_START_TIME_MILLIS = "start_time_millis";
    public static final String EXTRA_AUTOPLAY = "autoplay";
    public static final String EXTRA_LIGHTBOX_MODE = "lightbox_mode";
    public static final String EXTRA_APP_PACKAGE = "app_package";

    /**
     * The player's result intent names a YouTubeInitializationResult under this key.
     */
    public static final String EXTRA_INITIALIZATION_RESULT = "initialization_result";

    private YouTubeStandalonePlayer() {
    }

    /**
     * An intent for the standalone player activity, carrying the video and the options as extras.
     * Whether any activity handles it is up to the caller to check.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(ACTION_START)
                .putExtra(EXTRA_DEVELOPER_KEY, developerKey)
                .putExtra(EXTRA_VIDEO_ID, videoId)
                .putExtra(EXTRA_START_TIME_MILLIS, timeMillis)
                .putExtra(EXTRA_AUTOPLAY, autoplay)
                .putExtra(EXTRA_LIGHTBOX_MODE, lightboxMode)
                .putExtra(EXTRA_APP_PACKAGE, activity.getPackageName());
    }

    /**
     * The result the player put in its result intent: SUCCESS only when the intent says so;
     * UNKNOWN_ERROR when the extra is missing or names no known result.
     */
    public static YouTubeInitializationResult getReturnedInitializationResult(Intent resultIntent) {
        String name = resultIntent.getStringExtra(EXTRA_INITIALIZATION_RESULT);
        if (name == null) {
            return YouTubeInitializationResult.UNKNOWN_ERROR;
        }
        try {
            return YouTubeInitializationResult.valueOf(name);
        } catch (IllegalArgumentException e) {
            return YouTubeInitializationResult.UNKNOWN_ERROR;
        }
    }
}
