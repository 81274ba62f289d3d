/*
 * Declares the single access point for the app's services, its remote API client, its sync
 * provider factory and its database; only the achievement service also has a setter, and that
 * setter takes an Android Context.
 */
package com.zenrivex.ruconest.data;

import android.content.Context;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.remote.IRemoteApiClient;
import com.zenrivex.ruconest.sync.SyncProviderFactory;

public interface IServiceProvider {

    IAccountService accountService();
    IAuthService authService();
    ITrackerService trackerService();
    ITrendService trendService();
    ILocalStorageService localStorageService();
    IDocumentsService documentService();
    void setAchievementService(Context context);
    IAchievementService achievementService();

    IRemoteApiClient webApiClient();
    SyncProviderFactory syncProviderFactory();

    AppDatabase database();

}
