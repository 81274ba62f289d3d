/*
 * Callback for a tapped image, given a context, whether an image exists, and the photo.
 */
package com.zenrivex.ruconest.ui.documents;

import android.content.Context;

import com.zenrivex.ruconest.data.model.Photo;

public interface IClickListener {

    void onImageClicked(Context context, boolean haveImage, Photo image);
}
