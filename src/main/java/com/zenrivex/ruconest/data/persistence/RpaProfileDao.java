/*
 * Room access to the RpaProfileEntity table, which holds at most one profile row: read it as a
 * stream, overwrite it, or clear it.
 */
package com.zenrivex.ruconest.data.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zenrivex.ruconest.data.persistence.entities.RpaProfileEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

@Dao
public abstract class RpaProfileDao {

    /**
     * Emits a list with zero or one element, and emits again whenever the table changes.
     */
    @Query("Select * FROM RpaProfileEntity LIMIT 1")
    public abstract Observable<List<RpaProfileEntity>> get();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable set(RpaProfileEntity entity);

    /**
     * Deletes every row, which leaves get emitting an empty list.
     */
    @Query("DELETE FROM RpaProfileEntity")
    public abstract Completable delete();

}
