/*
 * Loads the user's profile and runs the achievement sync for the home screen, running both Rx
 * chains on background schedulers and publishing results on the main thread through LiveData. A
 * loaded profile picks the current quote from its registration date, logs up to two achievement
 * badges and is then published as a one-shot event; load failures become ServiceError events.
 * Every subscription goes into one CompositeDisposable that unSubscribe and onCleared clear.
 */
package com.zenrivex.ruconest.ui.home;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.data.IAccountService;
import com.zenrivex.ruconest.data.IAchievementService;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.data.model.quotes.Quote;
import com.zenrivex.ruconest.data.model.quotes.QuoteConfig;
import com.zenrivex.ruconest.livedata.EventData;
import com.zenrivex.ruconest.sync.AchievementSyncProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.threeten.bp.LocalDateTime;

public class HomeViewModel extends ViewModel
{
    private static final String TAG = "HomeViewModel";
    private final CompositeDisposable _disposables = new CompositeDisposable();
    private final MutableLiveData<Quote> _quoteData = new MutableLiveData<>();
    private final MutableLiveData<EventData<ServiceError>> _error = new MutableLiveData<>();
    private final MutableLiveData<EventData<Boolean>> _achievementComplete = new MutableLiveData<>();
    private final MutableLiveData<EventData<UserProfileWrapper>> _profileReceived = new MutableLiveData<>();
    private final IAccountService _accountService;
    private final IAchievementService _achievementService;

    /**
     * Package-private; HomeViewModelFactory builds it with services from Core.
     */
    HomeViewModel(IAccountService accountService, IAchievementService achievementService)
    {
        Log.d(TAG, "#HomeViewModel _():");
        _accountService = accountService;
        _achievementService = achievementService;
    }

    LiveData<Quote> quote()
    {
        return _quoteData;
    }

    LiveData<EventData<ServiceError>> error()
    {
        return _error;
    }

    LiveData<EventData<Boolean>> achievementSyncResult() { return _achievementComplete; }

    LiveData<EventData<UserProfileWrapper>> profileReceived() { return _profileReceived; }

    void onLoadProfile(boolean isForcedReload)
    {
        LocalDateTime now = LocalDateTime.now();
        // Picks the getProfile overload by flag: a forced reload passes a time three minutes
        // before now, otherwise the boolean true; HomeFragment calls this with false after the
        // achievement sync.
        Disposable disposable = (isForcedReload ? _accountService.getProfile(now.minusMinutes(3)) : _accountService.getProfile(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profileWrapper ->
                        {
                            Log.d(TAG, "#_(): Subscribe callback: " + (profileWrapper == null));
                            // A null wrapper ends the callback with no quote, no badge and no
                            // profile event.
                            if (profileWrapper == null)
                                return;

                            // The quote is only updated when a registration date is present, since
                            // QuoteConfig is built from that date.
                            if (profileWrapper.getCurrentProfile().getRegistrationDate() != null)
                            {
                                QuoteConfig quoteConfig =
                                        QuoteConfig.getInstance(profileWrapper.getCurrentProfile().getRegistrationDate());

                                Quote quote = quoteConfig.getCurrentQuote();
                                Log.d(TAG, "#_(): Quote: " + quote.imageName);
                                _quoteData.setValue(quote);
                            }

                            // The two badge checks are independent: an adult patient logs both
                            // events, and they are logged again on every successful load.
                            if (!profileWrapper.getCurrentProfile().isUnderEighteen())
                            {
                                Log.d(TAG, "#onLoadProfile(): Setting over18 achievement");
                                _achievementService.logEvent("achievement_badge", "is_over_18");
                            }

                            if (profileWrapper.getCurrentProfile().getIsRuconestPatient())
                            {
                                _achievementService.logEvent("achievement_badge", "is_ruconest_patient");
                            }

                            // postValue delivers on a later main-thread pass, so the quote set
                            // above reaches observers first.
                            _profileReceived.postValue(new EventData<>(profileWrapper));
                        }, e ->
                        {
                            // setValue is used directly because observeOn moved this callback to
                            // the main thread.
                            Log.e(TAG, "#_(): Caught: " + e.getMessage());
                            _error.setValue(new EventData<>(new ServiceError((Exception)e, e.getMessage())));
                        });

        _disposables.add(disposable);
    }

    void onLoadAchievement()
    {
        // The sync runs on Schedulers.single(), RxJava's one shared background thread, so it
        // queues behind other work on that scheduler.
        Disposable disposable = Core.getInstance().getServices().syncProviderFactory()
                .create(AchievementSyncProvider.class)
                .update()
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() ->
                {
                    Log.d(TAG, "AchievementSync complete.");
                    // Success and failure both publish an event, so the fragment's profile load
                    // follows either outcome.
                    _achievementComplete.setValue(new EventData<>(true));
                }, e ->
                {
                    Log.e(TAG, "AchievementSync", e);
                    _achievementComplete.setValue(new EventData<>(false));
                });

        _disposables.add(disposable);
    }

    void unSubscribe()
    {
        // clear disposes every current subscription so their callbacks no longer run, yet the
        // composite still accepts later loads, unlike dispose.
        _disposables.clear();
    }

    @Override
    protected void onCleared() {
        Log.d(TAG, "#onCleared()");
        // Runs when the owning fragment is finally gone, catching any subscription not already
        // cleared by HomeFragment.onDestroyView.
        unSubscribe();
        super.onCleared();
    }
}
