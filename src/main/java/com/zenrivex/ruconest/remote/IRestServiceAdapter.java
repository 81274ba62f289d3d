/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface. Retrofit fills path and
 * query parameters, serializes bodies and returns each call as an RxJava Single. Every method
 * wraps its result in Response, so non-2xx statuses arrive as emitted values and callers must
 * check the status and body themselves; only transport failures reach onError. The endpoints cover
 * daily tracker entries and photos, the patient profile and its photo, record documents and
 * images, the doctor image, events, token login, registration, password flows, the push device id
 * and RPA.
 */
package com.zenrivex.ruconest.remote;

import com.zenrivex.ruconest.remote.model.APIDailyTrackerEntry;
import com.zenrivex.ruconest.remote.model.APIPostFcmDeviceIdRequest;
import com.zenrivex.ruconest.remote.model.APIUserEvent;
import com.zenrivex.ruconest.remote.model.ChangePasswordRequest;
import com.zenrivex.ruconest.remote.model.ChildLoginRequest;
import com.zenrivex.ruconest.remote.model.ForgotPasswordRequest;
import com.zenrivex.ruconest.remote.model.LoginRenewalRequest;
import com.zenrivex.ruconest.remote.model.LoginRequest;
import com.zenrivex.ruconest.remote.model.PostProfilePhoto;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentDiagnosisPatch;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentDoctorImagePut;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentDoctorPatch;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentLabsPatch;
import com.zenrivex.ruconest.remote.model.RemotePatientUser;
import com.zenrivex.ruconest.remote.model.RemotePatientUserWrapper;
import com.zenrivex.ruconest.remote.model.RemotePhoto;
import com.zenrivex.ruconest.remote.model.RemotePhotosMetadata;
import com.zenrivex.ruconest.remote.model.RemoteRegistrationRequest;
import com.zenrivex.ruconest.remote.model.RemoteResetPasswordRequest;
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
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponseStringBooleanHack;
import com.zenrivex.ruconest.remote.model.response.APIValidResponse;
import com.zenrivex.ruconest.remote.model.response.LoginResponse;
import com.zenrivex.ruconest.remote.model.response.RemotePatientDocumentPost;
import com.zenrivex.ruconest.remote.model.response.RemotePatientDocumentResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit generates the implementation at runtime, so these signatures are the whole contract:
 * changing a return type changes how the response body is decoded. No request is sent until the
 * returned Single is subscribed.
 */
public interface IRestServiceAdapter {

    // Daily Trackers
    @GET("/api/v2/allmydailytrackers")
    Single<Response<List<APIDailyTrackerEntry>>> getAllMyDailyTrackers();

    @GET("/api/v2/mydailytracker")
    Single<Response<APIDailyTrackerEntry>> getMyDailyTrackerEntry(@Query("uuid") String uuid);

    /**
     * This POST and the PUT below send the same entry type to the same path, and only the HTTP
     * verb differs between them.
     */
    @POST("/api/v2/mydailytracker")
    Single<Response<APISuccessIdMessageResponse>> postDailyTrackerEntry(@Body APIDailyTrackerEntry dailyTrackerEntry);

    @PUT("/api/v2/mydailytracker")
    Single<Response<APISuccessIdMessageResponse>> putDailyTrackerEntry(@Body APIDailyTrackerEntry dailyTrackerEntry);

    /**
     * Deletion uses the unversioned /api path with the id as a URL-encoded path segment, whereas
     * the v2 read above passes it as a query parameter.
     */
    @DELETE("/api/mydailytracker/{uid}")
    Single<Response<APISuccessMessageResponse>> deleteMyDailyTracker(@Path("uid") String uid);

    // Daily Tracker Photos
    @GET("/api/mydailytrackerphoto")
    Single<Response<APIDailyTrackerPhotoResponse>> getMyDailyTrackerPhoto(@Query("id") String id);

    @POST("/api/mydailytrackerphoto")
    Single<Response<APIPostDailyTrackerPhotoResponse>> postDailyTrackerPhoto(@Body APIPostDailyTrackerPhotoRequest dailyTrackerPhoto);

    @DELETE("/api/mydailytrackerphoto/{uid}")
    Single<Response<APISuccessMessageResponse>> deleteDailyTrackerPhoto(@Path("uid") String uid);

    // Daily Tracker Report
    @GET("api/mydailytrackerreport")
    Single<Response<APISuccessIdMessageResponse>> getMyDailyTrackerReport(@Query("range") String range);

    // Patient User
    @GET("/api/v5/patientuser")
    Single<Response<RemotePatientUserWrapper>> getPatientUser();

    /**
     * This PUT and the POST below share a path and a body type, and only the verb differs.
     */
    @PUT("/api/v5/patientuser")
    Single<Response<APISuccessMessageResponse>> putPatientUser(@Body RemotePatientUser patientUser);

    @POST("/api/v5/patientuser")
    Single<Response<APISuccessMessageResponse>> postPatientUser(@Body RemotePatientUser patientUser);

    // Patient User Photo
    @GET("/api/patientprofilepicture")
    Single<Response<APIPatientUserPhotoResponse>> getPatientUserPhoto(@Query("id") String id);

    /**
     * Uploads go to patientuserphoto, which is a different path from the patientprofilepicture
     * read above.
     */
    @POST("/api/patientuserphoto")
    Single<Response<APISuccessIdResponse>> postPatientUserPhoto(@Body PostProfilePhoto profilePhoto);

