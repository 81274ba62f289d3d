/*
 * Reads and writes the documents row for DocumentsDao. set runs one INSERT OR REPLACE inside a
 * transaction when its Completable is subscribed. get builds an RxRoom observable that re-reads
 * the table after each committed change to documentsEntity, so a write through set reaches every
 * open get subscriber. Both return lazy Rx types: nothing touches the database until subscription,
 * and the set Completable does its work on whatever thread subscribes.
 */
package com.zenrivex.ruconest.data.persistence;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenrivex.ruconest.data.persistence.entities.DocumentsEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for DocumentsEntity, stored in table documentsEntity. The entity's needs_push
 * field is the hasNotesPushed column and updated_at is lastUpdated.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentsDao_Impl extends DocumentsDao {
  // Both methods use this database's transactions, and RxRoom listens to its invalidation tracker
  // for documentsEntity changes.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every set call. It compiles the insert statement
  // and binds an entity's fields to it.
  private final EntityInsertionAdapter<DocumentsEntity> __insertionAdapterOfDocumentsEntity;

  public DocumentsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentsEntity = new EntityInsertionAdapter<DocumentsEntity>(__db) {
      @Override
      protected String createQuery() {
        // Column order must match bind indices 1 to 4.
        return "INSERT OR REPLACE INTO `documentsEntity` (`id`,`hasNotesPushed`,`lastUpdated`,`doctorInfo`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final DocumentsEntity value) {
        stmt.bindLong(1, value.id);
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0, and get reads any non-zero
        // value back as true.
        _tmp = value.needs_push ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // Null strings are bound as SQL NULL, so get reads them back as null rather than as text.
        if (value.updated_at == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.updated_at);
        }
        if (value.doctorInfo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.doctorInfo);
        }
      }
    };
  }

  @Override
  public Completable set(final DocumentsEntity entity) {
    // fromCallable defers the write until subscription and turns any exception thrown by the
    // insert into onError.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // If the insert throws, the transaction ends without success being set, so nothing is
        // committed.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDocumentsEntity.insert(entity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Observable<List<DocumentsEntity>> get() {
    final String _sql = "Select * FROM documentsEntity LIMIT 1";
    // The pooled statement is acquired with zero argument slots because the query has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The observable re-queries on any documentsEntity change.
    return RxRoom.createObservable(__db, false, new String[]{"documentsEntity"}, new Callable<List<DocumentsEntity>>() {
      @Override
      public List<DocumentsEntity> call() throws Exception {
        // Each re-query opens a fresh cursor, and the finally closes it even when reading a column
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are looked up by column name, not entity field name, so hasNotesPushed feeds
          // needs_push. A missing column throws here instead of reading the wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "hasNotesPushed");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfDoctorInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "doctorInfo");
          final List<DocumentsEntity> _result = new ArrayList<DocumentsEntity>(_cursor.getCount());
          // Runs at most once because of LIMIT 1.
          while(_cursor.moveToNext()) {
            final DocumentsEntity _item;
            _item = new DocumentsEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNeedsPush);
            _item.needs_push = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _item.updated_at = null;
            } else {
              _item.updated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            if (_cursor.isNull(_cursorIndexOfDoctorInfo)) {
              _item.doctorInfo = null;
            } else {
              _item.doctorInfo = _cursor.getString(_cursorIndexOfDoctorInfo);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is reused across re-queries, so it is released only when this
      // callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Empty because no type converter is needed: every column maps directly to an int, boolean or
  // String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
