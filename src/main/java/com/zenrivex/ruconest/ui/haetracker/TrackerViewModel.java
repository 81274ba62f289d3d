/*
 * Holds one tracker entry being edited and sends every change through the tracker service. Edits
 * from updateTrackerEntry and updatePhotos are saved as drafts, and the entry the service returns
 * replaces the value in the entry LiveData. The validity flags and severity are mapped from that
 * value, so they refresh after each successful draft save or load. save marks the entry final and
 * reports the outcome through saveResults, delete clears the entry and reports through the delete
 * event, and loadEntryWithId swaps in a stored entry. Every subscription goes into one
 * CompositeDisposable, which is cleared when the view model is cleared.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.data.IAccountService;
import com.zenrivex.ruconest.data.IAchievementService;
import com.zenrivex.ruconest.data.ITrackerService;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.livedata.EventData;
import com.zenrivex.ruconest.livedata.Resource;
import com.zenrivex.ruconest.livedata.Status;
import com.zenrivex.ruconest.util.DateTimeConverter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import kotlin.jvm.functions.Function1;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

class TrackerViewModel extends ViewModel {
    private static final String TAG = "TrackerViewModel";

    /**
     * Every Rx subscription below is added here so that onCleared can dispose of all of them; a
     * save still in flight at that point is dropped without a result.
     */
    private final CompositeDisposable _disposables = new CompositeDisposable();
    private final ITrackerService _trackerService;
    /**
     * Captured once at construction, so each UTC offset computed later uses this zone even if the
     * device zone changes while the view model lives.
     */
    private final ZoneId _timezone;

    /**
     * Current entry wrapped in a Resource; it begins as a draft, gets SUCCESS data after draft
     * saves and loads, ERROR with a blank entry after a failed load, and null data after a delete.
     */
    private final MutableLiveData<Resource<TrackerEntry>> _trackerEntry = new MutableLiveData<>();
    private final MutableLiveData<EventData<Resource<TrackerEntry>>> _saveResults = new MutableLiveData<>();
    @NonNull
    private final MutableLiveData<EventData<Boolean>> _deleteResults = new MutableLiveData<>();
    private final MutableLiveData<UserProfileWrapper> _profileData = new MutableLiveData<>();

    LiveData<Resource<TrackerEntry>> entry() { return _trackerEntry; }
    LiveData<EventData<Resource<TrackerEntry>>> saveResults() { return _saveResults; }

    TrackerViewModel(ITrackerService trackerService, IAccountService accountService) {
        Log.d(TAG, "Constructor");
        _trackerService = trackerService;

        _timezone = ZoneId.systemDefault();
        // Seeds the entry before any load so the mapped flags below have a draft to evaluate
        // rather than no value at all.
        _trackerEntry.setValue(new Resource<>(Status.SUCCESS, new TrackerEntry.Builder().setIsDraft(true).build(), null));

        // We load the current user profile so we can tell IF they are less than the legal age.
        _disposables.add(accountService.getProfile(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(_profileData::setValue,
                        error -> Log.e(TAG, "#getProfile() failed", error)));
    }

    /**
     * Both a null and an empty time string give false, as does a resource with no data, for
     * example after a delete.
     */
    final LiveData<Boolean> timeOfAttackValid = Transformations.map(_trackerEntry,
            (Function1<Resource<TrackerEntry>, Boolean>) x -> {
        if(x.data == null) return false;

        String timeOfAttack = x.data.getTimeOfAttack();
        return timeOfAttack != null && timeOfAttack.length() > 0;
    });

    final LiveData<Boolean> locationValid = Transformations.map(_trackerEntry,
            (Function1<Resource<TrackerEntry>, Boolean>) x ->
            x.data != null && x.data.getLocations() != null && x.data.getLocations().size() > 0
    );

    final LiveData<Boolean> earlySymptomsValid = Transformations.map(_trackerEntry,
            (Function1<Resource<TrackerEntry>, Boolean>) x ->
            x.data != null && x.data.getEarlySymptoms() != null && x.data.getEarlySymptoms().size() > 0
    );

    /**
     * Falls back to 0 when there is no entry data, so observers always get a number.
     */
    final LiveData<Integer> severity = Transformations.map(_trackerEntry,
            (Function1<Resource<TrackerEntry>, Integer>) x ->
            x.data != null ? x.data.getSeverity() : 0
    );

    /**
     * Valid when the user marked the attack as not treated, or when a positive delay is set; a
     * delay of 0 with treatment counts as invalid.
     */
    final LiveData<Boolean> timeToTreatValid = Transformations.map(_trackerEntry,
            (Function1<Resource<TrackerEntry>, Boolean>) x -> {
        return x.data != null && (x.data.isDidNotTreat() || (x.data.getMinutesBetweenAttackAndTreatment() > 0));
    });

    /**
     * Needs a non-empty name and a non-null, non-empty dose on the first medication; a missing
     * first medication, as set when not treated, gives false.
     */
    final LiveData<Boolean> firstMedicationValid = Transformations.map(_trackerEntry,
            (Function1<Resource<TrackerEntry>, Boolean>) x -> {
        Log.d(TAG, "#firstMedicationValid: ");
        return x.data != null
                && x.data.getFirstMedication() != null
                && x.data.getFirstMedication().name.length() > 0
                && x.data.getFirstMedication().dose != null
                && x.data.getFirstMedication().dose.length() > 0;
    });

    final LiveData<Boolean> otherMedicationsValid = Transformations.map(_trackerEntry,
            (Function1<Resource<TrackerEntry>, Boolean>) x -> {
        // A missing or empty map counts as invalid, so this flag is false whenever no other
        // medication is chosen.
        if(x.data == null || x.data.getOtherMedications() == null || x.data.getOtherMedications().size() <= 0) {
            return false;

        } else {
            for (Medication otherMedication : x.data.getOtherMedications().values()) {
                // A single medication with an empty or missing dose makes the whole set invalid.
                if (otherMedication.dose == null || otherMedication.dose.length() == 0)
                    return false;
            }
            // every one of the selected medications have doses filled out.
            return true;
        }
    });

    // If the current user is less than the legal age, claim false otherwise claim true.
    final LiveData<Boolean> over18 = Transformations.map(_profileData,
            (Function1<UserProfileWrapper, Boolean>) x ->
            !x.getCurrentProfile().isUnderEighteen());

    /**
     * Every edit is marked dirty and draft, has a UTC offset filled in if it lacks one, and has
     * medication fields cleared to match its flags before it is saved as a draft.
     */
    void updateTrackerEntry(TrackerEntry entry) {
        Log.d(TAG, "#updateTrackerEntry()");
        TrackerEntry.Builder builder = entry.newBuilder().setDirty(true).setIsDraft(true);

        // Only fill in the UTC offset when the entry doesn't have one yet.
        if(entry.getUtcOffset() == null || entry.getUtcOffset().isEmpty())
            builder.setUtcOffset(getUtcOffset(DateTimeConverter.toLocalDateTime(entry.getTimeOfAttack())));

        // With didNotTreat set, all medication data is dropped; for example, an entry with
        // haveOtherMedication true ends up with no first medication, the flag false and an empty
        // map.
        if (entry.isDidNotTreat()) {
            builder.setFirstMedication(null);
            builder.setHaveOtherMedication(false);
            builder.setOtherMedications(new HashMap<>());
        }
        // Reads the incoming entry rather than the builder, so clearing an already cleared map
        // here is harmless.
        if (!entry.isHaveOtherMedication())
            builder.setOtherMedications(new HashMap<>());

        saveDraftEntry(builder.build());
    }

    /**
     * Requires a current entry and throws otherwise; index must fall inside the entry's photo
     * array, or the array store throws.
     */
    void updatePhotos(TrackerEntry entry, @Nullable Bitmap bm, int index) {
        Log.d(TAG, "#updatePhotos(): index "+index);
        if (_trackerEntry.getValue() == null || _trackerEntry.getValue().data == null) {
            Log.e(TAG, "No TrackerEntry!");
            throw new UnsupportedOperationException("Can not update photos without current entry.");
        }

        Photo[] photos = entry.getPhotos();
        TrackerEntry.Builder builder = entry.newBuilder();

        if (bm != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 80; the byte array becomes the photo data.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            // The name is the 32 hex digits of a random UUID, with its dashes removed, followed by
            // ".jpeg".
            Photo photo = new Photo.PhotoBuilder()
                    .setName(UUID.randomUUID().toString().replaceAll("-", "") + ".jpeg")
                    .setContentType("image/jpeg")
                    .setData(byteArrayOutputStream.toByteArray())
                    .build();
            Log.d(TAG, "image byte count: "+photo.getData().length);
            // Writes into the array returned by getPhotos and then passes that same array to the
            // builder.
            photos[index] = photo;
        } else {
            // clear the photo at this index
            photos[index] = null;
        }
        builder.setPhotos(photos).setDirty(true).setIsDraft(true);


        saveDraftEntry(builder.build());
    }

    /**
     * The current entry changes only when the service returns the saved entry; on failure the
     * previous value stays and the error is only logged.
     */
    private void saveDraftEntry(TrackerEntry entry) {
        _disposables.add(
                _trackerService.saveTrackerEntry(entry)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(updatedEntry -> {
                            Log.d(TAG, "#saveDraftEntry() successful");
                            _trackerEntry.setValue(new Resource<>(Status.SUCCESS, updatedEntry, null));
                        }, error -> Log.e(TAG, "#saveDraftEntry() failed", error)));
    }

    /**
     * Does nothing when there is no current value; otherwise it starts two independent streams
     * whose completion order is not fixed.
     */
    void save(IAchievementService achievementService) {
        Log.d(TAG, "#save()");
        if(Objects.nonNull(_trackerEntry.getValue()) ){
            // Fetches the entry count and passes it to the achievement service; the result is
            // otherwise ignored.
            _disposables.add(_trackerService.getCount()
                    .doOnSuccess(achievementService::updateEntryCount)
                    .subscribeOn(Schedulers.io())
                    .subscribe(count -> {}, error -> Log.e(TAG, "#save() getCount failed", error)));

            // Clearing the draft flag is what turns this into a final save rather than another
            // draft.
            TrackerEntry entry = _trackerEntry.getValue().data.newBuilder().setIsDraft(false).build();

            _disposables.add(_trackerService.saveTrackerEntry(entry)
                    .subscribeOn(Schedulers.io())
                    .map(tracker -> tracker.newBuilder().setDirty(false).build())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        Log.d(TAG, "#save() successful!");
                        Resource<TrackerEntry> resource = new Resource<>(Status.SUCCESS, success, null);
                        EventData<Resource<TrackerEntry>> eventData = new EventData<>(resource);
                        _saveResults.setValue(eventData);
                    }, error -> {
                        String message = !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "Unspecified Error";
                        Log.e(TAG, message);
                        // The error result carries the entry that was sent, so observers still
                        // have the data the user entered.
                        Resource<TrackerEntry> resource = new Resource<>(Status.ERROR, entry, message);
                        EventData<Resource<TrackerEntry>> eventData = new EventData<>(resource);
                        _saveResults.setValue(eventData);
                    }));
        }
    }

    final LiveData<EventData<Boolean>> deleteObserve() {
        return _deleteResults;
    }

    /**
     * Does nothing when there is no current value.
     */
    void delete() {
        Log.d(TAG, "#delete()");
        Resource<TrackerEntry> resource = _trackerEntry.getValue();

        if (resource != null) {
            // The current entry is cleared and the event reports true once the service finishes
            // the delete; a failure reports false.
            _disposables.add(_trackerService.deleteTrackerEntry(resource.data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onDeleteComplete, error -> {
                        Log.e(TAG, "#delete() failed", error);
                        _deleteResults.setValue(new EventData<>(false));
                    }));
        }
    }

    /**
     * Setting null data makes every validity flag false and the severity 0.
     */
    private void onDeleteComplete() {
        _trackerEntry.setValue(new Resource<>(Status.SUCCESS, null, null));
        _deleteResults.setValue(new EventData<>(true));
    }

    /**
     * The callback may be null; it runs only on success, after the LiveData has been updated.
     */
    void loadEntryWithId(int entryId, IOnComplete callback) {
        Log.d(TAG, "#loadEntryWithId(" + entryId + ")");
        _disposables.add(_trackerService.getTrackerEntryById(entryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> {
                    Log.d(TAG, "#loadEntryWithId(" + entry.getId() + ") complete.");

                    // If this entry has no UTCOffset, lets add it.
                    if(entry.getUtcOffset() == null || entry.getUtcOffset().isEmpty())
                        entry = entry.newBuilder()
                                .setUtcOffset(
                                    getUtcOffset(
                                        DateTimeConverter.toLocalDateTime(entry.getTimeOfAttack()

                                    )))
                                .build();

                    Resource<TrackerEntry> resource = new Resource<>(Status.SUCCESS, entry, null);
                    _trackerEntry.setValue(resource);
                    if (callback != null)
                        callback.onComplete(entry);

                }, error -> {
                    String message = !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "Unspecified Error";
                    // A failed load replaces the current entry, including any unsaved draft, with
                    // a blank entry built from defaults.
                    Resource<TrackerEntry> resource = new Resource<>(Status.ERROR, new TrackerEntry.Builder().build(), message);
                    Log.e(TAG, message);
                    _trackerEntry.setValue(resource);
                }));
    }

    // This constructs a UTCOffset String based on the ZoneId from the correct DateTime of the attack.
    protected String getUtcOffset(LocalDateTime local) {
        // The offset depends on the attack time and not just the zone; in a zone with daylight
        // saving, a winter and a summer time give different ids such as "+01:00" and "+02:00", and
        // a zero offset gives "Z".
        ZonedDateTime zonedDateTime = local.atZone(_timezone);
        String offset = zonedDateTime.getOffset().getId();
        Log.d(TAG, "UTC offset is: " + offset);
        return offset;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes every pending subscription; clear, unlike dispose, still allows later
        // additions.
        _disposables.clear();
    }

    /**
     * Callback that loadEntryWithId hands the loaded entry to.
     */
    interface IOnComplete {
        void onComplete(TrackerEntry trackerEntry);
    }
}
