/*
 * Construction keeps the preferences, database and error callback, and builds only the local
 * storage service. setAchievementService then builds the rest in dependency order: the achievement
 * service, the REST client with the stored token, the sync provider factory, and the services that
 * use them. Each getter returns its field as is. Before setAchievementService has run, every
 * getter except localStorageService and database returns null, and a second call reassigns every
 * field it sets.
 */
package com.zenrivex.ruconest.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bottlerocketstudios.vault.SharedPreferenceVault;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.LoggedInUser;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.remote.IAPIErrorCallback;
import com.zenrivex.ruconest.remote.IRemoteApiClient;
import com.zenrivex.ruconest.remote.RemoteHttpApiClient;
import com.zenrivex.ruconest.sync.DocumentsSyncProvider;
import com.zenrivex.ruconest.sync.SyncProviderFactory;
import com.zenrivex.ruconest.sync.TrackerEntrySyncProvider;

/**
 * Creates and holds the app's services. The local storage service exists from construction on.
 * Everything else is built in setAchievementService(Context): the sync providers need the
 * achievement service, and the REST client reads its base URL, client id and secret from string
 * resources, so both wait for a Context. Callers must call setAchievementService before using any
 * other service.
 */
public class ServiceProvider implements IServiceProvider {

    /**
     * Kept only so setAchievementService can hand the same preferences to AchievementService.
     */
    private final SharedPreferences _prefs;
    private final AppDatabase _db;
    /**
     * Passed on to SyncProviderFactory, so failures in the sync providers reach this callback.
     */
    private final IAPIErrorCallback _errorCallback;
    /**
     * The only service ready right after construction; it is built on the same preferences and the
     * vault.
     */
    private final ILocalStorageService _localStorageService;

    private IAchievementService _achievementService;
    private IRemoteApiClient _webApiClient;
    private SyncProviderFactory _syncProviderFactory;
    private IAccountService _accountService;
    private IAuthService _authService;
    private IDocumentsService _documentService;
    private ITrackerService _trackerService;
    private ITrendService _trendService;

    public ServiceProvider(SharedPreferences prefs, AppDatabase db, SharedPreferenceVault vault, IAPIErrorCallback errorCallback) {
        _prefs = prefs;
        _db = db;
        _errorCallback = errorCallback;
        _localStorageService = new LocalStorageService(prefs, vault);
    }

    @Override
    public void setAchievementService(Context context) {
        // Built first because SyncProviderFactory below takes it, for the sync providers it
        // creates.
        _achievementService = new AchievementService(context, _prefs);

        // The stored session token, if any, authorizes the calls made before the next login.
        LoggedInUser user = _localStorageService.getLoggedInUser();
        // With no stored user the token argument is null, so the client starts without a session
        // token.
        _webApiClient = new RemoteHttpApiClient(
                context.getString(R.string.api_base_url),
                context.getString(R.string.api_client_id),
                context.getString(R.string.api_client_secret),
                user != null ? user.token() : null);

        // Needs both the client and the achievement service built above. It must precede the
        // account, documents and tracker services, which take the factory or providers it creates.
        _syncProviderFactory = new SyncProviderFactory(_webApiClient, _db, _achievementService, _errorCallback);
        _accountService = new AccountService(_db, _localStorageService, _syncProviderFactory, _webApiClient);
        _authService = new AuthService(_webApiClient, _localStorageService);
        _documentService = new DocumentsService(_db, _syncProviderFactory.create(DocumentsSyncProvider.class));
        // Obtained from TrackerService.getInstance rather than constructed, with a network
        // resource provider wrapping the tracker entry sync provider.
        _trackerService = TrackerService.getInstance(_db,
                new TrackerNetworkResourceProvider(_db, _syncProviderFactory.create(TrackerEntrySyncProvider.class)));
        // Built last because it is given the tracker service just assigned.
        _trendService = new TrendService(_trackerService);
    }

    @Override
    public IAccountService accountService() {
        return _accountService;
    }

    @Override
    public IAuthService authService() {
        return _authService;
    }

    @Override
    public ITrackerService trackerService() {
        return _trackerService;
    }

    @Override
    public ITrendService trendService() {
        return _trendService;
    }

    @Override
    public ILocalStorageService localStorageService() {
        return _localStorageService;
    }

    @Override
    public IDocumentsService documentService() {
        return _documentService;
    }

    @Override
    public IAchievementService achievementService() {
        return _achievementService;
    }

    @Override
    public IRemoteApiClient webApiClient() {
        return _webApiClient;
    }

    @Override
    public SyncProviderFactory syncProviderFactory() {
        return _syncProviderFactory;
    }

    @Override
    public AppDatabase database() {
        return _db;
    }
}
