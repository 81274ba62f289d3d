/*
 * Reconciles the user's achievement progress between the local achievement service and the remote
 * API in both directions. update returns at once when progress is clean and all badges are earned;
 * otherwise it fetches the remote user events and feeds each one not yet held locally into the
 * achievement service. It then compares local videos, page views, earned badges and two flag
 * badges against that same remote list and pushes whatever the remote lacks. The shared
 * ProgressAggregator is marked clean once nothing needs pushing or the push succeeds, and is saved
 * only after a successful push.
 */
package com.zenrivex.ruconest.sync;

import android.util.Log;

import com.zenrivex.ruconest.data.IAchievementService;
import com.zenrivex.ruconest.data.model.achievements.ProgressAggregator;
import com.zenrivex.ruconest.remote.IAPIErrorCallback;
import com.zenrivex.ruconest.remote.IRemoteApiClient;
import com.zenrivex.ruconest.remote.model.APIUserEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates user achievement synchronized state between local and remote.
 *
 * Handled event types are achievement_badge, general_event, video and page_view.
 */
public class AchievementSyncProvider implements ISyncProvider {
    private static final String TAG = "AchievementSyncProvider";

    /**
     * The achievement service owns the ProgressAggregator that both sync directions read and that
     * is marked clean at the end.
     */
    private IAchievementService _achievementService;
    private IRemoteApiClient _api;
    private IAPIErrorCallback _errorCallback;


    public AchievementSyncProvider(IRemoteApiClient api, IAchievementService achievementService, IAPIErrorCallback errorCallback) {
        _api = api;
        _achievementService = achievementService;
        _errorCallback = errorCallback;
    }

