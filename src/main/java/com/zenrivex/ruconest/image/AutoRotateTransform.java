/*
 * Glide bitmap transformation that applies a fixed EXIF orientation, given at construction, to
 * each decoded bitmap. The disk cache key mixes in that orientation.
 */
package com.zenrivex.ruconest.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class AutoRotateTransform extends BitmapTransformation {

    private static final String ID = "AutoRotateTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int _orientation;

    public AutoRotateTransform(int orientation) {
        _orientation = orientation;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Glide's helper rotates or flips according to the orientation value, using the pool for
        // the output bitmap.
        return TransformationUtils.rotateImageExif(pool, toTransform, _orientation);
    }

    /**
     * The disk cache key holds the class ID and _orientation.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Adds the orientation as four big-endian bytes, so transforms with different orientations
        // produce different cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(_orientation).array());
    }
}
