/*
 * Maps photos between the local Photo model and the APIPhoto wire form. Outgoing image bytes are
 * Base64-encoded without line breaks, and the reverse mapping carries only name, content type and
 * uid, leaving image data unset.
 */
package com.zenrivex.ruconest.remote;

import android.util.Base64;

import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.remote.model.APIPhoto;

public class APIPhotoConverter {

    public static APIPhoto toAPIPhoto(Photo photo) {

        APIPhoto output = new APIPhoto();
        output.name = photo.getName();
        output.content_type = photo.getContentType();
        // Null image data leaves body unset instead of being encoded.
        if (photo.getData() != null) {
            output.body = Base64.encodeToString(photo.getData(), Base64.NO_WRAP);
        }
        output.id = photo.getUid();
        return output;
    }

    public static Photo toPhoto(APIPhoto apiPhoto) {

        return new Photo.PhotoBuilder()
                .setName(apiPhoto.name)
                .setContentType(apiPhoto.content_type)
                .setUid(apiPhoto.id)
                .build();
    }
}
