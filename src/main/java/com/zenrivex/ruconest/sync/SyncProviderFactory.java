/*
 * Builds sync providers on request, handing each one the shared API client and error callback. The
 * achievement provider gets the achievement service, and the other providers get the database.
 */
package com.zenrivex.ruconest.sync;

import com.zenrivex.ruconest.data.IAchievementService;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.remote.IAPIErrorCallback;
import com.zenrivex.ruconest.remote.IRemoteApiClient;

public class SyncProviderFactory {
    private final IRemoteApiClient _api;
    private final AppDatabase _db;
    private final IAchievementService _achievementService;
    private final IAPIErrorCallback _errorCallback;

    public SyncProviderFactory(IRemoteApiClient api,
                               AppDatabase db,
                               IAchievementService achievementService,
                               IAPIErrorCallback errorCallback){
        this._api = api;
        this._db = db;
        this._achievementService = achievementService;
        this._errorCallback = errorCallback;
    }

    /**
     * Tries each provider class in turn with isAssignableFrom, so the requested class must be the
     * provider class or one of its supertypes. Passing ISyncProvider.class matches the first check
     * and yields a ProfileSyncProvider. The casts are unchecked, and any unmatched class throws
     * IllegalArgumentException.
     */
    public <T extends ISyncProvider> T create(Class<T> modelClass){
        if(modelClass.isAssignableFrom(ProfileSyncProvider.class)){
            return (T) new ProfileSyncProvider(_api, _db, _errorCallback);
        }
        if(modelClass.isAssignableFrom(RpaSyncProvider.class)){
            return (T) new RpaSyncProvider(_api, _db, _errorCallback);
        }
        if(modelClass.isAssignableFrom(DocumentsSyncProvider.class)){
            return (T) new DocumentsSyncProvider(_api, _db, _errorCallback);
        }
        if(modelClass.isAssignableFrom(TrackerEntrySyncProvider.class)){
            return (T) new TrackerEntrySyncProvider(_api, _db, _errorCallback);
        }
        if(modelClass.isAssignableFrom(AchievementSyncProvider.class)){
            return (T) new AchievementSyncProvider(_api, _achievementService, _errorCallback);
        }
        throw new IllegalArgumentException("Unknown SyncProvider: " + modelClass.getName());
    }
}
