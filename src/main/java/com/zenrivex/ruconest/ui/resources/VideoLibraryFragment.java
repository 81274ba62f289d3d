/*
 * Shows the video library: a JSON asset is parsed into named sections, then flattened into header
 * and video rows for a RecyclerView. Tapping a video opens the YouTube standalone player for a
 * result and remembers that video's achievement tag. When the player reports a successful start,
 * the tag is passed to VideoViewModel with the achievement service. The tag is kept in the saved
 * instance state, so it survives if the fragment is recreated while the player is open. If no
 * activity can handle the player intent, the video opens in the YouTube app or on the website
 * instead, and no achievement is recorded.
 */
package com.zenrivex.ruconest.ui.resources;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.ui.shared.VideoPropertiesHolder;
import com.zenrivex.ruconest.ui.shared.VideoViewModel;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class VideoLibraryFragment extends BaseFragment {

    /**
     * Request code that onActivityResult matches to recognise the player's result.
     */
    private static final int REQ_START_STANDALONE_PLAYER = 1;

    private VideoViewModel _videoViewModel;
    /**
     * Achievement tag of the video last opened in the standalone player. It is set in onClick and
     * cleared once it has been credited.
     */
    private String _lastAchievementTag;

    private static final String TAG = "VideoLibraryFragment";

    /**
     * Bundle key under which the achievement tag, not a video id, is saved.
     */
    private static final String STATE_LAST_ACHIEVEMENT_TAG = "last_video_id";

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView videos = view.findViewById(R.id.videos);
        VideoAdapter adapter = new VideoAdapter(getLayoutInflater());
        // getVideos runs synchronously here, so the whole list is built before the adapter is
        // attached.
        adapter.submitList(getVideos());
        videos.setLayoutManager(new LinearLayoutManager(getContext()));
        videos.setAdapter(adapter);

        // The ViewModel is scoped to this fragment, so it outlives configuration changes.
        _videoViewModel = new ViewModelProvider(this).get(VideoViewModel.class);

        // Restores the tag when the fragment is recreated while the player was showing, so the
        // result can still be credited.
        if (savedInstanceState != null) {
            _lastAchievementTag = savedInstanceState.getString(STATE_LAST_ACHIEVEMENT_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null tag is stored as null and comes back as null on restore.
        outState.putString(STATE_LAST_ACHIEVEMENT_TAG, _lastAchievementTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_library, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "OnResume()");

        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.video_library));
        ((ISlidingUpViewController)getActivity()).showSlider();
    }

    // Listen for result from youtube player with intent
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "#onActivityResult()");
        if (requestCode == REQ_START_STANDALONE_PLAYER) {
            Log.d(TAG, "Result from watching video id: " + _lastAchievementTag);
            if (data != null) {
                // The player's initialization result decides the outcome; resultCode is not
                // checked.
                YouTubeInitializationResult result = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                // A video is credited only if the player started successfully and a tag is known.
                // A video whose achievement is empty or null gets nothing.
                if (result.equals(YouTubeInitializationResult.SUCCESS) && !TextUtils.isEmpty(_lastAchievementTag)) {
                    _videoViewModel.videoWatched(_lastAchievementTag, Core.getInstance().getServices().achievementService());
                    // Clearing the tag keeps a second result for the same launch from crediting it
                    // again.
                    _lastAchievementTag = null; // clear it
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds one header row per section, followed by its videos. For example,
     * [{"name":"A","videos":[v1,v2]}] gives header A, item v1, item v2, so three rows. A section
     * with no videos still gets its header.
     */
    List<AdapterItem<VideoPropertiesHolder>> getVideos() {

        List<VideoList> videoLists;
        List<AdapterItem<VideoPropertiesHolder>> items = new ArrayList<>();

        try {
            InputStream is = requireContext().getAssets().open(getString(R.string.video_library_path));
            // available() is taken as the full size of the asset, and the whole file is read into
            // a single buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);

            // Moshi needs the parameterized List<VideoList> type to deserialize a generic list.
            ParameterizedType listMyData = Types.newParameterizedType(List.class, VideoList.class);
            JsonAdapter<List<VideoList>> adapter = new Moshi.Builder().build().adapter(listMyData);
            videoLists = adapter.fromJson(json);
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage() != null ? ex.getMessage() : "Unspecified error");
            videoLists = new ArrayList<>();
        }

        for (VideoList videoList : videoLists) {
            // A header holder carries only the section name; its id is empty and its thumbnail id
            // is 0.
            VideoPropertiesHolder header = new VideoPropertiesHolder("", null, null, videoList.name, 0);
            items.add(new AdapterItem<>(header, VideoAdapter.TYPE_HEADER));
            for (VideoItem v : videoList.videos) {
                // Looks up the thumbnail name as a drawable in this package. getIdentifier returns
                // 0 when there is no such drawable.
                int thumbnailDrawableId = this.requireContext().getResources().getIdentifier(v.thumbnail, "drawable", requireContext().getPackageName());
                VideoPropertiesHolder video = new VideoPropertiesHolder(v.videoID, v.achievement, v.title, "", thumbnailDrawableId);
                // Each video gets its own listener, bound to its own holder.
                video.setOnClickListener(new ThumbnailOnClickListener(video));
                items.add(new AdapterItem<>(video, VideoAdapter.TYPE_ITEM));
            }
        }

        return items;
    }

    /**
     * An inner class, so clicks can set the fragment's _lastAchievementTag and call its
     * startActivityForResult.
     */
    class ThumbnailOnClickListener implements View.OnClickListener {
        private final VideoPropertiesHolder _videoProperties;
        ThumbnailOnClickListener(VideoPropertiesHolder videoProperties) {
            _videoProperties = videoProperties;
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "Attempting to play " + _videoProperties.labelText);
            Log.d(TAG,"Video id: " + _videoProperties.id);
            // The player intent starts the video at 0 ms, with autoplay and lightbox mode switched
            // on.
            Intent i = YouTubeStandalonePlayer.createVideoIntent(requireActivity(), "YOUR_YOUTUBE_API_KEY", _videoProperties.id, 0, true, true);

            if (canResolveIntent(i)) {
                // The tag must be recorded before the launch, because onActivityResult reads it.
                _lastAchievementTag = _videoProperties.achievementTag;
                startActivityForResult(i, REQ_START_STANDALONE_PLAYER);
            }
            else {
                // If failed, open the youtube app, or fallback to youtube website
                Log.d(TAG, "falling back to opening youtube app or website.");
                // This fallback is started without a result, so the video is never credited.
                playVideo(_videoProperties.id);
            }
        }

        private boolean canResolveIntent(Intent intent){
            // The intent counts as playable when at least one activity matches it.
            List<ResolveInfo> resolveInfo = requireActivity().getPackageManager().queryIntentActivities(intent, 0);
            return !resolveInfo.isEmpty();
        }

        private void playVideo(String videoId) {
            Intent openYoutubeAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            Intent openYoutubeWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
            Intent finalizedIntent = openYoutubeAppIntent.resolveActivity(requireActivity().getPackageManager()) == null ? openYoutubeWebIntent : openYoutubeAppIntent;
            startActivity(finalizedIntent);
        }
    }
}
