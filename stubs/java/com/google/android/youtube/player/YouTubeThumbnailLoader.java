// Stand-in for com.google.android.youtube.player.YouTubeThumbnailLoader from the YouTube Android
// Player API (not available here): setVideo(String) and release(), which the app calls.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    /**
     * Sets the video whose thumbnail the view shows.
     */
    void setVideo(String videoId);

    /**
     * Frees the loader. Calling it again does nothing.
     */
    void release();
}
