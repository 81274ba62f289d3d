/*
 * Implements RpaProfileDao on a RoomDatabase. It holds an insertion adapter for INSERT OR REPLACE
 * of id and data, plus a reusable DELETE statement. Each write runs in its own transaction when
 * its Completable is subscribed. get wraps a pooled LIMIT 1 query in an RxRoom Observable that
 * runs again when RpaProfileEntity is invalidated, and copies each cursor row into a new entity.
 */
package com.zenrivex.ruconest.data.persistence;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenrivex.ruconest.data.persistence.entities.RpaProfileEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RpaProfileDao_Impl extends RpaProfileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RpaProfileEntity> __insertionAdapterOfRpaProfileEntity;

  // One compiled DELETE shared across calls; acquire and release must pair so it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public RpaProfileDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRpaProfileEntity = new EntityInsertionAdapter<RpaProfileEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `RpaProfileEntity` (`id`,`data`) VALUES (?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final RpaProfileEntity value) {
        // The id and the JSON text bind in the column order of the SQL; null data becomes SQL
        // NULL.
        stmt.bindLong(1, value.id);
        if (value.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.data);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RpaProfileEntity";
        return _query;
      }
    };
  }

  @Override
  public Completable set(final RpaProfileEntity entity) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Ending the transaction without marking it successful rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfRpaProfileEntity.insert(entity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Released in the outer finally, so the shared statement is returned even when the delete
        // or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    });
  }

  @Override
  public Observable<List<RpaProfileEntity>> get() {
    final String _sql = "Select * FROM RpaProfileEntity LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Here the false flag runs the read outside a transaction, unlike ProfileDao_Impl; table
    // invalidation still drives re-emission.
    return RxRoom.createObservable(__db, false, new String[]{"RpaProfileEntity"}, new Callable<List<RpaProfileEntity>>() {
      @Override
      public List<RpaProfileEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Throws if a column is absent instead of reading a wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          // An empty table gives an empty list; with LIMIT 1 it holds at most one entity.
          final List<RpaProfileEntity> _result = new ArrayList<RpaProfileEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RpaProfileEntity _item;
            _item = new RpaProfileEntity();
            // Fields are assigned directly, because RpaProfileEntity exposes id and data as plain
            // fields.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfData)) {
              _item.data = null;
            } else {
              _item.data = _cursor.getString(_cursorIndexOfData);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the callable is garbage collected, because re-queries
        // reuse it until then.
        _statement.release();
      }
    });
  }

  // No type converters are needed, because both columns are an int and a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
