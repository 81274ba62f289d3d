/*
 * Room access to UserProfileEntity rows: an upsert by primary key, and a stream of the whole table
 * that re-emits whenever the table changes.
 */
package com.zenrivex.ruconest.data.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zenrivex.ruconest.data.persistence.entities.UserProfileEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

@Dao
public abstract class ProfileDao {

    /**
     * REPLACE overwrites the row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable updateProfile(UserProfileEntity userProfileEntity);

    @Query("SELECT * FROM UserProfileEntity")
    public abstract Observable<List<UserProfileEntity>> getProfile();
}
