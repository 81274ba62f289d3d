package com.zenrivex.ruconest.data.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zenrivex.ruconest.data.persistence.entities.DocumentsEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

@Dao
public abstract class DocumentsDao {

    /**
     * The list holds at most one row, and it is empty when no documents are stored. It re-emits
     * whenever the table changes.
     */
    @Query("Select * FROM documentsEntity LIMIT 1")
    public abstract Observable<List<DocumentsEntity>> get();

    /**
     * REPLACE on the id keeps a single documents row (callers always use id 1).
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable set(DocumentsEntity entity);

}
