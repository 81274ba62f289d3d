/*
 * Feeds a RecyclerView with a list of AdapterItem wrappers around VideoPropertiesHolder, mixing
 * header rows and video rows. Each item's getType chooses the row layout. TYPE_ITEM inflates the
 * video row, and any other value inflates the header with the Amatic font. The DiffUtil callback
 * decides which rows change when a new list is submitted.
 */
package com.zenrivex.ruconest.ui.resources;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.shared.VideoPropertiesHolder;

class VideoAdapter extends ListAdapter<AdapterItem<VideoPropertiesHolder>, VideoViewHolder> {

    private final LayoutInflater _inflater;

    private static final String TAG = "VideoAdapter";
    /**
     * Any type other than TYPE_ITEM is treated as a header both when inflating and when binding.
     */
    static final int TYPE_ITEM = 0;
    static final int TYPE_HEADER = 1;

    VideoAdapter(LayoutInflater inflater){
        super(new DiffUtil.ItemCallback<AdapterItem<VideoPropertiesHolder>>() {
            @Override
            public boolean areItemsTheSame(@NonNull AdapterItem<VideoPropertiesHolder> oldItem, @NonNull AdapterItem<VideoPropertiesHolder> newItem) {
                // Identity comparison means a newly built list of new wrapper objects counts every
                // row as removed and reinserted, even with equal values.
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(@NonNull AdapterItem<VideoPropertiesHolder> oldItem, @NonNull AdapterItem<VideoPropertiesHolder> newItem) {
                // Contents are compared only by thumbnail view id. DiffUtil calls this only for
                // pairs that areItemsTheSame accepted.
                return oldItem.getValue().thumbnailImageViewId == newItem.getValue().thumbnailImageViewId;
            }
        });
        this._inflater = inflater;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if(viewType == TYPE_ITEM){
            view = _inflater.inflate(R.layout.layout_video_row,parent,false);
        }else {
            view = _inflater.inflate(R.layout.layout_video_header,parent,false);
            // The font is loaded from assets each time a header holder is created, not once per
            // adapter.
            Typeface face = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/Amatic-Bold.ttf");
            ((TextView)view.findViewById(R.id.txtHeader)).setTypeface(face);
        }

        return new VideoViewHolder(view,viewType);
    }

    /**
     * The view type comes straight from the item, so header and row positions follow the submitted
     * list's order.
     */
    @Override public int getItemViewType(int i){ return getItem(i).getType(); }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder videoViewHolder, int i) {
        // Item rows are bound with the full holder values, while headers go through bindHeader.
        if(getItemViewType(i) == TYPE_ITEM){
            AdapterItem<VideoPropertiesHolder> item = getItem(i);
            Log.d(TAG,"Binding to " + item.getValue().labelText);
            Log.d(TAG,"Thumbnail " + item.getValue().thumbnailId);
            videoViewHolder.bindTo(getItem(i).getValue());
        } else
            videoViewHolder.bindHeader(getItem(i).getValue());
    }
}
