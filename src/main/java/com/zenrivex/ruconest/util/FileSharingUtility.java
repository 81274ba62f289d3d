package com.zenrivex.ruconest.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Shares document images as email attachments. The bytes are written to a file under the cache
 * folder "shared" (declared in res/xml/file_paths.xml) and handed out through the FileProvider
 * whose authority is "&lt;packageName&gt;.fileprovider".
 */
public class FileSharingUtility {
    private static final String TAG = "FileSharingUtility";
    private static final String SHARED_FOLDER = "shared";
    private static final String AUTHORITY_SUFFIX = ".fileprovider";

    private FileSharingUtility() {
    }

    /**
     * Writes the data to a cached file and returns an ACTION_SEND intent with the file as
     * attachment, readable by the receiving app. A null data array writes an empty file.
     * Returns null when the file cannot be written.
     */
    public static Intent createEmailAttachmentIntent(Context context, String fileName, byte[] data) {
        File file = getCachedFile(context, fileName);
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();

        try (FileOutputStream out = new FileOutputStream(file)) {
            if (data != null) {
                out.write(data);
            }
        } catch (IOException e) {
            Log.e(TAG, "#createEmailAttachmentIntent(): " + e.getMessage());
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return null;
        }

        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The type is guessed from the file name, e.g. "image/jpeg" for "doctor.jpeg".
        String type = URLConnection.guessContentTypeFromName(fileName);
        intent.setType(type != null ? type : "application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Deletes a file written by createEmailAttachmentIntent. Returns false when there is no such
     * file or the name is null.
     */
    public static boolean deleteCachedFile(Context context, String fileName) {
        if (context == null || fileName == null) {
            return false;
        }
        File file = getCachedFile(context, fileName);
        return file.exists() && file.delete();
    }

    private static File getCachedFile(Context context, String fileName) {
        return new File(new File(context.getCacheDir(), SHARED_FOLDER), fileName);
    }
}
