/*
 * Holds the user's documents as LiveData for the documents screens and applies edits to them
 * through an IDocumentsService. onGetDocuments loads the base UserDocuments once, then starts
 * separate loads for diagnosis letters, lab values and the doctor image, and merges each one into
 * whatever value _documents holds when it arrives. Most edit methods change the held UserDocuments
 * in place, post it at once, and only then send the change to the service. Failures go to the
 * error stream, and many of them also replace the documents with an empty UserDocuments. All
 * subscriptions share one CompositeDisposable, which is cleared together with the ViewModel.
 */
package com.zenrivex.ruconest.ui.documents;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.data.IDocumentsService;
import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.data.model.UserDocuments;
import com.zenrivex.ruconest.livedata.EventData;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

public class DocumentsViewModel extends ViewModel {

    private static final String TAG = "DocumentsViewModel";

    /**
     * The edit and merge handlers change this one UserDocuments object in place and then post it
     * again, so observers always receive the same instance after each change.
     */
    private final MutableLiveData<UserDocuments> _documents = new MutableLiveData<>();
    private final MutableLiveData<EventData<ServiceError>> _error = new MutableLiveData<>();
    /**
     * Every subscription started here is added to this container, so onCleared can stop all
     * pending work with a single call.
     */
    private final CompositeDisposable _disposables = new CompositeDisposable();

    private final IDocumentsService _documentService;

    /**
     * The constructor is package-private, so instances come from a factory in this package, such
     * as DocumentViewModelFactory.
     */
    DocumentsViewModel(IDocumentsService documentsService) {
        this._documentService = documentsService;
    }

