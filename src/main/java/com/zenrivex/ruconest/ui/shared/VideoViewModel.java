/*
 * Records a watched video by logging a "video" event with the given achievement tag through the
 * achievement service passed in, and keeps no state of its own.
 */
package com.zenrivex.ruconest.ui.shared;

import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.data.IAchievementService;

public class VideoViewModel extends ViewModel
{
    private static final String TAG = "VideoViewModel";

    public void videoWatched(String achievementTag, IAchievementService achievementService)
    {
        achievementService.logEvent("video", achievementTag);
    }
}
