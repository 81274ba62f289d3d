/*
 * Declares the account operations, all reactive except logout and the registration flag: profile
 * and RPA profile reads, profile photo read, update and delete, profile update, child profile
 * creation, an RPA call request and FCM token update.
 */
package com.zenrivex.ruconest.data;

import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.RpaProfile;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import org.threeten.bp.LocalDateTime;

public interface IAccountService {

    /**
     * The two getProfile overloads pick data either by a force-refresh flag or by a last-updated
     * time.
     */
    Observable<UserProfileWrapper> getProfile(boolean forceRefresh);
    Observable<UserProfileWrapper> getProfile(LocalDateTime lastUpdated);

    Observable<Photo> getProfilePhoto();

    Single<Photo> updateProfilePhoto(Photo photo);

    void logout();

    Single<Boolean> rpaCallRequest();
    Single<Boolean> updateFCMToken(String token);

    Observable<RpaProfile> getRpaProfile(boolean refreshNeeded);

    Completable deleteProfilePhoto(int id);

    void setIsRegistered();
    boolean isRegistered();

    Completable updateProfile(UserProfile updatedProfile);

    Completable createChildProfile(UserProfile updatedProfile);
}