    /**
     * The guard only sees a value after the first load's success or error handler has run. Calls
     * made while that load is still pending start another round of all four loads.
     */
    void onGetDocuments() {
        if(_documents.getValue() != null) {return;} //dont try to load again if we allready have documents
        Log.d(TAG, "#onGetDocuments()");
        // The work runs on the io scheduler and the results come back on the main thread, which
        // LiveData.setValue requires.
        Disposable subscription =
                _documentService.getUserDocuments(true)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(
                     doc -> {
                         Log.d(TAG, "#onGetDocuments() success.");
                         Log.d(TAG, "contains doctor image: " + doc.doctor.getName());
                         _documents.setValue(doc);
                     }, err -> {
                         _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                         // Posting an empty UserDocuments on failure gives the later diagnosis,
                         // lab and doctor results a value to merge into. It also makes the guard
                         // at the top skip any further loads.
                         _documents.setValue(new UserDocuments());
                    }
                );
        _disposables.add(subscription);

        // The diagnosis, lab and doctor handlers merge their result only if a value is already
        // held. A result that arrives before getUserDocuments has finished is dropped.
        subscription =
                _documentService.getDiagnosis()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        diagnosis -> {
                            UserDocuments document = _documents.getValue();
                            if(document != null) {
                                // The list is replaced rather than appended to, so a repeated load
                                // does not add its entries twice.
                                document.diagnosis = new ArrayList<>();
                                document.diagnosis.addAll(diagnosis);
                                // Posting the same object again notifies observers of the in-place
                                // change.
                                _documents.setValue(document);
                            }
                        },
                        err -> _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())))
                );
        _disposables.add(subscription);

        subscription =
                _documentService.getLabValues()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        labValues -> {
                            UserDocuments document = _documents.getValue();
                            if(document != null) {
                                document.labValues = new ArrayList<>();
                                document.labValues.addAll(labValues);
                                _documents.setValue(document);
                            }
                        },
                        err -> _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())))
                );
        _disposables.add(subscription);

        subscription =
                _documentService.getDoctorImage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        doctor -> {
                            UserDocuments document = _documents.getValue();
                            if(document != null) {
                                document.doctor = doctor;
                                _documents.setValue(document);
                            }
                        },
                        err -> _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())))
                );
        _disposables.add(subscription);
    }

    public LiveData<UserDocuments> documents() {return _documents;}

    public LiveData<EventData<ServiceError>> error() { return _error; }

    /**
     * The contact text and the isDirty flag are set on the held document before the whole document
     * is sent. Both changes stay in place even if setDoctorInfo fails.
     */
    void onUpdateDoctorInformation(String infoText) {
        Log.d(TAG, "#onUpdateDoctorInformation()");

        UserDocuments document = _documents.getValue();

        // With no loaded documents there is nothing to edit, so only an error is posted, and the
        // documents stay null.
        if(document == null) {
            Log.e(TAG, "No document data!");
            _error.setValue(new EventData<>(new ServiceError(null,"No document data present!")));
            return;
        }

        document.doctorContact = infoText;
        document.isDirty = true;

        Disposable subscription =
                _documentService.setDoctorInfo(document)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            Log.d(TAG, "updateDoctorInfo success()");
                            // Re-posting the current document tells observers about the change
                            // only after the service accepted it. The edited document may have
                            // been replaced meanwhile by newer documents from the database.
                            _documents.setValue(_documents.getValue());
                        },
                        err -> _error.setValue(new EventData<>(new ServiceError((Exception) err, err.getMessage()))));
        // we dont want to notify user on success.
        _disposables.add(subscription);
    }

    /**
     * Compresses the bitmap off the main thread into a photo, inserts that photo at the front of
     * the diagnosis list, posts the list, and then uploads the photo. A null image does nothing
     * beyond the list seeding below.
     */
    void updateLetter(Bitmap image) {
        Log.d(TAG, "#updateLetter()");
        final UserDocuments doc = _documents.getValue();

        if(doc == null) {
            Log.e(TAG, "No document data!");
            _error.setValue(new EventData<>(new ServiceError(null,"No document data present!")));
            return;
        }

        // A missing list is seeded with one default-built Photo. After the first upload the list
        // therefore holds two entries: the new photo at index 0, followed by the default one.
        if (doc.diagnosis == null)
            doc.diagnosis = new ArrayList<>(Arrays.asList(new Photo.PhotoBuilder().build()));

        if(image != null) {
            Disposable subscription =
                Single.just(image)
                    .map(i -> {
                        // Runs on the computation scheduler and encodes JPEG at quality 80. The
                        // name is "Letter_" plus LocalDateTime's text form and a random UUID
                        // plus ".jpeg": the name identifies the image (uploads, viewer), and
                        // images picked together get the same millisecond. Name and updated come
                        // from two separate now() calls.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        return new Photo.PhotoBuilder()
                            .setContentType("image/jpeg")
                            .setData(baos.toByteArray())
                            .setName("Letter_" + LocalDateTime.now(ZoneId.systemDefault()) + "_" + UUID.randomUUID() +".jpeg")
                            .setUpdated(LocalDateTime.now(ZoneId.systemDefault())).build();
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(photo -> {
                        // Index 0 puts the newest letter first, before any earlier entries or the
                        // seeded default.
                        doc.diagnosis.add(0, photo);
                        _documents.setValue(doc);

                        // The upload starts only after the list already shows the photo. The
                        // captured photo object lets a failure remove exactly this entry.
                        Disposable subscription2 =
                                _documentService.setDiagnosisImage(photo)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        () -> {
                                            // we dont want to notify user on success.
                                        },
                                        err -> {
                                            // A failed upload removes the locally added photo
                                            // again. All other lists and fields stay as shown.
                                            _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                                            doc.diagnosis.remove(photo);
                                            _documents.setValue(doc);
                                        }
                                );
                        _disposables.add(subscription2);
                    }, err -> {
                        _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                        // If compression fails, the held documents are replaced by an empty
                        // UserDocuments, which drops all loaded lists.
                        _documents.setValue(new UserDocuments());
                    });
            _disposables.add(subscription);
        }
    }

    /**
     * Removes the photo from the diagnosis list at once, posts the list, and then asks the service
     * to delete it under the "DIAGNOSIS" category. The Single.just step only moves the removal to
     * a later turn on the main thread.
     */
    void deleteLetter(Photo photo) {
        Log.d(TAG, "#deleteLetter()");
        final UserDocuments doc = _documents.getValue();

        if(doc == null) {
            Log.e(TAG, "No document data, recreating.");
            _error.setValue(new EventData<>(new ServiceError(null,"No document data, recreating.")));
            _documents.setValue(new UserDocuments());
            return;
        }

        Disposable subscription =
                Single.just(photo)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    // List.remove uses Photo equality, so it removes the first equal entry. If
                    // nothing matches, the list is unchanged, but it is still posted and the
                    // delete request is still sent.
                    doc.diagnosis.remove(p);
                    _documents.setValue(doc);

                    Disposable subscription2 =
                            _documentService.deleteImage(p, "DIAGNOSIS")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    () -> {
                                        // we dont want to notify user on success.
                                    },
                                    err -> {
                                        _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                                        // A failed delete does not put the photo back. Instead,
                                        // the documents are replaced by an empty UserDocuments.
                                        _documents.setValue(new UserDocuments());
                                    }
                            );
                    _disposables.add(subscription2);

                }, err -> {
                    _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                    _documents.setValue(new UserDocuments());
                });
        _disposables.add(subscription);
    }

    /**
     * Follows the same flow as updateLetter, but for the labValues list. The name prefix is
     * "Labs_" and the upload goes through setLabImage.
     */
    void updateLabs (Bitmap image) {
        Log.d(TAG, "#updateLabs()");
        final UserDocuments doc = _documents.getValue();

        if(doc == null) {
            Log.e(TAG, "No document data, recreating.");
            _error.setValue(new EventData<>(new ServiceError(null,"No document data, recreating.")));
            _documents.setValue(new UserDocuments());
            return;
        }

        // This list is seeded the same way as the diagnosis list: one default Photo, which stays
        // behind the new photo once index 0 is filled.
        if (doc.labValues == null)
            doc.labValues = new ArrayList<>(Arrays.asList(new Photo.PhotoBuilder().build()));

        if(image != null) {
            Disposable subscription =
                    Single.just(image)
                    .map(i -> {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        return new Photo.PhotoBuilder()
                            .setContentType("image/jpeg")
                            .setData(baos.toByteArray())
                            .setName("Labs_" + LocalDateTime.now(ZoneId.systemDefault()) + "_" + UUID.randomUUID() +".jpeg")
                            .setUpdated(LocalDateTime.now(ZoneId.systemDefault())).build();
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(photo -> {
                        doc.labValues.add(0, photo);
                        _documents.setValue(doc);

                        Disposable subscription2 =
                                _documentService.setLabImage(photo)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        () -> {
                                            // we dont want to notify user on success.
                                        },
                                        err -> {
                                            _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                                            // Only the photo added above is taken out again. The
                                            // rest of the documents stay as they are.
                                            doc.labValues.remove(photo);
                                            _documents.setValue(doc);
                                        }
                                );
                        _disposables.add(subscription2);

                        Log.d(TAG, "Image Bytes:" + photo.getData());
                    }, err -> {
                        _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                        // A failed compression discards all held documents by posting an empty
                        // UserDocuments.
                        _documents.setValue(new UserDocuments());
                    });
            _disposables.add(subscription);
        }
    }

    /**
     * Mirrors deleteLetter for the labValues list, deleting through the service under the "LABS"
     * category.
     */
    void deleteLabs(Photo photo) {
        Log.d(TAG, "#deleteLabs()");
        final UserDocuments doc = _documents.getValue();

        if(doc == null) {
            Log.e(TAG, "No document data, recreating.");
            _error.setValue(new EventData<>(new ServiceError(null,"No document data, recreating.")));
            _documents.setValue(new UserDocuments());
            return;
        }

        Disposable subscription =
                Single.just(photo)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    doc.labValues.remove(p);
                    _documents.setValue(doc);

                    Disposable subscription2 =
                            _documentService.deleteImage(p, "LABS")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    () -> {
                                        // we dont want to notify user on success.
                                    },
                                    err -> {
                                        _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                                        _documents.setValue(new UserDocuments());
                                    }
                            );
                    _disposables.add(subscription2);

                }, err -> {
                    _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                    _documents.setValue(new UserDocuments());
                });
        _disposables.add(subscription);
    }


    /**
     * Replaces the single doctor photo rather than adding to a list. A null image clears the image
     * data but keeps a doctor entry, posts it and sends it at once. A bitmap is compressed off the
     * main thread into a photo named "Doctor.jpeg", which replaces the held doctor photo before
     * the upload. A compression error here only posts an error and keeps the documents.
     */
    void updateDoctorImage(Bitmap image) {
        final UserDocuments doc = _documents.getValue();

        if (doc== null) {
            Log.e(TAG, "No document data, recreating.");
            _error.setValue(new EventData<>(new ServiceError(null,"No document data, recreating.")));
            _documents.setValue(new UserDocuments());
            return; }

        // This ensures there is a doctor photo for the builder below to start from.
        if(doc.doctor == null)
            doc.doctor = new Photo.PhotoBuilder().build();

        if (image == null) {
            // Builds a new Photo from the current doctor photo, with data set to null and a fresh
            // updated time. doc.doctor then points to this new object.
            doc.doctor = new Photo.PhotoBuilder(doc.doctor)
                .setData(null)
                .setUpdated(LocalDateTime.now(ZoneId.systemDefault())).build();

            _documents.setValue(doc);

            Disposable subscription2 =
                    _documentService.setDoctorImage(doc.doctor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            () -> {
                                // we dont want to notify user on success.
                            },
                            err -> {
                                _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                                // A failed send replaces all held documents with an empty
                                // UserDocuments.
                                _documents.setValue(new UserDocuments());
                            }
                    );
            _disposables.add(subscription2);
        }
        else {
            Disposable subscription =
                    Single.just(image)
                        .map(i -> {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                            return new Photo.PhotoBuilder()
                                .setContentType("image/jpeg")
                                .setData(baos.toByteArray())
                                .setName("Doctor.jpeg")
                                .setUpdated(LocalDateTime.now(ZoneId.systemDefault())).build();
                        })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(photo -> {
                        doc.doctor = photo;
                        _documents.setValue(doc);

                        Disposable subscription2 =
                                _documentService.setDoctorImage(doc.doctor)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        () -> {
                                            // we dont want to notify user on success.
                                        },
                                        err -> {
                                            _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage())));
                                            _documents.setValue(new UserDocuments());
                                        }
                                );
                        _disposables.add(subscription2);

                        // getData is not null here, because the photo was just built from the
                        // compressed bytes.
                        Log.d(TAG, "Image Bytes:" + doc.doctor.getData().length);
                    }, err -> _error.setValue(new EventData<>(new ServiceError((Exception) err, "Message: " + err.getMessage()))));
            _disposables.add(subscription);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes every pending subscription, so no handler posts to the LiveData after the
        // ViewModel is gone.
        _disposables.clear();
    }
}
