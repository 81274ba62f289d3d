// Stand-in for com.github.chrisbanes.photoview.PhotoView from the PhotoView library (not available
// here): a plain ImageView that fits its image in the view; the zoom gestures are not rebuilt. The
// app only calls ImageView methods on it.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
