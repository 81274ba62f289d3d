/*
 * Implements ProfileDao on a RoomDatabase. It keeps one insertion adapter that binds the three
 * columns for INSERT OR REPLACE. updateProfile runs that insert in a transaction when the
 * Completable is subscribed. getProfile wraps a pooled query in an RxRoom Observable that runs
 * again whenever UserProfileEntity is invalidated, and maps each cursor row back to an entity.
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

import com.zenrivex.ruconest.data.persistence.entities.UserProfileEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDao_Impl extends ProfileDao {
  private final RoomDatabase __db;

  // Reused for every insert; it prepares the statement from createQuery and binds one entity per
  // call.
  private final EntityInsertionAdapter<UserProfileEntity> __insertionAdapterOfUserProfileEntity;

  public ProfileDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 3 follow the column order in the SQL: id, data, needs_push.
    this.__insertionAdapterOfUserProfileEntity = new EntityInsertionAdapter<UserProfileEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `UserProfileEntity` (`id`,`data`,`needs_push`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final UserProfileEntity value) {
        stmt.bindLong(1, value.getId());
        // A null data value is bound as SQL NULL, since bindString takes no null.
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp = value.isNeedsPush() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
  }

  @Override
  public Completable updateProfile(final UserProfileEntity userProfileEntity) {
    // Nothing runs until subscription, and each subscription inserts again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserProfileEntity.insert(userProfileEntity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          // Ending without setTransactionSuccessful, for example after an exception, rolls the
          // insert back.
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Observable<List<UserProfileEntity>> getProfile() {
    final String _sql = "SELECT * FROM UserProfileEntity";
    // Pooled statement with zero bind arguments, held for the Observable's lifetime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The true flag runs each read inside a transaction, and the table list tells Room which
    // invalidations re-trigger the callable.
    return RxRoom.createObservable(__db, true, new String[]{"UserProfileEntity"}, new Callable<List<UserProfileEntity>>() {
      @Override
      public List<UserProfileEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Throws if a column is absent, so a schema mismatch fails loudly instead of reading
            // the wrong index.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
            // The row count sizes the list up front; an empty table yields an empty list, not
            // null.
            final List<UserProfileEntity> _result = new ArrayList<UserProfileEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final UserProfileEntity _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpData;
              if (_cursor.isNull(_cursorIndexOfData)) {
                _tmpData = null;
              } else {
                _tmpData = _cursor.getString(_cursorIndexOfData);
              }
              final boolean _tmpNeedsPush;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfNeedsPush);
              // Any non-zero stored value reads as true.
              _tmpNeedsPush = _tmp != 0;
              _item = new UserProfileEntity(_tmpId,_tmpData,_tmpNeedsPush);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed even when mapping throws; the transaction is ended afterwards
            // in the outer finally.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once the callable is garbage collected, since the
        // Observable can re-query for as long as it lives.
        _statement.release();
      }
    });
  }

  // No type converters are needed, because every column maps to a primitive or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
