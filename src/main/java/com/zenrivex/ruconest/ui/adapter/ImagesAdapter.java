/*
 * Feeds a RecyclerView a list of photos preceded by one add-image tile. Position 0 always uses the
 * add layout, and each later position n shows the photo at index n-1, decoded from its bytes. A
 * tap on either kind goes to the shared IClickListener with a flag saying whether a photo was
 * tapped, plus that photo or null for the add tile.
 */
package com.zenrivex.ruconest.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.ui.documents.IClickListener;

import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {
    /**
     * View type ids are returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder, so the two values must stay distinct.
     */
    private int ADD_BUTTON = 0;
    private int IMAGES = 1;

    /**
     * Both inflated layouts need a view with this id, because onBindViewHolder sets a click
     * listener on _image for every position, including the add tile.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView _image;
        public ViewHolder(View itemView) {
            super(itemView);
            _image = (ImageView) itemView.findViewById(R.id.doctorInformationImageView);
        }
    }


    Context context;
    List<Photo> images;
    private IClickListener mCallback;


    // Pass in the images array into the constructor
    public ImagesAdapter(Context context, List<Photo> images, IClickListener callback) {
        this.context = context;
        this.images = images;
        mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType == ADD_BUTTON) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_add_image, parent, false);
        }
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_image, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three photos, getItemCount is 4; position 0 is the add tile and positions
        // 1 to 3 map to photos 0 to 2.
        return position == 0 ? ADD_BUTTON : IMAGES;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The add tile keeps its layout image. Only photo rows decode bytes, with the position
        // shifted down by one to skip the tile.
        if(holder.getItemViewType() != ADD_BUTTON)
            holder._image.setImageBitmap(BitmapFactory.decodeByteArray(images.get(position-1).getData(), 0, images.get(position-1).getData().length));

        // The lambda captures this bind's position, so a click reports whatever photo sat at that
        // position when the row was bound.
        holder._image.setOnClickListener(v -> mCallback.onImageClicked(context, (position != 0), (position == 0 ? null : images.get(position-1))));
    }


    @Override
    public int getItemCount() {
        // A null list still yields one row, so the add tile is always shown.
        return images != null ? images.size() + 1 : 1;
    }
}
