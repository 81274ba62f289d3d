/*
 * Declares the document operations: Observables for the user documents and for the diagnosis, lab
 * and doctor images, and Completables that write doctor info or an image, delete an image by
 * field, or start a sync.
 */
package com.zenrivex.ruconest.data;

import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.UserDocuments;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

public interface IDocumentsService {

    Observable<UserDocuments> getUserDocuments(boolean refreshNeeded);
    Observable<List<Photo>> getDiagnosis();
    Observable<List<Photo>> getLabValues();
    Observable<Photo> getDoctorImage();

    Completable setDoctorInfo(UserDocuments document);
    Completable setDiagnosisImage(Photo photo);
    Completable setLabImage(Photo photo);

    Completable setDoctorImage(Photo photo);

    Completable deleteImage(Photo photo, String field);

    Completable syncDocuments();

}
