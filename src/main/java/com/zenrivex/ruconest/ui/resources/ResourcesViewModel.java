/*
 * Holds the state behind the resources screens: clicks become one-shot events on LiveData, and
 * account data is loaded through IAccountService with RxJava. linkClick turns a LinkTarget into a
 * URL string, navigateTo wraps a NavigationTarget, and fragments observe linkState and
 * navigationState and consume each event once. loadProfile and loadQuotes both fetch the profile
 * on an IO thread, deliver the result on the main thread, and keep their subscriptions in a
 * CompositeDisposable that is cleared when the view model is discarded.
 */
package com.zenrivex.ruconest.ui.resources;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.data.IAccountService;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.data.model.quotes.Quote;
import com.zenrivex.ruconest.data.model.quotes.QuoteConfig;
import com.zenrivex.ruconest.livedata.EventData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;


public class ResourcesViewModel extends ViewModel
{
    private static final String TAG="ResourcesViewModel";

    /**
     * Package-private, so only code in this package, such as the fragments' click handlers, can
     * name these targets.
     */
    enum LinkTarget
    {
        PATIENT_CONNECTIONS_PROGRAM,
        RUCONEST_SOLUTIONS,
        HAEA,
        RUCONEST_EDUCATION,
        ORGANIZATION_FOR_RARE_DISORDERS,
        YOUTUBE_CHANNEL,
        FACEBOOK,
        INSTAGRAM
    }

    enum NavigationTarget
    {
        MY_RPA,
        PHONE_4HAE
    }

    // region Data Members

    private final CompositeDisposable _disposables=new CompositeDisposable();

    private final IAccountService _accountService;

    /**
     * Holds the last requested URL wrapped in EventData, so an observer that attaches again can
     * tell whether that URL was already shown.
     */
    private final MutableLiveData<EventData<String>> _linkTargets=new MutableLiveData<>();
    private final MutableLiveData<EventData<NavigationTarget>> _navigationTargets=new MutableLiveData<>();
    /**
     * Stored as a plain array with no event wrapper, so every observer sees the latest quotes each
     * time it attaches.
     */
    private final MutableLiveData<Quote[]> _quoteData=new MutableLiveData<>();
    private final MutableLiveData<EventData<UserProfile>> _userProfileData=new MutableLiveData<>();

    // endregion

    // region Lifecycle Methods

    ResourcesViewModel(IAccountService accountService)
    {
        _accountService=accountService;
    }

    // endregion

    // region Methods

    void navigateTo(NavigationTarget target)
    {
        // setValue must run on the main thread; the click handlers that call this method already
        // run there.
        _navigationTargets.setValue(new EventData<>(target));
    }

    /**
     * Maps each LinkTarget to a fixed URL; for example, HAEA yields the string that
     * ProgramsAndEventsFragment compares against to pick its longer disclaimer.
     */
    void linkClick(LinkTarget target)
    {
        EventData<String> data;
        switch(target)
        {
            case PATIENT_CONNECTIONS_PROGRAM:
                data=new EventData<>("https://RuconestPatientConnections.com/");
                break;
            case RUCONEST_SOLUTIONS:
                data=new EventData<>("https://www.ruconest.com/patient-support");
                break;
            case HAEA:
                data=new EventData<>("https://www.haea.org");
                break;
            case RUCONEST_EDUCATION:
                data=new EventData<>("https://haeprograms.com/");
                break;
            case ORGANIZATION_FOR_RARE_DISORDERS:
                data=new EventData<>("https://rarediseases.org/rare-diseases/hereditary-angioedema");
                break;
            case YOUTUBE_CHANNEL:
                data=new EventData<>("https://www.youtube.com/channel/UCdpUq7zTvyCdc329Wh4UodQ");
                break;
            case FACEBOOK:
                data=new EventData<>("https://www.facebook.com/Ruconest");
                break;
            case INSTAGRAM:
                data=new EventData<>("https://www.instagram.com/ruconest/?hl=en");
                break;

            // Every current constant has its own case, so this branch is reached by none of them;
            // if it were reached, it would post an event with null content.
            default:
                data=new EventData<>(null);
        }

        // Replaces any earlier link event that was not yet consumed, so only the latest one is
        // kept.
        _linkTargets.setValue(data);
    }

    void loadQuotes()
    {
        Disposable disposable=_accountService.getProfile(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp->
                    {
                        // The quote set is chosen from the current profile's registration date
                        // through QuoteConfig.getInstance.
                        QuoteConfig cfg=QuoteConfig.getInstance(resp.getCurrentProfile().getRegistrationDate());

                        Log.d(TAG,"Profile loaded");
                        Log.d(TAG,"Registration Date: "+resp.getCurrentProfile().getRegistrationDate().toString());
                        Log.d(TAG,"Quote count: "+cfg.getQuotes().length);

                        _quoteData.setValue(cfg.getQuotes());
                    },
                    e->
                    {
                        // On failure only a log entry is written, and _quoteData keeps its
                        // previous value.
                        Log.e(TAG,"Quote load failed",e);
                    });

        // Kept so that onCleared can cancel a request still in flight.
        _disposables.add(disposable);
    }

    LiveData<Quote[]> quotes()
    {
        return _quoteData;
    }

    void loadProfile()
    {
        Disposable disposable=_accountService.getProfile(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp->
                {
                    // postValue queues the update for the main thread; because this callback
                    // already runs there, the value arrives on a later pass of the main loop.
                    _userProfileData.postValue(new EventData<>(resp.getCurrentProfile()));
                },
                e->
                {
                    Log.e(TAG,"Profile load failed",e);
                });

        _disposables.add(disposable);
    }

    LiveData<EventData<UserProfile>> userProfile()
    {
        return _userProfileData;
    }

    LiveData<EventData<NavigationTarget>> navigationState()
    {
        return _navigationTargets;
    }

    LiveData<EventData<String>> linkState()
    {
        return _linkTargets;
    }

    @Override
    protected void onCleared()
    {
        super.onCleared();
        // clear disposes every subscription the load methods added, so no callback updates
        // LiveData after the view model is gone, while the composite itself stays usable.
        _disposables.clear();
    }

    // endregion
}
