/*
 * Wraps a Retrofit REST service for the patient app's remote API, returning each endpoint as an
 * RxJava Single of a Retrofit Response with logging hooks attached. All instances share one static
 * Retrofit client and one static bearer token. getClient builds the client lazily under the class
 * lock, using Moshi converters and an OkHttp stack whose first interceptor adds the token. The
 * three login methods drop the cached client and, when the server returns an access token, store
 * it and drop the client again, so the next call rebuilds with that token. Every other endpoint
 * method gets the current client, creates the service proxy and returns the call with log hooks.
 */
package com.zenrivex.ruconest.remote;

import android.text.TextUtils;
import android.util.Log;

import com.zenrivex.ruconest.data.model.jsonadapter.NullableLongAdapter;
import com.zenrivex.ruconest.data.model.jsonadapter.SerializeNulls;
import com.zenrivex.ruconest.remote.errorhandler.GetPatientUserErrorHandler;
import com.zenrivex.ruconest.remote.errorhandler.ResetPasswordErrorHandler;
import com.zenrivex.ruconest.remote.model.APIDailyTrackerEntry;
import com.zenrivex.ruconest.remote.model.APIPostFcmDeviceIdRequest;
import com.zenrivex.ruconest.remote.model.APIUserEvent;
import com.zenrivex.ruconest.remote.model.ChangePasswordRequest;
import com.zenrivex.ruconest.remote.model.ChildLoginRequest;
import com.zenrivex.ruconest.remote.model.ForgotPasswordRequest;
import com.zenrivex.ruconest.remote.model.LoginRenewalRequest;
import com.zenrivex.ruconest.remote.model.LoginRequest;
import com.zenrivex.ruconest.remote.model.PostProfilePhoto;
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
import com.squareup.moshi.Moshi;

