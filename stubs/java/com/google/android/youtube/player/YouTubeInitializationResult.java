// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult from the YouTube
// Android Player API (not available here): the result values and getErrorDialog, which the app
// uses.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    UNKNOWN_ERROR,
    INTERNAL_ERROR,
    SERVICE_MISSING,
    NETWORK_ERROR,
    DEVELOPER_KEY_INVALID;

    /**
     * A dialog (not shown) telling the user that the YouTube player could not start. requestCode
     * is not used: no error here can be resolved by another activity.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube")
                .setMessage("The YouTube player could not be started (" + name() + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
