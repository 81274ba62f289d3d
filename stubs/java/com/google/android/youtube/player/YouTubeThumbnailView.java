// Stand-in for com.google.android.youtube.player.YouTubeThumbnailView from the YouTube Android
// Player API (not available here): an ImageView with initialize(...), which the app calls. It
// loads no thumbnails from the network; the view shows whatever image it is given.
package com.google.android.youtube.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Calls back at once: with a new loader for this view, or with DEVELOPER_KEY_INVALID when the
     * key is empty.
     */
    public void initialize(String developerKey, OnInitializedListener listener) {
        if (TextUtils.isEmpty(developerKey)) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        listener.onInitializationSuccess(this, new ThumbnailLoader());
    }

    private static final class ThumbnailLoader implements YouTubeThumbnailLoader {
        private boolean _released;
        private String _videoId;

        @Override
        public synchronized void setVideo(String videoId) {
            _videoId = videoId;
        }

        @Override
        public synchronized void release() {
            _released = true;
        }
    }
}