import io.reactivex.Single;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class RemoteHttpApiClient implements IRemoteApiClient {
    /**
     * Sent in the body of every login request, together with API_SECRET; the other endpoints never
     * read these fields.
     */
    private final String CLIENT_ID;
    private final String API_SECRET;
    private final String BASE_URL;
    private static final String TAG = "WebApiClient";
    /**
     * Shared by all instances; null means the next getClient or getClientWithToken call builds a
     * new client. Volatile so a reset made on one thread is seen by others; the post-login writes
     * pair it with _token under the class lock.
     */
    private static volatile Retrofit _retrofit;
    /**
     * Bearer token captured by the OkHttp client only when the client is built; changing it alone
     * does not affect a _retrofit that already exists.
     */
    private static volatile String _token;


    /**
     * The static token set here only takes effect when the client is next built, either because
     * _retrofit is still null or because a login has reset it. A null or empty token makes the
     * interceptor send requests without an Authorization header.
     */
    public RemoteHttpApiClient(String baseUrl, String clientId, String clientSecret, String token) {
        CLIENT_ID = clientId;
        API_SECRET = clientSecret;
        BASE_URL = baseUrl;
        _token = token;
        //Token is not used if null for some endpoints but will be used for others
    }

    /**
     * Returns the shared Retrofit, building it on first use with the token current at that moment.
     * baseUrl is read only while building, so a later call with a different URL still gets the
     * client bound to the first URL. Synchronized on the class, the same lock the login callbacks
     * take, so a build never interleaves with a token swap.
     */
    private static synchronized Retrofit getClient(final String baseUrl) {
        if (_retrofit == null) {

            // User-added adapters are consulted before Moshi's built-in ones, so SerializeNulls
            // and NullableLongAdapter take precedence for the types they handle.
            Moshi moshi = new Moshi.Builder()
                    .add(SerializeNulls.JSON_ADAPTER_FACTORY)
                    .add(new NullableLongAdapter())
                    .build();

            // Reads the static _token inside the lock, so the client captures whatever the last
            // login stored.
            OkHttpClient client = getHttpClientWithToken(_token);

            // RxJava2CallAdapterFactory lets service methods return Single, and the Moshi
            // converter serializes request bodies and parses response bodies.
            _retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
        }
        return _retrofit;
    }

    /**
     * Same as getClient, but binds a new client to the given token instead of _token and does not
     * store that token. If a client already exists, the token argument is ignored, which is why
     * childLogin clears _retrofit before calling this.
     */
    private static synchronized Retrofit getClientWithToken(final String baseUrl, final String token) {
        if (_retrofit == null) {
            Moshi moshi = new Moshi.Builder()
                    .add(SerializeNulls.JSON_ADAPTER_FACTORY)
                    .add(new NullableLongAdapter())
                    .build();
            OkHttpClient client = getHttpClientWithToken(token);
            _retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
        }
        return _retrofit;
    }

    /**
     * Builds a fresh OkHttp client whose interceptors run in the order they are added: token
     * header, then BASIC logging, then HttpErrorInterceptor. Reads and writes each time out after
     * 30 seconds.
     */
    private static OkHttpClient getHttpClientWithToken(final String token) {

        // BASIC logs only the request and response lines, not headers, so the Authorization header
        // added earlier in the chain is not written to the log.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

                //This interceptor is only invoked if there is an actual network call
                .addInterceptor(chain -> {
                    // The token is captured when the client is built. A null or empty token sends
                    // the request unchanged, which lets pre-login endpoints use the same client.
                    if (TextUtils.isEmpty(token)) {
                        return chain.proceed(chain.request());
                    }
                    // addHeader appends rather than replaces, so a request that already carried an
                    // Authorization header would go out with two.
                    Request newRequest = chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer " + token)
                            .build();
                    return chain.proceed(newRequest);
                })

                .addInterceptor(logging)

                .addInterceptor(new HttpErrorInterceptor())

                .build();
    }

    @Override
    public Single<Response<APIValidResponse>> validateActivationCode(String activationCode) {
        // Uses the shared client, so the request carries whatever token the client was built with,
        // or none.
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Logs the parsed valid flag from the body on success and the message on error; the
        // Single's value and error pass through unchanged.
        return service.validateActivationCode(activationCode)
                .doOnSuccess(response -> Log.d(TAG, "#validateActivationCode().onSuccess()"
                        + response.body().valid
                ))
                .doOnError(e -> Log.e(TAG, "#validateActivationCode() caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> register(RemoteRegistrationRequest registrationRequest) {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.register(registrationRequest)
                .doOnSuccess(response -> Log.d(TAG, "#register().onSuccess()"))
                .doOnError(e -> Log.e(TAG, "#register() caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<LoginResponse>> login(String emailAddress, String password, String fcmDeviceId) {
        // Client id and secret travel in the body alongside the user's credentials and FCM device
        // id.
        final LoginRequest request = new LoginRequest(CLIENT_ID, API_SECRET, emailAddress, password, fcmDeviceId);
        final IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Only a response carrying access_token replaces the shared token and client; a response
        // without one leaves the old token and client in place.
        return service.login(request)
                .doOnSuccess(response -> {
                    if (
                            response != null &&
                                    response.body() != null &&
                                    response.body().access_token != null
                    ) {
                        // The token is stored and the client dropped under the lock the builders
                        // hold, so the next getClient builds with the new token instead of
                        // returning a client bound to the old one.
                        synchronized (RemoteHttpApiClient.class) {
                            _token = response.body().access_token;
                            _retrofit = null;
                        }
                    }
                })
                .doOnError(e -> Log.e(TAG, "#login() caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<LoginResponse>> login(String refreshToken) {
        // Renews the session from a refresh token; the request body carries the client credentials
        // but no password.
        final LoginRenewalRequest request = new LoginRenewalRequest(CLIENT_ID, API_SECRET, refreshToken);
        // Clearing the cache first means the request goes through a client rebuilt from the
        // current _token. This write happens outside the class lock; the getClient call that
        // follows rebuilds under it.
        _retrofit = null;
        final IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.login(request)
                .doOnSuccess(response -> {
                    if (
                            response != null &&
                                    response.body() != null &&
                                    response.body().access_token != null
                    ) {
                        synchronized (RemoteHttpApiClient.class) {
                            // On success the new access token is stored and the client is dropped,
                            // exactly as in the password login.
                            _token = response.body().access_token;
                            _retrofit = null;
                        }
                    }
                })
                .doOnError(e -> Log.e(TAG, "#login with refresh token: " + e.getMessage()));
    }

    /**
     * Logs in as a child account, sending the given access token both in the request body and,
     * through getClientWithToken, as the bearer header.
     */
    @Override
    public Single<Response<LoginResponse>> childLogin(String childUuid, String accessToken) {
        //discard the old _retrofit instance and token because they will not work; create a new one with the new request.
        _retrofit = null;
        final ChildLoginRequest request = new ChildLoginRequest(CLIENT_ID, API_SECRET, childUuid, accessToken);
        // Because _retrofit was just cleared, this builds a client bound to accessToken. The
        // static _token stays unchanged until the success callback runs.
        final IRestServiceAdapter service = getClientWithToken(BASE_URL, accessToken).create(IRestServiceAdapter.class);

        return service.childLogin(request)
                .doOnSuccess(response -> {
                    if (
                            response != null &&
                                    response.body() != null &&
                                    response.body().access_token != null
                    ) {
                        // Replacing the token and dropping the client together means later calls
                        // go out with the child session's token.
                        synchronized (RemoteHttpApiClient.class) {
                            _token = response.body().access_token;
                            _retrofit = null;
                        }
                    }
                })
                .doOnError(e -> Log.e(TAG, "#childLogin: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> forgotPassword(String emailAddress) {
        // Only the email field is set; the Authorization header is added only if a token is
        // already held.
        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
        forgotPasswordRequest.email = emailAddress;
        final IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.forgotPassword(forgotPasswordRequest)
                .doOnSuccess(response -> {
                    Log.d(TAG, "#forgotPassword().onSuccess()");
                })
                .doOnError(e -> Log.e(TAG, "#forgotPassword() Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> resetPassword(String confirmationCode, String newPassword, String email) {
        // All three fields are copied as given; none of them is validated here.
        final RemoteResetPasswordRequest request = new RemoteResetPasswordRequest();
        request.confirmation_code = confirmationCode;
        request.email = email;
        request.new_password = newPassword;
        final IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // The success hook hands every emitted Response to ResetPasswordErrorHandler. With
        // Retrofit's Response wrapper this includes non-2xx responses that reach the adapter, and
        // anything the handler throws becomes the Single's error.
        return service.resetPassword(request)
                .doOnSuccess(response -> {
                    Log.d(TAG, "#resetPassword().onSuccess()");
                    ResetPasswordErrorHandler.handle(response);
                })
                .doOnError(e -> Log.e(TAG, "#resetPassword() Caught: " + e.getMessage(), e));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> changePassword(String oldPassword, String newPassword) {
        final ChangePasswordRequest request = new ChangePasswordRequest(oldPassword, newPassword);
        final IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Reuses ResetPasswordErrorHandler on the response, so both password calls share the same
        // response handling.
        return service.changePassword(request)
                .doOnSuccess(response -> {
                    Log.d(TAG, "#changePassword().onSuccess()");
                    ResetPasswordErrorHandler.handle(response);
                })
                .doOnError(e -> Log.e(TAG, "#changePassword() caught: " + e.getMessage(), e));
    }

    @Override
    public Single<Response<RemotePatientUserWrapper> > getPatientUser() {

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // GetPatientUserErrorHandler inspects each emitted response, and an exception it throws
        // surfaces as this Single's error.
        return service.getPatientUser()
                .doOnSuccess(GetPatientUserErrorHandler::handle)
                .doOnError(e -> {
                    // The class name of every error is logged at debug level before the type check
                    // below.
                    Log.d(TAG, e.getClass().getName());
                    // Compares exact class names, so only a plain IOException gets the error-level
                    // log; subclasses such as SocketTimeoutException get only the debug line
                    // above.
                    if (e.getClass().getName().equals(IOException.class.getName())){
                        Log.e(TAG, "Caught: " + e.getMessage());
                    }
                });
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> putPatientUser(RemotePatientUser putPatientUserWrapper) {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Put and post send the same model type to different service methods; only failures are
        // logged.
        return service.putPatientUser(putPatientUserWrapper)
                .doOnError(e -> Log.e(TAG, "Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> postPatientUser(RemotePatientUser postPatientUserWrapper) {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.postPatientUser(postPatientUserWrapper)
                .doOnError(e -> Log.e(TAG, "Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APIPatientUserPhotoResponse>> getPatientUserPhoto(String photoUid) {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.getPatientUserPhoto(photoUid)
                .doOnError(e -> Log.e(TAG, "Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> deletePatientUserPhoto(String photoId) {
        // Builds the client and service inline, which behaves the same as the two-step form used
        // elsewhere.
        return getClient(BASE_URL).create(IRestServiceAdapter.class).deletePatientUserPhoto(photoId)
                .doOnError(e -> Log.e(TAG, "Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessIdResponse>> postPatientUserPhoto(ProfilePhoto profilePhoto) {
        // The photo is wrapped so it travels in the profile_photo field of the request body rather
        // than as the top-level object.
        PostProfilePhoto postProfilePhoto = new PostProfilePhoto();
        postProfilePhoto.profile_photo = profilePhoto;

        return getClient(BASE_URL).create(IRestServiceAdapter.class).postPatientUserPhoto(postProfilePhoto)
                .doOnError(e -> Log.e(TAG, "Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<RemoteRpa>> getRpa() {
        // The RPA data comes back as a Response, so HTTP errors surface in the response value
        // rather than as Single errors, unless an interceptor throws.
        return getClient(BASE_URL).create(IRestServiceAdapter.class).getRpa()
                .doOnError(e -> Log.e(TAG, "Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<RemotePatientDocumentResponse>> getPatientDocuments() {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Returns the raw document response; RemotePatientDocumentConverter maps it onto the app
        // model.
        return service.getPatientUserDocuments()
                .doOnSuccess(response -> Log.d(TAG, "#getPatientDocuments().onSuccess()"))
                .doOnError(e -> Log.e(TAG, "#getPatientDocuments() Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> patchPatientDocumentDoctor(RemotePatientDocumentDoctorPatch body) {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Failures of the doctor patch are logged at error level, unlike the diagnosis and labs
        // patches below.
        return service.patchPatientUserDocumentDoctor(body)
                .doOnError(e -> Log.e(TAG, "#patchPatientDocumentDoctor() Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> patchPatientDocumentDiagnosis(RemotePatientDocumentDiagnosisPatch body) {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // The diagnosis and labs patches log failures at debug level only.
        return service.patchPatientUserDocumentDiagnosis(body)
                .doOnError(e -> Log.d(TAG, "#patchPatientDocumentDiagnosis() Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> patchPatientDocumentLabs(RemotePatientDocumentLabsPatch body) {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.patchPatientUserDocumentLabs(body)
                .doOnError(e -> Log.d(TAG, "#patchPatientDocumentLabs() Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<List<APIDailyTrackerEntry>>> getAllMyDailyTrackers() {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // The list is returned as the service parses it, with no filtering or sorting here.
        return service.getAllMyDailyTrackers()
                .doOnError(e -> Log.d(TAG, "#getAllMyDailyTrackers() Caught: " + e.getMessage()));

    }

    @Override
    public Single<Response<APIDailyTrackerEntry>> getDailyTrackerEntry(String uuid) {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.getMyDailyTrackerEntry(uuid)
                .doOnError(e -> Log.d(TAG, "#getDailyTrackerEntry() Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> deleteDailyTrackerEntry(String uuid) {
        // uuid is passed to the service unchanged; an empty or unknown id is left for the server
        // to reject.
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.deleteMyDailyTracker(uuid)
                .doOnError(e -> Log.e(TAG, "#deleteDailyTrackerEntry() Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessIdMessageResponse>> postDailyTrackerEntry(APIDailyTrackerEntry apiDailyTrackerEntry) {
        // This log fires when the Single is created, not when it is subscribed, so it does not
        // prove that a request was sent.
        Log.d(TAG, "#postDailyTrackerEntry()");
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.postDailyTrackerEntry(apiDailyTrackerEntry)
                .doOnError(e -> Log.e(TAG, "#postDailyTrackerEntry() Caught: " + e.getMessage()));

    }

    @Override
    public Single<Response<APISuccessIdMessageResponse>> putDailyTrackerEntry(APIDailyTrackerEntry apiDailyTrackerEntry) {

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Passing the throwable to Log.e records the full stack trace, not just the message.
        return service.putDailyTrackerEntry(apiDailyTrackerEntry)
                .doOnError(e -> Log.e(TAG, "#putDailyTrackerEntry", e));

    }

    @Override
    public Single<Response<APISuccessMessageResponse>> deleteDailyTrackerPhoto(String uid) {

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.deleteDailyTrackerPhoto(uid)
                .doOnError(e -> Log.e(TAG, "#deleteDailyTrackerPhoto()", e));
    }

    @Override
    public Single<Response<APIPostDailyTrackerPhotoResponse>> postDailyTrackerPhoto(APIPostDailyTrackerPhotoRequest postDailyTrackerPhotoRequest) {

        // The photo request object is sent as built by the caller; no fields are filled in here.
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.postDailyTrackerPhoto(postDailyTrackerPhotoRequest)
                .doOnError(e -> Log.e(TAG, "#postDailyTrackerPhoto", e));
    }

    @Override
    public Single<Response<APIDailyTrackerPhotoResponse>> getDailyTrackerPhoto(String uid) {

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.getMyDailyTrackerPhoto(uid)
                .doOnError(e -> Log.e(TAG, "#getDailyTrackerPhoto", e));
    }

    @Override
    public Single<Response<List<APIUserEvent>>> getUserEvents() {

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Events are fetched as a list and written back as a list by putUserEvents, so a put sends
        // the whole collection in one request.
        return service.getPatientUserEvents()
                .doOnError(e -> Log.e(TAG, "#getUserEvents()", e));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> putUserEvents(List<APIUserEvent> apiUserEvent) {

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.putPatientUserEvents(apiUserEvent)
                .doOnError(e -> Log.e(TAG, "#putUserEvents", e));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> postRpaCallRequest() {

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // The request has no body or parameters; the server works out who is calling from the
        // bearer token when one is present.
        return service.postRpaCallRequest()
                .doOnError(e -> Log.e(TAG, "#postRpaCallRequest", e));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> putPatientDoctorImage(RemotePatientDocumentDoctorImagePut body) {

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // The service returns a body whose success flag is a string. map converts it to the common
        // APISuccessMessageResponse shape before the error hook, so callers see the same type as
        // other endpoints, and a mapping exception becomes the Single's error.
        return service.putPatientDoctorImage(body)
                .map(RemoteHttpApiClient::mapStringHackToResponse)
                .doOnError(e -> Log.e(TAG, "#putPatientDoctorImage()", e));
    }

    /**
     * Handles three cases: a 2xx with a body becomes a success with the flag parsed, an error with
     * no errorBody is rebuilt from the raw response, and any other error keeps its status code and
     * errorBody.
     */
    private static Response<APISuccessMessageResponse> mapStringHackToResponse(Response<APISuccessMessageResponseStringBooleanHack> hackResponse) throws Exception {
        APISuccessMessageResponse r = new APISuccessMessageResponse();

        // A successful response without a body fails the Single with a bare Exception.
        if (hackResponse.isSuccessful() && hackResponse.body() == null){
            throw new Exception();
        }

        if (hackResponse.isSuccessful()){
            r.message = hackResponse.body().message;
            // Case-insensitive match: "true" and "TRUE" give true, while "false", "1" or "yes"
            // give false.
            r.success = hackResponse.body().success.toLowerCase().equals("true");
            // Passing raw() keeps the original status, headers and request on the converted
            // response.
            return Response.success(r,hackResponse.raw());
        }

        if (hackResponse.errorBody() == null){
            // Reuses the body slot of the raw response; Response.error accepts this raw response
            // because its status is not 2xx at this point.
            return Response.error(hackResponse.raw().body(), hackResponse.raw());
        }

        // Response.error with a status code builds a new raw response around that code, so the
        // original headers and request are not carried over.
        return Response.error(hackResponse.code(), hackResponse.errorBody());
    }

    @Override
    public Single<Response<APIMyDoctorInformationImageResponse>> getMyDoctorInformationImage(){

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Unlike putPatientDoctorImage, this response type needs no conversion and is returned as
        // parsed.
        return service.getMyDoctorInformationImage()
                .doOnError(e -> Log.e(TAG, "#getMyDoctorInformationImage()", e));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> postFcmDeviceId(String deviceId) {
        // Login already sends a device id in its body; this call sends one without logging in
        // again.
        APIPostFcmDeviceIdRequest request = new APIPostFcmDeviceIdRequest(deviceId);
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        return service.postFcmDeviceId(request)
                .doOnError(e -> Log.e(TAG, "#postFcmDeviceId()", e));
    }

    @Override
    public Single<Response<APISuccessIdMessageResponse>> getMyDailyTrackerReport(String range) {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // range is passed to the service as given; its format is not checked here.
        return service.getMyDailyTrackerReport(range)
                .doOnError(e -> Log.e(TAG, "#getMyDailyTrackerReport()", e));
    }

    @Override
    public Single<Response<List<RemotePhoto>>> getImagesCollection(String remoteImagesMetadataCollection, String localImageIdsToPull) {
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Both strings go to the service unchanged, with no splitting or validation here.
        return service.getImagesCollection(remoteImagesMetadataCollection,localImageIdsToPull)
                .doOnError(e -> Log.e(TAG, "Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<List<RemotePhotosMetadata>>> getImagesMetadataCollection(String collectionName){
        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // collectionName selects which metadata list the service returns; it is passed through
        // unchanged.
        return service.getImagesMetadataCollection(collectionName)
                .doOnError(e -> Log.e(TAG, "Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessIdsMessageResponse>> postPatientUserDocument(String typeOf, RemotePatientDocumentPost request) {

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // typeOf is passed to the service alongside the body, and failures are logged at debug
        // level only.
        return service.postPatientUserDocument(typeOf, request)
                .doOnError(e -> Log.d(TAG, "#postPatientUserDocument() Caught: " + e.getMessage()));
    }

    @Override
    public Single<Response<APISuccessMessageResponse>> deletePatientUserDocument(String typeOf, String uid) {

        IRestServiceAdapter service = getClient(BASE_URL).create(IRestServiceAdapter.class);

        // Deletion takes the same typeOf value as the post, plus the document uid.
        return service.deletePatientUserDocument(typeOf, uid)
                .doOnError(e -> Log.d(TAG, "#deletePatientUserDocument() Caught: " + e.getMessage()));
    }

}
