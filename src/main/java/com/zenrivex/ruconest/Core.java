package com.zenrivex.ruconest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.bottlerocketstudios.vault.SharedPreferenceVault;
import com.zenrivex.ruconest.data.IServiceProvider;
import com.zenrivex.ruconest.data.ServiceProvider;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.remote.IAPIErrorCallback;

import java.util.Map;
import java.util.Objects;

/**
 * App-wide access point to the services. MainActivity calls setup, then
 * getServices().setAchievementService(context), before anything else uses the services.
 */
public class Core {
    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/ruconest";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final int REQUEST_CAMERA_PERMISSION = 1001;

    private static final Core INSTANCE = new Core();

    private volatile IServiceProvider _services;

    private Core() {
    }

    public static Core getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new set of services. Called on every MainActivity.onCreate.
     */
    public void setup(SharedPreferences prefs, AppDatabase db, SharedPreferenceVault vault, IAPIErrorCallback errorCallback) {
        _services = new ServiceProvider(prefs, db, vault, errorCallback);
    }

    public IServiceProvider getServices() {
        return _services;
    }

    /**
     * The page opens in the Facebook app when it is installed (and visible to this app), and in
     * the browser otherwise.
     */
    public static String getFacebookPageURL(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return "fb://facewebmodal/f?href=" + FACEBOOK_PAGE_URL;
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_PAGE_URL;
        }
    }

    /**
     * Returns the first key mapped to value, or null when there is none.
     */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (Objects.equals(entry.getValue(), value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Asks for the permissions the camera capture needs. The caller checks the result by
     * checking the permission again.
     */
    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CAMERA_PERMISSION);
    }
}