    @DELETE("/api/patientuserphoto/{uid}")
    Single<Response<APISuccessMessageResponse>> deletePatientUserPhoto(@Path("uid") String uid);

    // Patient User Record
    @GET("/api/patientuserdocuments")
    Single<Response<RemotePatientDocumentResponse>> getPatientUserDocuments();

    /**
     * This call and the next two PATCH calls hit one path with no distinguishing parameter, so
     * only the serialized fields of each body type tell the server which part of the record
     * changes.
     */
    @PATCH("/api/patientuserdocuments")
    Single<Response<APISuccessMessageResponse>> patchPatientUserDocumentDiagnosis(@Body RemotePatientDocumentDiagnosisPatch remotePatientDocumentDiagnosisPatch);

    @PATCH("/api/patientuserdocuments")
    Single<Response<APISuccessMessageResponse>> patchPatientUserDocumentLabs(@Body RemotePatientDocumentLabsPatch remotePatientDocumentLabsPatch);

    @PATCH("/api/patientuserdocuments")
    Single<Response<APISuccessMessageResponse>> patchPatientUserDocumentDoctor(@Body RemotePatientDocumentDoctorPatch remotePatientDocumentDoctorPatch);

    // Patient User Record Images
    @GET("api/imagedata/{imageCollection}")
    Single<Response<List<RemotePhoto>>> getImagesCollection(@Path("imageCollection") String imageCollection, @Query("imageIds") String imageIds);

    /**
     * Paths without a leading slash, like this one, resolve relative to the base URL's path, while
     * paths starting with / replace that path. With a base URL at the host root, both forms reach
     * the same endpoint.
     */
    @GET("api/imagemetadata/{imageCollection}")
    Single<Response<List<RemotePhotosMetadata>>> getImagesMetadataCollection(@Path("imageCollection") String imageCollection);

    /**
     * The collection name is sent as a path segment and the document as the request body, so one
     * method serves every collection.
     */
    @POST("api/imagedata/{imageCollection}")
    Single<Response<APISuccessIdsMessageResponse>> postPatientUserDocument(
            @Path("imageCollection") String imageCollection,
            @Body RemotePatientDocumentPost remotePatientDocumentPost);

    /**
     * Both the collection and the uid are URL-encoded as path segments, so a slash inside the uid
     * is escaped instead of adding a path level.
     */
    @DELETE("api/imagedata/{imageCollection}/{uid}")
    Single<Response<APISuccessMessageResponse>> deletePatientUserDocument(
            @Path("imageCollection") String imageCollection,
            @Path("uid") String uid);

    // Doctor Information Image
    @GET("api/mydoctorinformationimage")
    Single<Response<APIMyDoctorInformationImageResponse>> getMyDoctorInformationImage();

    /**
     * Unlike the other success replies, this one is decoded into
     * APISuccessMessageResponseStringBooleanHack instead of APISuccessMessageResponse.
     */
    @PUT("/api/mydoctorinformationimage")
    Single<Response<APISuccessMessageResponseStringBooleanHack>> putPatientDoctorImage(@Body RemotePatientDocumentDoctorImagePut remotePatientDocumentDoctorImagePut);

    // Patient Events
    @GET("api/patientuserevents")
    Single<Response<List<APIUserEvent>>> getPatientUserEvents();

    /**
     * The whole list is sent as a single PUT body.
     */
    @PUT("/api/patientuserevents")
    Single<Response<APISuccessMessageResponse>> putPatientUserEvents(@Body List<APIUserEvent> apiPostUserEvent);

    // Main Login + Renewal
    @POST("/oauth/token")
    Single<Response<LoginResponse>> login(@Body LoginRequest loginRequest);

    /**
     * The login overloads share the token endpoint, and the compiler picks this one for a
     * LoginRenewalRequest argument. childLogin below posts to the same path, so the body type
     * alone decides what the server receives.
     */
    @POST("/oauth/token")
    Single<Response<LoginResponse>> login(@Body LoginRenewalRequest parentLoginRequest);

    // Child Login
    @POST("/oauth/token")
    Single<Response<LoginResponse>> childLogin(@Body ChildLoginRequest childLoginRequest);

    // Register
    @POST("/api/v3/register")
    Single<Response<APISuccessMessageResponse>> register(@Body RemoteRegistrationRequest remoteRegistrationRequest);

    // Check Activation Code
    @GET("/api/activationcode")
    Single<Response<APIValidResponse>> validateActivationCode(@Query("activation_code") String activationCode);

    // Change Password
    @POST("/api/changepassword")
    Single<Response<APISuccessMessageResponse>> changePassword(@Body ChangePasswordRequest changePasswordRequest);

    // Forgot Password
    @POST("/api/forgotpassword")
    Single<Response<APISuccessMessageResponse>> forgotPassword(@Body ForgotPasswordRequest forgotPasswordRequest);

    // Reset Password
    @POST("/api/resetpassword")
    Single<Response<APISuccessMessageResponse>> resetPassword(@Body RemoteResetPasswordRequest resetPasswordRequest);

    // FCM Device Id
    @POST("api/fcmdeviceid")
    Single<Response<APISuccessMessageResponse>> postFcmDeviceId(@Body APIPostFcmDeviceIdRequest apiPostFcmDeviceIdRequest);

    // RPA
    @GET("/api/rpa")
    Single<Response<RemoteRpa>> getRpa();

    /**
     * Takes no arguments, so the request carries no data supplied by the caller.
     */
    @POST("/api/sendrpacallrequest")
    Single<Response<APISuccessMessageResponse>> postRpaCallRequest();

}
