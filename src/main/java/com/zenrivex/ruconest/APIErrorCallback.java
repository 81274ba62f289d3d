package com.zenrivex.ruconest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.zenrivex.ruconest.remote.IAPIErrorCallback;
import com.zenrivex.ruconest.remote.exceptions.HttpNotAuthorizedException;

import java.lang.ref.WeakReference;

/**
 * Receives the errors of the sync providers, usually on an io thread. A 401 (the session is no
 * longer accepted) logs the user out: at once when the activity is started, otherwise by setting
 * needsLogout, which MainActivity acts on when the app resumes. Other errors are only logged.
 */
public class APIErrorCallback implements IAPIErrorCallback {
    private static final String TAG = "APIErrorCallback";

    private final WeakReference<MainActivity> _activity;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    public APIErrorCallback(MainActivity activity) {
        _activity = new WeakReference<>(activity);
    }

    @Override
    public void onError(Throwable throwable) {
        if (!isNotAuthorized(throwable)) {
            Log.e(TAG, "#onError(): " + throwable.getMessage(), throwable);
            return;
        }

        Log.w(TAG, "#onError(): not authorized, logging out.");
        _mainHandler.post(() -> {
            MainActivity activity = _activity.get();
            if (activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                NotificationCenter.postNotification(activity, NotificationCenter.NotificationType.Logout, new Bundle());
            } else {
                Core.getInstance().getServices().localStorageService().setNeedsLogout(true);
            }
        });
    }

    private static boolean isNotAuthorized(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof HttpNotAuthorizedException) {
                return true;
            }
        }
        return false;
    }
}