    /**
     * A failed push reaches the subscriber as an error, while an unsuccessful fetch response
     * completes normally and leaves the dirty flag as it was.
     */
    @Override
    public Completable update() {

        // If we are already clean and have earned all badges, then no need to proceed.
        if(!_achievementService.getProgressAggregator().isDirty() && _achievementService.hasAllBadges()) {
            Log.d(TAG, "#update(): Already have earned all badges, no need for sync.");

            return Completable.complete();
        }

        // Captured once so the inbound filter, the outbound comparison and the final setClean and
        // saveProgress all act on the same instance.
        final ProgressAggregator progress = _achievementService.getProgressAggregator();

        /*
            Only make API call to fetch all user events if we actually have
            dirty data, or have not yet earned all badges.
         */
        return _api.getUserEvents()
                .flatMapCompletable(response -> {

                    // A non-successful response ends the sync as a success with nothing changed,
                    // so progress stays dirty and the next update runs the whole sync again.
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "#update() unsuccessful");
                        return Completable.complete();
                    }


                    // A null body becomes an empty list, which makes every local item count as
                    // missing on the remote and be pushed. Wrapping the list in Single.just makes
                    // the Observable replay the same events to each later subscriber, including
                    // every getMissingRemoteAchievements call below.
                    final Observable<APIUserEvent> resultObservable =
                            Single.just(response.body() != null ? response.body() : new ArrayList<APIUserEvent>())
                            .flattenAsObservable(apiUserEvents -> apiUserEvents);

                    // Only remote events not yet present locally reach addEvent; for example a
                    // video event whose id already appears in progress.getVideos() is dropped by
                    // the filter.
                    return resultObservable
                            .filter(event -> !haveAchievement(progress, event))
                            // Regardless of the event type, if we collect it and push to achievement service
                            // then we will rebuild the progress object through its state machine.
                            .flatMapCompletable(
                                event -> Completable.fromRunnable(() -> _achievementService.addEvent(event.event_type, event.event_id))
                            )
                            .doOnComplete(() -> Log.d(TAG, "local addEvent Complete"))
                            .andThen(new Completable() {
                                // Runs only after every inbound addEvent has completed because it
                                // is chained with andThen; it builds the outbound list
                                // synchronously and completes or fails the observer itself.
                                @Override
                                protected void subscribeActual(CompletableObserver observer) {

                                    List<APIUserEvent> putList = new ArrayList<>();
                                    final List<APIUserEvent> missingRemotePassiveContentSeen;
                                    final List<APIUserEvent> missingRemoteVideosWatched;
                                    final List<APIUserEvent> missingRemoteAchievementBadges;

                                    Log.d(TAG, "Checking for achievements to push.");

                                    // Each lookup blocks on the replayed remote list, which
                                    // returns at once because the events come from an in-memory
                                    // list.
                                    missingRemoteVideosWatched =
                                            getMissingRemoteAchievements(progress.getVideos(),
                                                    resultObservable, "video");

                                    missingRemotePassiveContentSeen =
                                            getMissingRemoteAchievements(progress.getContent(),
                                                    resultObservable, "page_view");

                                    // These two flags are kept among the earned badges but are
                                    // reported to the remote as general events.
                                    final List<String> earnedBadges = progress.getEarnedBadges();
                                    // removeIf returns whether the flag was present, so each
                                    // boolean records the flag while taking it out of the list so
                                    // it is not also compared as an achievement_badge.
                                    boolean isOver18 = earnedBadges.removeIf(s -> s.equals("is_over_18"));
                                    boolean isRuconestPatient = earnedBadges.removeIf(s -> s.equals("is_ruconest_patient"));

                                    missingRemoteAchievementBadges =
                                            getMissingRemoteAchievements(earnedBadges,
                                                    resultObservable, "achievement_badge");


                                    putList.addAll(missingRemoteVideosWatched);
                                    putList.addAll(missingRemotePassiveContentSeen);
                                    putList.addAll(missingRemoteAchievementBadges);

                                    List<String> generalEvents = new ArrayList<>();
                                    if (isRuconestPatient) {
                                        generalEvents.add("is_ruconest_patient");
                                    }
                                    if (isOver18) {
                                        generalEvents.add("is_over_18");
                                    }
                                    if (generalEvents.size() > 0) {
                                        // Flags are matched only against remote general_event
                                        // entries, so a flag the remote already holds under that
                                        // type is not pushed again.
                                        putList.addAll(getMissingRemoteAchievements(generalEvents,
                                                resultObservable, "general_event"));
                                    }

                                    // With nothing to push, progress is marked clean here without
                                    // the saveProgress call that the success path below makes.
                                    if (putList.isEmpty()) {
                                        Log.d(TAG, "No achievements found to push!");
                                        progress.setClean();

                                        observer.onComplete();
                                        return;
                                    }

                                    /*
                                     Push these and return to clean state.
                                    */
                                    _api.putUserEvents(putList)
                                            .subscribe(
                                            responseBodyResponse -> {
                                                // Clean state is set and saved only after the remote
                                                // accepts the events, so a failed push keeps
                                                // progress dirty and the next update does not take
                                                // the early return.
                                                Log.d(TAG, "put to remote complete");
                                                progress.setClean();
                                                _achievementService.saveProgress(progress);

                                                observer.onComplete();
                                            }
                                            ,
                                            e -> {
                                                Log.e(TAG, "put to remote", e);
                                                // The push error is forwarded to the update
                                                // subscriber, and setClean is not reached, so the
                                                // dirty flag is left as it was.
                                                observer.onError(e);
                                            }
                                    );

                                }
                            });
                });
    }

    /**
     * Finds all local achievements of the given type that are missing on the remote.
     * @return List of User events that need to get pushed to API.
     */
    private List<APIUserEvent> getMissingRemoteAchievements(List<String> localAchievements, Observable<APIUserEvent> apiUserEventObservable, String type) {
        // Returns one new APIUserEvent of the given type per local id that has no remote event
        // matching both type and id. Example: local [a, b], remote (video, a) and (page_view, b),
        // type video gives [(video, b)], since b exists remotely only under another type.
        Log.d(TAG, "#getMissingRemoteAchievements for: "+type);

        // Blocks the calling thread until the observable completes; the nested loops below then
        // cost local count times remote count comparisons.
        final List<APIUserEvent> remoteAchievements = apiUserEventObservable.toList().blockingGet();
        final List<APIUserEvent> missingRemoteAchievements = new ArrayList<>();


        for(String event : localAchievements) {
            Log.d(TAG, "Checking remote for: " + event);
            boolean found = false;

            for (APIUserEvent apiUserEvent : remoteAchievements) {
                Log.d(TAG, "#getMissingRemoteAchievements(): "+apiUserEvent.event_id);
                if(apiUserEvent.event_type.equals(type) && apiUserEvent.event_id.equals(event)) {
                    found=true;
                    break;
                }
            }

            if(!found) {
                Log.d(TAG, "DID NOT FIND: " + event);
                missingRemoteAchievements.add(new APIUserEvent(type, event));
            }
        }

        return missingRemoteAchievements;
    }

    /**
     * Checks to see if the user have already seen or achieved the key_fact already.
     * @return true if the event is already present locally, false otherwise.
     */
    private boolean haveAchievement(ProgressAggregator progress, APIUserEvent event) {

        // general_event and achievement_badge share the earned-badge list because the two flags
        // are kept there locally; any other event type returns false and therefore always passes
        // the update filter and reaches addEvent.
        switch (event.event_type) {
            case "general_event":
            case "achievement_badge":
                for(String archStr : progress.getEarnedBadges()) {
                    if (archStr.equals(event.event_id))
                        return true;
                }
                return false;
            case "video":
                for(String videosStr : progress.getVideos()) {
                    if (videosStr.equals(event.event_id))
                        return true;
                }
                return false;
            case "page_view":
                for(String contentStr : progress.getContent()) {
                    if (contentStr.equals(event.event_id))
                        return true;
                }
                return false;
            default:
                return false;
        }
    }

}
