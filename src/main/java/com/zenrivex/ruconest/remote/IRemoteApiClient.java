/*
 * Declares the app's remote operations as RxJava Singles, each emitting a Retrofit Response so
 * callers can inspect the HTTP status as well as the parsed body, which Retrofit leaves null for
 * an unsuccessful status. Operations cover login, daily tracker entries and their photos, image
 * collections, the patient user and photo, patient documents, account and password flows, user
 * events and reports.
 */
package com.zenrivex.ruconest.remote;

import com.zenrivex.ruconest.remote.model.APIDailyTrackerEntry;
import com.zenrivex.ruconest.remote.model.APIUserEvent;
import com.zenrivex.ruconest.remote.model.ProfilePhoto;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentDiagnosisPatch;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentDoctorImagePut;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentDoctorPatch;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentLabsPatch;
import com.zenrivex.ruconest.remote.model.RemotePatientUser;
import com.zenrivex.ruconest.remote.model.RemotePatientUserWrapper;
import com.zenrivex.ruconest.remote.model.RemotePhoto;
import com.zenrivex.ruconest.remote.model.RemotePhotosMetadata;
import com.zenrivex.ruconest.remote.model.RemoteRegistrationRequest;
import com.zenrivex.ruconest.remote.model.RemoteRpa;
import com.zenrivex.ruconest.remote.model.response.APIDailyTrackerPhotoResponse;
import com.zenrivex.ruconest.remote.model.response.APIMyDoctorInformationImageResponse;
import com.zenrivex.ruconest.remote.model.response.APIPatientUserPhotoResponse;
import com.zenrivex.ruconest.remote.model.response.APIPostDailyTrackerPhotoRequest;
import com.zenrivex.ruconest.remote.model.response.APIPostDailyTrackerPhotoResponse;
import com.zenrivex.ruconest.remote.model.response.APISuccessIdMessageResponse;
import com.zenrivex.ruconest.remote.model.response.APISuccessIdResponse;
import com.zenrivex.ruconest.remote.model.response.APISuccessIdsMessageResponse;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.zenrivex.ruconest.remote.model.response.APIValidResponse;
import com.zenrivex.ruconest.remote.model.response.LoginResponse;
import com.zenrivex.ruconest.remote.model.response.RemotePatientDocumentPost;
import com.zenrivex.ruconest.remote.model.response.RemotePatientDocumentResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;

public interface IRemoteApiClient {

    /**
     * Three String parameters of the same type, so the compiler cannot check their order:
     * username, password, registrationId.
     */
    Single<Response<LoginResponse>> login(String username, String password, String registrationId);

    /**
     * Overload taking a single token instead of credentials; both overloads yield the same
     * LoginResponse type.
     */
    Single<Response<LoginResponse>> login(String token);

    /**
     * Child login takes the child's uuid and the parent's access token.
     */
    Single<Response<LoginResponse>> childLogin(String childUuid, String accessToken);

    Single<Response<List<APIDailyTrackerEntry>>> getAllMyDailyTrackers();

    Single<Response<APIDailyTrackerEntry>> getDailyTrackerEntry(String trackerEntryId);

    /**
     * Same argument and result types as postDailyTrackerEntry, so choosing between put and post is
     * up to the caller.
     */
    Single<Response<APISuccessIdMessageResponse>> putDailyTrackerEntry(APIDailyTrackerEntry entry);

    Single<Response<APISuccessIdMessageResponse>> postDailyTrackerEntry(APIDailyTrackerEntry entry);

    Single<Response<APISuccessMessageResponse>> deleteDailyTrackerEntry(String uuid);

    /**
     * Upload takes a dedicated request object, while get and delete address a photo by its id
     * string.
     */
    Single<Response<APIPostDailyTrackerPhotoResponse>> postDailyTrackerPhoto(APIPostDailyTrackerPhotoRequest request);

    Single<Response<APIDailyTrackerPhotoResponse>> getDailyTrackerPhoto(String trackerPhotoId);

    Single<Response<APISuccessMessageResponse>> deleteDailyTrackerPhoto(String trackerPhotoId);

