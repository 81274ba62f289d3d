/*
 * One holder class serves both row types. The constructor looks up only the views of the given
 * type and leaves the others null. So bindTo must only be called for TYPE_ITEM rows and bindHeader
 * only for TYPE_HEADER rows, or a NullPointerException follows. Both bind methods render their
 * text as legacy HTML.
 */
package com.zenrivex.ruconest.ui.resources;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.shared.VideoPropertiesHolder;
import com.zenrivex.ruconest.widget.TextViewMain;

class VideoViewHolder extends RecyclerView.ViewHolder {
    private static String TAG = "VideoViewHolder";
    private final View _row;
    private final YouTubeThumbnailView _thumbnail;
    private final TextViewMain _textView;
    private final TextView _headerView;


    /**
     * type picks the views: video rows have a thumbnail and a label, while header rows have only
     * txtHeader.
     */
    VideoViewHolder(View itemView, int type) {
        super(itemView);
        if (type == VideoAdapter.TYPE_ITEM) {
            _thumbnail = itemView.findViewById(R.id.thumbnailView);
            _textView = itemView.findViewById(R.id.textView);
            _headerView = null;
        }
        else {
            _headerView = itemView.findViewById(R.id.txtHeader);
            _thumbnail = null;
            _textView = null;
        }

        _row = itemView;
    }

    void bindTo(VideoPropertiesHolder properties) {
        _textView.setText(Html.fromHtml(properties.labelText, Html.FROM_HTML_MODE_LEGACY));
        // The label and the thumbnail share one listener, so tapping either opens the same video.
        _textView.setOnClickListener(properties.getOnClickListener());
        // thumbnailId comes from the drawable lookup in getVideos, so the image is a local
        // drawable.
        _thumbnail.setImageDrawable(_row.getContext().getDrawable(properties.thumbnailId));
        _thumbnail.setOnClickListener(properties.getOnClickListener());
    }

    void bindHeader(VideoPropertiesHolder properties) {
        // Header rows show the section name, not the label text.
        _headerView.setText(Html.fromHtml(properties.section, Html.FROM_HTML_MODE_LEGACY));
    }
}
