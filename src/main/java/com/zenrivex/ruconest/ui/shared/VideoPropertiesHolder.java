/*
 * Holds the description of one video: the YouTube id, the achievement tag to log, and either view
 * ids for an on-screen thumbnail and title or a label, section and thumbnail id. It can also carry
 * an optional click listener.
 */
package com.zenrivex.ruconest.ui.shared;

import android.view.View;

public class VideoPropertiesHolder
{
    public String id;
    public String achievementTag;
    public String labelText;
    public int thumbnailImageViewId;
    public int thumbnailId;
    public int videoTitleViewId;
    public String section;
    private View.OnClickListener _onClickListener;

    /**
     * Fills the view-id fields that YouTubeBaseFragment uses. labelText, section and thumbnailId
     * stay null or 0, and a txtVideoId of 0 means there is no title view.
     */
    public VideoPropertiesHolder(int thumbnailImageViewId, String id, String achievementTag, int txtVideoId)
    {
        this.id = id;
        this.achievementTag = achievementTag;
        this.thumbnailImageViewId = thumbnailImageViewId;
        this.videoTitleViewId = txtVideoId;
        _onClickListener = null;
    }

    /**
     * Leaves thumbnailImageViewId and videoTitleViewId at 0 and _onClickListener at null.
     */
    public VideoPropertiesHolder(String id, String achievementTag, String labelText, String section, int thumbnailId) {
        this.id = id;
        this.achievementTag = achievementTag;
        this.labelText = labelText;
        this.section = section;
        this.thumbnailId = thumbnailId;
    }

    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        _onClickListener = onClickListener;
    }

    public View.OnClickListener getOnClickListener()
    {
        return _onClickListener;
    }
}