    /**
     * This returns metadata only for a collection. The call below returns the full photos and
     * needs both the collection name and the ids to pull.
     */
    Single<Response<List<RemotePhotosMetadata>>> getImagesMetadataCollection(String collectionName);

    /**
     * Both arguments are Strings: the collection name first, then the ids to pull, passed as one
     * String rather than a list.
     */
    Single<Response<List<RemotePhoto>>> getImagesCollection(String remoteImagesMetadataCollection, String localImageIdsToPull);

    Single<Response<RemoteRpa>> getRpa();

    Single<Response<APISuccessMessageResponse>> postRpaCallRequest();

    /**
     * Reads the user through a wrapper type, while put and post send a bare RemotePatientUser.
     */
    Single<Response<RemotePatientUserWrapper>> getPatientUser();

    Single<Response<APISuccessMessageResponse>> putPatientUser(RemotePatientUser patientUser);

    Single<Response<APIPatientUserPhotoResponse>> getPatientUserPhoto(String uuid);

    /**
     * Returns an id response, unlike the other patient user writes, which return a message
     * response.
     */
    Single<Response<APISuccessIdResponse>> postPatientUserPhoto(ProfilePhoto photo);

    Single<Response<APISuccessMessageResponse>> postPatientUser(RemotePatientUser patientUser);

    Single<Response<APISuccessMessageResponse>> deletePatientUserPhoto(String uuid);

    Single<Response<RemotePatientDocumentResponse>> getPatientDocuments();

    /**
     * The collection is passed separately from the document body.
     */
    Single<Response<APISuccessIdsMessageResponse>> postPatientUserDocument(String typeOf, RemotePatientDocumentPost document);

    /**
     * Both arguments are plain strings, so swapping them still compiles. Keep the order
     * collection, then uid.
     */
    Single<Response<APISuccessMessageResponse>> deletePatientUserDocument(String typeOf, String uid);

    /**
     * Each document patch takes its own typed object, so doctor, labs and diagnosis updates cannot
     * be swapped without a compile error.
     */
    Single<Response<APISuccessMessageResponse>> patchPatientDocumentDoctor(RemotePatientDocumentDoctorPatch patch);

    Single<Response<APISuccessMessageResponse>> patchPatientDocumentLabs(RemotePatientDocumentLabsPatch patch);

    Single<Response<APISuccessMessageResponse>> patchPatientDocumentDiagnosis(RemotePatientDocumentDiagnosisPatch patch);

    /**
     * The doctor image is written here and read back through getMyDoctorInformationImage, which
     * takes no argument.
     */
    Single<Response<APISuccessMessageResponse>> putPatientDoctorImage(RemotePatientDocumentDoctorImagePut imagePut);

    Single<Response<APIMyDoctorInformationImageResponse>> getMyDoctorInformationImage();

    Single<Response<APISuccessMessageResponse>> postFcmDeviceId(String registrationId);

    Single<Response<APISuccessMessageResponse>> register(RemoteRegistrationRequest request);

    Single<Response<APISuccessMessageResponse>> forgotPassword(String email);

    /**
     * Returns a validity response rather than a success message, so callers check a different
     * result type here.
     */
    Single<Response<APIValidResponse>> validateActivationCode(String activationCode);

    /**
     * Reset needs the mailed confirmation code, the new password and the email together.
     */
    Single<Response<APISuccessMessageResponse>> resetPassword(String confirmationCode, String newPassword, String email);

    Single<Response<List<APIUserEvent>>> getUserEvents();

    /**
     * Sends the whole list in one call, using the same element type that getUserEvents returns.
     */
    Single<Response<APISuccessMessageResponse>> putUserEvents(List<APIUserEvent> events);

    /**
     * This takes a range code such as "30d", not a model object, and returns an id with a
     * message.
     */
    Single<Response<APISuccessIdMessageResponse>> getMyDailyTrackerReport(String range);

    /**
     * Two String parameters, old password first and new second; swapping them still compiles.
     */
    Single<Response<APISuccessMessageResponse>> changePassword(String oldPassword, String newPassword);
}
