// Stand-in for com.google.android.youtube.player.YouTubeThumbnailLoader from the YouTube Android
// Player API (not available here): only release(), which the app calls.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    /**
     * Frees the loader. Calling it again does nothing.
     */
    void release();
}
