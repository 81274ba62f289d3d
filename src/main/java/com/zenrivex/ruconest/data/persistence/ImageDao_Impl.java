/*
 * Implements every ImageDao method with direct SQL over TrackerImageEntity. Reads share helpers:
 * __acquireForFieldName binds the single field-name argument and __readTrackerImageEntities maps
 * cursor rows. __observeImages, __singleImages and __maybeFirstImage wrap that read as an
 * Observable that re-runs on table changes, a one-shot Single, or a first-row Maybe. Writes use
 * either the two insertion adapters, which differ only in their conflict rule, or a
 * SharedSQLiteStatement field run through __executeShared inside a transaction. Each committed
 * write makes RxRoom re-query the open observables on this table.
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

import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for the images in TrackerImageEntity (tracker photos and the PROFILE, DOCTOR,
 * DIAGNOSIS, LABS and RPA images). ImageDao's query text names the columns is_deleted, image_bytes
 * and _id; the table's columns are deleted, image_binary and id, so the SQL below uses those.
 * Every Rx type returned here is lazy and runs its statement again on each subscription.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImageDao_Impl extends ImageDao {
  // Every method uses this database's transactions, statement pool and invalidation tracker.
  private final RoomDatabase __db;

  // The INSERT OR IGNORE adapter, used only by add.
  private final EntityInsertionAdapter<TrackerImageEntity> __insertionAdapterOfTrackerImageEntity;

  // The INSERT OR REPLACE adapter, used by addOrReplace and addImages.
  private final EntityInsertionAdapter<TrackerImageEntity> __insertionAdapterOfTrackerImageEntity_1;

  // Each SharedSQLiteStatement compiles its SQL once and hands out that cached statement when it
  // is free, or a new one when it is in use; __executeShared acquires and releases it.
  private final SharedSQLiteStatement __preparedStmtOfRemove;

  // Flags every image with the field name and sets needs_push to 1, which getNewImages then
  // selects.
  private final SharedSQLiteStatement __preparedStmtOfSetDeleted;

  // Same update as setDeleted but clears needs_push, so getNewImages no longer returns these rows.
  private final SharedSQLiteStatement __preparedStmtOfSetDocumentDeleted;

  // Flags a single row deleted, matched on both field name and id, and clears needs_push.
  private final SharedSQLiteStatement __preparedStmtOfSetDocumentDeletedById;

  // Fills in the bytes of the row found by uid and clears needs_push. getBytelessImages lists the
  // uids whose bytes are still NULL.
  private final SharedSQLiteStatement __preparedStmtOfSetImageBytesForUid;

  // Deletes the rows outright whether or not they await a push, whereas setDeleted only flags
  // them.
  private final SharedSQLiteStatement __preparedStmtOfRemoveByFieldName;

  private final SharedSQLiteStatement __preparedStmtOfRemoveByUid;

  // Deletes only rows with needs_push 0, keeping those that getNewImages still returns.
  private final SharedSQLiteStatement __preparedStmtOfRemoveCleanByFieldName;

  private final SharedSQLiteStatement __preparedStmtOfRemoveByFieldNameAndNotNeedsPush;

  public ImageDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // IGNORE: a clash on the id keeps the existing row and insertAndReturnId reports -1.
    this.__insertionAdapterOfTrackerImageEntity = new EntityInsertionAdapter<TrackerImageEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `TrackerImageEntity` (`id`,`uid`,`trackerEntryId`,`name`,`deleted`,`needs_push`,`image_field_name`,`content_type`,`image_binary`,`last_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final TrackerImageEntity value) {
        __bindTrackerImageEntity(stmt, value);
      }
    };
    // REPLACE: a row with the same id is deleted and the new one written in its place.
    this.__insertionAdapterOfTrackerImageEntity_1 = new EntityInsertionAdapter<TrackerImageEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `TrackerImageEntity` (`id`,`uid`,`trackerEntryId`,`name`,`deleted`,`needs_push`,`image_field_name`,`content_type`,`image_binary`,`last_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final TrackerImageEntity value) {
        __bindTrackerImageEntity(stmt, value);
      }
    };
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TrackerImageEntity where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update TrackerImageEntity set deleted=?, needs_push=1 where image_field_name=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDocumentDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update TrackerImageEntity set deleted=?, needs_push=0 where image_field_name=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDocumentDeletedById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "Update TrackerImageEntity set deleted=1, needs_push=0 where image_field_name=? AND id=?";
      }
    };
    this.__preparedStmtOfSetImageBytesForUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update TrackerImageEntity set image_binary=?, needs_push=0 where uid=?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveByFieldName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TrackerImageEntity where image_field_name=?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveByUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TrackerImageEntity where uid=?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveCleanByFieldName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TrackerImageEntity where image_field_name=? AND needs_push=0";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveByFieldNameAndNotNeedsPush = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TrackerImageEntity where image_field_name=? AND needs_push=0";
        return _query;
      }
    };
  }

  // Bind positions 1 to 10 follow the column list of both insert statements. A zero id is bound
  // through nullif as NULL, so SQLite picks a fresh row id.
  private static void __bindTrackerImageEntity(final SupportSQLiteStatement stmt, final TrackerImageEntity value) {
    // Example: an entity with id 0 is inserted as a new row, and insertAndReturnId returns the
    // assigned id, say 7. A later entity with id 7 clashes with that row: add keeps the old row
    // and returns -1, while addOrReplace overwrites it.
    stmt.bindLong(1, value.getId());
    if (value.getUid() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getUid());
    }
    stmt.bindLong(3, value.getTrackerEntryId());
    if (value.getName() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getName());
    }
    final int _tmp;
    // deleted and needs_push are stored as 1 or 0. The SELECTs test them as plain truth values, as
    // in NOT deleted or WHERE deleted.
    _tmp = value.isDeleted() ? 1 : 0;
    stmt.bindLong(5, _tmp);
    final int _tmp_1;
    _tmp_1 = value.isNeedsPush() ? 1 : 0;
    stmt.bindLong(6, _tmp_1);
    if (value.getImageFieldName() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getImageFieldName());
    }
    if (value.getContentType() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getContentType());
    }
    if (value.getImageBinary() == null) {
      stmt.bindNull(9);
    } else {
      // The image bytes go into a BLOB column in the row itself, so each insert writes the whole
      // image.
      stmt.bindBlob(9, value.getImageBinary());
    }
    if (value.getLastUpdated() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.getLastUpdated());
    }
  }

  // Reads every remaining row of a SELECT * over TrackerImageEntity. Booleans are true for any
  // non-zero value; NULL text and blobs are read back as null.
  private static List<TrackerImageEntity> __readTrackerImageEntities(final Cursor _cursor) {
    // Indices are found by name once per cursor, so the reader works for any SELECT * whatever the
    // column order. A missing column throws rather than reading a wrong index.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
    final int _cursorIndexOfTrackerEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerEntryId");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
    final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
    final int _cursorIndexOfImageFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "image_field_name");
    final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
    final int _cursorIndexOfImageBinary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_binary");
    final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
    // getCount only sizes the list; the loop reads from the cursor's current position, which is
    // before the first row on a fresh query.
    final List<TrackerImageEntity> _result = new ArrayList<TrackerImageEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final TrackerImageEntity _item;
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final String _tmpUid;
      if (_cursor.isNull(_cursorIndexOfUid)) {
        _tmpUid = null;
      } else {
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
      }
      final int _tmpTrackerEntryId;
      _tmpTrackerEntryId = _cursor.getInt(_cursorIndexOfTrackerEntryId);
      final String _tmpName;
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfName);
      }
      final boolean _tmpDeleted;
      final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfDeleted);
      _tmpDeleted = _tmp != 0;
      final boolean _tmpNeedsPush;
      final int _tmp_1;
      _tmp_1 = _cursor.getInt(_cursorIndexOfNeedsPush);
      _tmpNeedsPush = _tmp_1 != 0;
      final String _tmpImageFieldName;
      if (_cursor.isNull(_cursorIndexOfImageFieldName)) {
        _tmpImageFieldName = null;
      } else {
        _tmpImageFieldName = _cursor.getString(_cursorIndexOfImageFieldName);
      }
      final String _tmpContentType;
      if (_cursor.isNull(_cursorIndexOfContentType)) {
        _tmpContentType = null;
      } else {
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
      }
      final byte[] _tmpImageBinary;
      if (_cursor.isNull(_cursorIndexOfImageBinary)) {
        _tmpImageBinary = null;
      } else {
        _tmpImageBinary = _cursor.getBlob(_cursorIndexOfImageBinary);
      }
      final String _tmpLastUpdated;
      if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
        _tmpLastUpdated = null;
      } else {
        _tmpLastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
      }
      // All ten values are gathered first because the entity is built through its constructor, in
      // column order.
      _item = new TrackerImageEntity(_tmpId,_tmpUid,_tmpTrackerEntryId,_tmpName,_tmpDeleted,_tmpNeedsPush,_tmpImageFieldName,_tmpContentType,_tmpImageBinary,_tmpLastUpdated);
      _result.add(_item);
    }
    return _result;
  }

  // A statement with the field name bound at index 1, or NULL for a null name (which matches
  // nothing).
  private static RoomSQLiteQuery __acquireForFieldName(final String _sql, final String imageFieldName) {
    // The statement comes from Room's pool with one argument slot. Each helper that takes it
    // releases it in its callable's finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imageFieldName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imageFieldName);
    }
    return _statement;
  }

  // Emits the query's rows now and again after every TrackerImageEntity change.
  private Observable<List<TrackerImageEntity>> __observeImages(final RoomSQLiteQuery _statement) {
    return RxRoom.createObservable(__db, false, new String[]{"TrackerImageEntity"}, new Callable<List<TrackerImageEntity>>() {
      @Override
      public List<TrackerImageEntity> call() throws Exception {
        // Each re-query opens a new cursor on the same bound statement, and the finally closes it
        // even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readTrackerImageEntities(_cursor);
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

  // Emits the query's rows once; an empty list when nothing matches.
  private Single<List<TrackerImageEntity>> __singleImages(final RoomSQLiteQuery _statement) {
    return RxRoom.createSingle(new Callable<List<TrackerImageEntity>>() {
      @Override
      public List<TrackerImageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readTrackerImageEntities(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the first row; with no match the Maybe completes empty (a null return from the
  // callable).
  private Maybe<TrackerImageEntity> __maybeFirstImage(final RoomSQLiteQuery _statement) {
    return Maybe.fromCallable(new Callable<TrackerImageEntity>() {
      @Override
      public TrackerImageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<TrackerImageEntity> _rows = __readTrackerImageEntities(_cursor);
          // The query has no ORDER BY, so when several rows match, the SQL does not fix which one
          // comes first.
          return _rows.isEmpty() ? null : _rows.get(0);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<TrackerImageEntity>> getImageObservableNotNeedPush(final String imageFieldName) {
    // NOT needs_push AND NOT deleted keeps rows that are present and have no pending change. A row
    // added with needs_push set is not emitted until setImageBytesForUid or a document-delete
    // update clears the flag.
    final String _sql = "SELECT * FROM TrackerImageEntity WHERE image_field_name=? AND NOT needs_push AND NOT deleted";
    return __observeImages(__acquireForFieldName(_sql, imageFieldName));
  }

  @Override
  public Observable<List<TrackerImageEntity>> getImageObservable(final String imageFieldName) {
    // Unlike getImageObservableNotNeedPush, this includes rows that still have needs_push set.
    final String _sql = "SELECT * FROM TrackerImageEntity WHERE image_field_name=? AND NOT deleted";
    return __observeImages(__acquireForFieldName(_sql, imageFieldName));
  }

  @Override
  public Maybe<List<TrackerImageEntity>> getImages(final String imageFieldName) {
    final String _sql = "SELECT * FROM TrackerImageEntity WHERE image_field_name=? AND NOT deleted";
    final RoomSQLiteQuery _statement = __acquireForFieldName(_sql, imageFieldName);
    // The list is never null, so the Maybe always emits it, empty when nothing matches.
    return Maybe.fromCallable(new Callable<List<TrackerImageEntity>>() {
      @Override
      public List<TrackerImageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readTrackerImageEntities(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<TrackerImageEntity> getImageIncludeDeleted(final String imageFieldName) {
    // Deleted rows are included, so an image flagged by setDeleted or setDocumentDeleted is still
    // found.
    final String _sql = "SELECT * FROM TrackerImageEntity where image_field_name=?";
    return __maybeFirstImage(__acquireForFieldName(_sql, imageFieldName));
  }

  @Override
  public Maybe<TrackerImageEntity> getImage(final String imageFieldName) {
    final String _sql = "SELECT * FROM TrackerImageEntity WHERE image_field_name=? AND NOT deleted";
    return __maybeFirstImage(__acquireForFieldName(_sql, imageFieldName));
  }

  @Override
  public Single<List<TrackerImageEntity>> getDeletedImages() {
    // Covers every field name and tracker entry, so deleted tracker, profile and document images
    // come back together.
    final String _sql = "SELECT * FROM TrackerImageEntity WHERE deleted";
    return __singleImages(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public Observable<List<TrackerImageEntity>> getDeletedFieldNameImages(final String imageFieldName) {
    final String _sql = "SELECT * FROM TrackerImageEntity WHERE deleted AND image_field_name=?";
    return __observeImages(__acquireForFieldName(_sql, imageFieldName));
  }

  @Override
  public Single<List<TrackerImageEntity>> getNewImages(final String imageFieldName) {
    // Selects rows with needs_push set whether deleted or not, so rows flagged by setDeleted
    // appear here alongside newly added ones.
    final String _sql = "SELECT * FROM TrackerImageEntity WHERE  needs_push AND image_field_name=?";
    return __singleImages(__acquireForFieldName(_sql, imageFieldName));
  }

  @Override
  public Single<List<String>> getBytelessImages() {
    // deleted=0 is the same test as NOT deleted. Only the uid column is selected, and it is read
    // at cursor index 0.
    final String _sql = "SELECT uid FROM TrackerImageEntity where image_binary is NULL and deleted=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // A row with a NULL uid gives a null list element rather than being skipped.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<TrackerImageEntity> getImageByUidOrName(final String uid, final String name) {
    // A NULL argument never equals anything in SQL, so passing null for one argument matches on
    // the other alone. Example: with uid null and name x, only rows named x are found.
    final String _sql = "SELECT * FROM TrackerImageEntity WHERE uid=? OR name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // If the uid and the name match different rows, whichever row the query returns first is
    // emitted.
    return __maybeFirstImage(_statement);
  }

  @Override
  public Single<Long> add(final TrackerImageEntity image) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId gives the new row id, or -1 when IGNORE skips the insert because the
          // id already exists.
          final Long _result = __insertionAdapterOfTrackerImageEntity.insertAndReturnId(image);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Long> addOrReplace(final TrackerImageEntity image) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // With REPLACE the returned id is the written row's id, which equals the old id when a
          // row was replaced.
          final Long _result = __insertionAdapterOfTrackerImageEntity_1.insertAndReturnId(image);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Runs the same REPLACE insert as addOrReplace but discards the row id.
  @Override
  public Completable addImages(final TrackerImageEntity image) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTrackerImageEntity_1.insert(image);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Runs a shared UPDATE or DELETE statement whose arguments were bound by the caller. The
  // statement goes back to the pool even when the execute throws.
  private Completable __executeShared(final SharedSQLiteStatement _shared, final Binder _binder) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // acquire returns the shared compiled statement, or a fresh one if another caller holds
        // it. The binder then overwrites whatever arguments were bound before.
        final SupportSQLiteStatement _stmt = _shared.acquire();
        _binder.bind(_stmt);
        try {
          __db.beginTransaction();
          try {
            // The affected row count is ignored, so an update or delete that matches no rows still
            // completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
          }
        } finally {
          _shared.release(_stmt);
        }
      }
    });
  }

  // Lets each public write method supply its own argument binding to __executeShared.
  private interface Binder {
    void bind(SupportSQLiteStatement stmt);
  }

  // Keeps a null argument as SQL NULL. In a WHERE test such as image_field_name=? that matches no
  // rows, so the statement changes nothing.
  private static void __bindStringOrNull(final SupportSQLiteStatement stmt, final int index, final String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public Completable remove(final int id) {
    // Deletes by primary key; an id with no matching row is a no-op.
    return __executeShared(__preparedStmtOfRemove, stmt -> stmt.bindLong(1, id));
  }

  @Override
  public Completable setDeleted(final String imageFieldName, final int deleted) {
    return __executeShared(__preparedStmtOfSetDeleted, stmt -> {
      // deleted is bound as given and the SELECTs treat any non-zero value as deleted, so 0 clears
      // the flag. needs_push is set to 1 either way.
      stmt.bindLong(1, deleted);
      __bindStringOrNull(stmt, 2, imageFieldName);
    });
  }

  @Override
  public Completable setDocumentDeleted(final String imageFieldName, final int deleted) {
    return __executeShared(__preparedStmtOfSetDocumentDeleted, stmt -> {
      stmt.bindLong(1, deleted);
      __bindStringOrNull(stmt, 2, imageFieldName);
    });
  }

  @Override
  public Completable setDocumentDeletedById(final String imageFieldName, final int id) {
    return __executeShared(__preparedStmtOfSetDocumentDeletedById, stmt -> {
      // Arguments bind in SQL order: the field name at 1 and the id at 2.
      __bindStringOrNull(stmt, 1, imageFieldName);
      stmt.bindLong(2, id);
    });
  }

  @Override
  public Completable setImageBytesForUid(final byte[] imageBytes, final String uid) {
    return __executeShared(__preparedStmtOfSetImageBytesForUid, stmt -> {
      // Null bytes store NULL, which keeps the uid in the results of getBytelessImages.
      if (imageBytes == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindBlob(1, imageBytes);
      }
      __bindStringOrNull(stmt, 2, uid);
    });
  }

  @Override
  public Completable removeByFieldName(final String imageFieldName) {
    return __executeShared(__preparedStmtOfRemoveByFieldName, stmt -> __bindStringOrNull(stmt, 1, imageFieldName));
  }

  @Override
  public Completable removeByUid(final String uid) {
    // Matches on uid alone, across every field name; a null uid deletes nothing.
    return __executeShared(__preparedStmtOfRemoveByUid, stmt -> __bindStringOrNull(stmt, 1, uid));
  }

  @Override
  public Completable removeCleanByFieldName(final String imageFieldName) {
    return __executeShared(__preparedStmtOfRemoveCleanByFieldName, stmt -> __bindStringOrNull(stmt, 1, imageFieldName));
  }

  @Override
  public Completable removeByFieldNameAndNotNeedsPush(final String imageFieldName) {
    return __executeShared(__preparedStmtOfRemoveByFieldNameAndNotNeedsPush, stmt -> __bindStringOrNull(stmt, 1, imageFieldName));
  }

  // Empty because every column maps to an int, boolean, String or byte[] without a converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
