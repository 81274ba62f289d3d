// Stand-in for com.esafirm.imagepicker.features.ImagePicker from the esafirm ImagePicker library
// (not available here): ImagePicker.cameraOnly().start(Fragment), the one call the app makes. It
// opens the device's camera app with MediaStore.ACTION_IMAGE_CAPTURE; the library's own picker
// screens are not provided.
package com.esafirm.imagepicker.features;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

public abstract class ImagePicker {

    private static final String TAG = "ImagePicker";

    /**
     * The request code the library uses for its results.
     */
    public static final int RC_IMAGE_PICKER = 553;

    public static CameraOnly cameraOnly() {
        return new CameraOnly();
    }

    public static class CameraOnly {

        CameraOnly() {
        }

        /**
         * Starts the camera for a result to the fragment with RC_IMAGE_PICKER. Without a camera
         * app nothing starts and the failure is logged.
         */
        public void start(Fragment fragment) {
            start(fragment, RC_IMAGE_PICKER);
        }

        public void start(Fragment fragment, int requestCode) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                fragment.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No camera app found", e);
            }
        }
    }
}
