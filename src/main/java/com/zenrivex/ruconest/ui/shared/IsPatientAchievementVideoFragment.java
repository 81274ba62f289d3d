package com.zenrivex.ruconest.ui.shared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zenrivex.ruconest.R;

/**
 * The welcome video inside the "RUCONEST patient" achievement dialog: a thumbnail that opens the
 * video in the standalone YouTube player (see YouTubeBaseFragment). No achievement is logged.
 */
public class IsPatientAchievementVideoFragment extends YouTubeBaseFragment {
    /**
     * The code names no welcome video; this is the RUCONEST self-infusion training video
     * (RuconestTrainingFragment) standing in until the real id is known.
     */
    private static final String WELCOME_VIDEO_ID = "B_qxbb5HiuM";

    public IsPatientAchievementVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ispatient_achievement_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is a field, so it is cleared first to keep one entry when the view is recreated.
        _videos.clear();
        _videos.add(new VideoPropertiesHolder(R.id.welcomeVideoThumbnail, WELCOME_VIDEO_ID, null, 0));
    }
}
