package com.zenrivex.ruconest;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Sets up the encrypted preference vault before any activity or worker runs, and gives
 * WorkManager its configuration on demand.
 */
public class RuconestApplication extends Application implements Configuration.Provider {
    private static final String TAG = "RuconestApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        // The vault's preshared secret is derived from this id, so it must never change between
        // installs or upgrades: the package name.
        if (!Vault.initializeVaults(this, getPackageName())) {
            Log.e(TAG, "#onCreate(): the vault could not be initialized.");
        }
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
