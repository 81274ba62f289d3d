/*
 * The field _lastAchievementTag links a thumbnail tap to the later player result. It is set just
 * before the player activity starts, read and cleared in onActivityResult, and saved in the
 * instance state so it survives recreation of the fragment. Thumbnail loaders are collected as
 * their asynchronous initialisation succeeds and are released in onStop. Because of that, each
 * onStart initialises every thumbnail again.
 */
package com.zenrivex.ruconest.ui.shared;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses fill _videos before onStart. Each thumbnail view then loads its YouTube preview,
 * and a tap opens the standalone player. A successful player start logs the achievement.
 */
public class YouTubeBaseFragment extends BaseFragment
{
    /**
     * The request code onActivityResult checks to recognise a return from the standalone player.
     */
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    /**
     * Passed to the error dialog built when thumbnail initialisation fails.
     */
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    protected static final String TAG = "YouTubeBaseFragment";
    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Each entry must have a thumbnailImageViewId that exists in this fragment's view, or the
     * lookup in createThumbnail finds no view.
     */
    protected final List<VideoPropertiesHolder> _videos = new ArrayList<>();
    /**
     * Filled from initialisation callbacks, so its size grows only as loaders succeed; onStop
     * empties it.
     */
    private final List<YouTubeThumbnailLoader> _loaders = new ArrayList<>();
    private String _lastAchievementTag;
    private VideoViewModel _videoViewModel;

    /**
     * The saved value is the achievement tag, despite the key's wording.
     */
    private static final String STATE_LAST_ACHIEVEMENT_TAG = "last_video_id";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // ViewModelProvider(this) scopes the view model to this fragment.
        _videoViewModel = new ViewModelProvider(this).get(VideoViewModel.class);

        if (savedInstanceState != null)
        {
            _lastAchievementTag = savedInstanceState.getString(STATE_LAST_ACHIEVEMENT_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_LAST_ACHIEVEMENT_TAG, _lastAchievementTag);
    }

    @Override
    public void onStart()
    {
        Log.d(TAG, "#onStart()");
        super.onStart();

        // Retrieve thumbnail for all videos
        _videos.forEach((holder) -> createThumbnail(requireView(), holder));
    }

    @Override
    public void onStop()
    {
        Log.d(TAG, "#onStop()");
        super.onStop();

        // Releasing each loader frees it. Clearing the list afterwards stops the next onStart from
        // releasing the same loaders again.
        for (YouTubeThumbnailLoader loader : _loaders)
            loader.release();
        _loaders.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        Log.d(TAG, "#onActivityResult()");

        // resultCode is not consulted; only the initialisation result carried in data decides.
        if (requestCode == REQ_START_STANDALONE_PLAYER && data != null)
        {
            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            // Logs only when the player reported SUCCESS and a tag is pending. A tap that took the
            // fallback path never sets the tag, so it logs nothing.
            if (errorReason.equals(YouTubeInitializationResult.SUCCESS) && !TextUtils.isEmpty(_lastAchievementTag))
            {
                // Log event as video watched
                _videoViewModel.videoWatched(_lastAchievementTag, Core.getInstance().getServices().achievementService());
                // Clearing the tag means one player launch logs at most once, even if another
                // result arrives later.
                _lastAchievementTag = null;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createThumbnail(@NonNull View view, VideoPropertiesHolder videoDescriptor)
    {
        Log.d(TAG, "#createThumbnail(" + videoDescriptor.id + ")");
        YouTubeThumbnailView youTubeThumbnailView = view.findViewById(videoDescriptor.thumbnailImageViewId);
        // initialize returns at once, and one of the two callbacks runs later. The click listeners
        // below are therefore attached before any thumbnail has loaded.
        youTubeThumbnailView.initialize(YOUTUBE_API_KEY, new YouTubeThumbnailView.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                Log.d(TAG, "#initSuccess for " + videoDescriptor.id);
                _loaders.add(youTubeThumbnailLoader);
                youTubeThumbnailLoader.setVideo(videoDescriptor.id);
            }

            @Override
            public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                Log.e(TAG, "Could not initialize YouTube");
                youTubeInitializationResult.getErrorDialog(requireActivity(), REQ_RESOLVE_SERVICE_MISSING);
            }
        });

        // The same listener serves the thumbnail and, when present, the title view.
        View.OnClickListener onClickListener = v -> {
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(requireActivity(),
                    YOUTUBE_API_KEY,
                    videoDescriptor.id,
                    0, // start at 0
                    true, // autoplay
                    true); // lightbox mode
            // The standalone player needs an activity that can handle its intent; the fallback
            // path leaves _lastAchievementTag unset, so no achievement is logged.
            if (canResolveIntent(intent)) {
                // Set before the activity starts so onActivityResult can read it when the player
                // returns.
                _lastAchievementTag = videoDescriptor.achievementTag;
                // We can resolve the intent, so we can display the video fullscreen
                startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
            } else {
                Log.d(TAG, "falling back to opening youtube app or website.");
                playVideo(videoDescriptor.id);
            }
        };

        view.findViewById(videoDescriptor.thumbnailImageViewId).setOnClickListener(onClickListener);

        // 0 means the holder has no title view, as with holders built by the label/section
        // constructor.
        if (videoDescriptor.videoTitleViewId != 0)
        {
            view.findViewById(videoDescriptor.videoTitleViewId).setOnClickListener(onClickListener);
        }
    }

    private void playVideo(String id)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        if (intent.resolveActivity(requireActivity().getPackageManager()) == null) {
            // No YouTube app available, open the video in a browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id));
        }
        startActivity(intent);
    }

    private boolean canResolveIntent(Intent intent) {
        // Flags 0 ask for every matching activity. A non-empty list means at least one activity
        // can show the player intent.
        return !requireActivity().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
