/*
 * Stores tracker entries and their attached images in two SQLite tables through Room, and hands
 * each read or write back as an RxJava source. The constructor prepares insert, update and delete
 * adapters plus four fixed SQL statements, all tied to the one RoomDatabase kept in __db, and the
 * methods below reuse them. Writes wrap their statement in a transaction that commits only when
 * the statement finishes without throwing, while reads turn cursor rows into TrackerEntity or
 * TrackerImageEntity objects column by column. The Rx-returning methods do no database work until
 * subscribed, whereas _insertAllImageEntities runs at once on the caller's thread. Loading entries
 * together with their images takes two queries inside one transaction: the entry rows first, then
 * one batched lookup that fills an image list for each entry id.
 */
package com.zenrivex.ruconest.data.persistence;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenrivex.ruconest.data.persistence.entities.TrackerEntity;
import com.zenrivex.ruconest.data.persistence.entities.TrackerEntityWithPhotos;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Implements the abstract queries of TrackerEntryDao against the database passed to the
 * constructor. Each overriding method binds its arguments when called, but touches the database
 * only when its returned source runs, except for the one void method, which runs immediately.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackerEntryDao_Impl extends TrackerEntryDao {
  // The database that every adapter, shared statement and query in this class runs against.
  // Transactions begun on it group each write, and the two-query image loads, so that a failure
  // partway leaves the tables as they were before.
  private final RoomDatabase __db;

  // Inserts whole TrackerEntity rows. Its bind method must fill the eighteen placeholders in
  // exactly the order the columns are listed in its INSERT text.
  private final EntityInsertionAdapter<TrackerEntity> __insertionAdapterOfTrackerEntity;

  // Inserts whole TrackerImageEntity rows, one per call or one per list element, using the
  // ten-column INSERT text defined in the constructor.
  private final EntityInsertionAdapter<TrackerImageEntity> __insertionAdapterOfTrackerImageEntity;

  // Deletes a TrackerEntity row matched by id alone; every other field of the entity passed in is
  // ignored.
  private final EntityDeletionOrUpdateAdapter<TrackerEntity> __deletionAdapterOfTrackerEntity;

  // Rewrites all eighteen columns of the TrackerEntity row whose id matches the entity passed in.
  private final EntityDeletionOrUpdateAdapter<TrackerEntity> __updateAdapterOfTrackerEntity;

  // Reusable DELETE by id. Callers must pair each acquire with a release, or the compiled
  // statement is not handed back for the next call.
  private final SharedSQLiteStatement __preparedStmtOfRemoveById;

  // Reusable statement that flags one image of one entry as deleted without removing the row.
  private final SharedSQLiteStatement __preparedStmtOf_setImageDeletedForTrackerEntityAndId;

  // Reusable statement that removes every image row belonging to one entry.
  private final SharedSQLiteStatement __preparedStmtOfRemoveImagesForTrackerEntity;

  // Reusable statement that removes only those images of one entry that have no uid.
  private final SharedSQLiteStatement __preparedStmtOf_deleteImagesFromDraftTrackerEntry;

  // Wires each adapter and shared statement to the given database. No SQL runs here; each object
  // supplies its text through createQuery, and that text is used once the adapter or statement is
  // first put to work by a method below.
  public TrackerEntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackerEntity = new EntityInsertionAdapter<TrackerEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose id was left at 0 is not
        // stored with a literal 0 key, while an id of 7 goes in as 7. OR ABORT makes a clash with
        // an existing unique key fail the statement with an exception instead of replacing the old
        // row.
        return "INSERT OR ABORT INTO `TrackerEntity` (`id`,`uid`,`severity`,`minutes_before_treatment`,`triggers`,`locations`,`early_symptoms`,`did_not_treat`,`medications_taken`,`have_other_medications`,`last_updated`,`time_of_attack`,`needs_push`,`deleted`,`draft`,`backup`,`last_step`,`utc_offset`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerEntity value) {
        // Positions 1 to 18 follow the column list of the INSERT text one for one. Adding,
        // removing or reordering a column means changing both the text and these indexes, or
        // values land in the wrong columns.
        stmt.bindLong(1, value.id);
        // Each nullable string is bound as NULL explicitly, because bindString does not accept a
        // null value; the same pattern repeats for every String field below.
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
        stmt.bindLong(3, value.severity);
        stmt.bindLong(4, value.minutesBeforeTreatment);
        if (value.triggers == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.triggers);
        }
        if (value.locations == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.locations);
        }
        if (value.earlySymptoms == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.earlySymptoms);
        }
        // Booleans are stored as 1 or 0. The read paths further down turn any nonzero value back
        // into true, so a stored 2 would read as true as well.
        final int _tmp;
        _tmp = value.didNotTreat ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.medicationsTaken == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.medicationsTaken);
        }
        final int _tmp_1;
        _tmp_1 = value.haveOtherMedications ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        if (value.lastUpdated == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.lastUpdated);
        }
        if (value.timeOfAttack == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.timeOfAttack);
        }
        final int _tmp_2;
        _tmp_2 = value.needsPush ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.deleted ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isDraft ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isBackup ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        // lastStep, severity and minutesBeforeTreatment are plain ints, so they are bound directly
        // with no null branch.
        stmt.bindLong(17, value.lastStep);
        if (value.utcOffset == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.utcOffset);
        }
      }
    };
    this.__insertionAdapterOfTrackerImageEntity = new EntityInsertionAdapter<TrackerImageEntity>(__db) {
      @Override
      public String createQuery() {
        // Same nullif rule as the entry insert: an image whose id is 0 is inserted with a NULL key
        // rather than 0, and any key clash aborts the statement with an exception.
        return "INSERT OR ABORT INTO `TrackerImageEntity` (`id`,`uid`,`trackerEntryId`,`name`,`deleted`,`needs_push`,`image_field_name`,`content_type`,`image_binary`,`last_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerImageEntity value) {
        // Image fields are read through getters, unlike the entry adapter which reads public
        // fields. trackerEntryId is bound as given; nothing here checks that a TrackerEntity with
        // that id exists.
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
        // The picture bytes go in as a blob; a null array stays NULL in the column rather than
        // becoming an empty blob.
        if (value.getImageBinary() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.getImageBinary());
        }
        if (value.getLastUpdated() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastUpdated());
        }
      }
    };
    this.__deletionAdapterOfTrackerEntity = new EntityDeletionOrUpdateAdapter<TrackerEntity>(__db) {
      @Override
      public String createQuery() {
        // Removes a single entry row by its key. Image rows pointing at that entry are not touched
        // by this statement.
        return "DELETE FROM `TrackerEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerEntity value) {
        // Only the id is bound, so deleting an entity object whose other fields are stale still
        // removes the row with that id.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfTrackerEntity = new EntityDeletionOrUpdateAdapter<TrackerEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column, including id itself, is rewritten on the row found by the WHERE clause. OR
        // ABORT turns a constraint clash during the update into an exception instead of a silent
        // skip.
        return "UPDATE OR ABORT `TrackerEntity` SET `id` = ?,`uid` = ?,`severity` = ?,`minutes_before_treatment` = ?,`triggers` = ?,`locations` = ?,`early_symptoms` = ?,`did_not_treat` = ?,`medications_taken` = ?,`have_other_medications` = ?,`last_updated` = ?,`time_of_attack` = ?,`needs_push` = ?,`deleted` = ?,`draft` = ?,`backup` = ?,`last_step` = ?,`utc_offset` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerEntity value) {
        // Placeholder 1 sets the id column and placeholder 19 in the WHERE clause finds the row;
        // both take value.id, so the key never changes. For an entity with id 5 this runs SET id =
        // 5, ... WHERE id = 5; if no row has id 5, nothing changes and no error is raised.
        stmt.bindLong(1, value.id);
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
        stmt.bindLong(3, value.severity);
        stmt.bindLong(4, value.minutesBeforeTreatment);
        if (value.triggers == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.triggers);
        }
        if (value.locations == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.locations);
        }
        if (value.earlySymptoms == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.earlySymptoms);
        }
        final int _tmp;
        _tmp = value.didNotTreat ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.medicationsTaken == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.medicationsTaken);
        }
        final int _tmp_1;
        _tmp_1 = value.haveOtherMedications ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        if (value.lastUpdated == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.lastUpdated);
        }
        if (value.timeOfAttack == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.timeOfAttack);
        }
        final int _tmp_2;
        _tmp_2 = value.needsPush ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.deleted ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isDraft ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isBackup ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        stmt.bindLong(17, value.lastStep);
        if (value.utcOffset == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.utcOffset);
        }
        // The trailing WHERE placeholder; leaving it unbound would match no row.
        stmt.bindLong(19, value.id);
      }
    };
    this.__preparedStmtOfRemoveById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Hard delete of one entry row chosen by id; the entry's images stay in their own table
        // unless removed separately.
        final String _query = "DELETE FROM TrackerEntity WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOf_setImageDeletedForTrackerEntityAndId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete: the image row is kept and only its deleted flag is set to 1. Both the
        // owning entry id and the image id must match, so an image id given together with the
        // wrong entry id changes nothing.
        final String _query = "UPDATE TrackerImageEntity SET deleted = 1 WHERE trackerEntryId = ? AND id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveImagesForTrackerEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every image of the entry, whatever its uid or deleted flag. SQLite treats table
        // names without regard to case, so this lower-case name refers to the TrackerImageEntity
        // table.
        final String _query = "DELETE FROM trackerimageentity WHERE trackerEntryId = ?";
        return _query;
      }
    };
    this.__preparedStmtOf_deleteImagesFromDraftTrackerEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The parentheses matter because AND binds tighter than OR: without them, any image with
        // an empty uid would be deleted from every entry, not just from the given one. Images that
        // already have a uid are kept.
        final String _query = "DELETE FROM trackerimageentity WHERE (uid == '' OR uid IS NULL) AND trackerEntryId = ?";
        return _query;
      }
    };
  }

  @Override
  Single<Long> _insertTrackerEntity(final TrackerEntity entry) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId hands back the row id of the inserted row; for an entity inserted
          // with id 0 this is the key the database picked for it.
          final Long _result = __insertionAdapterOfTrackerEntity.insertAndReturnId(entry);
          // Marks the work for commit. endTransaction in the finally block commits only if this
          // line was reached, so an exception thrown before it rolls the insert back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  void _insertAllImageEntities(final List<TrackerImageEntity> images) {
    // Room check that the caller is not inside a transaction held by a suspended coroutine; it
    // throws rather than let this blocking insert run inside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackerImageEntity.insert(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  Completable _insertImageEntity(final TrackerImageEntity image) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTrackerImageEntity.insert(image);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  Completable _deleteTrackerEntity(final TrackerEntity entity) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfTrackerEntity.handle(entity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateTrackerEntity(final TrackerEntity entity) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfTrackerEntity.handle(entity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable removeById(final int id) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveById.acquire();
        _stmt.bindLong(1, id);
        try {
          __db.beginTransaction();
          try {
            // The number of rows removed is ignored, so an id with no row completes just like one
            // that was deleted.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRemoveById.release(_stmt);
        }
      }
    });
  }

  @Override
  Completable _setImageDeletedForTrackerEntityAndId(final int trackerEntityId, final int id) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOf_setImageDeletedForTrackerEntityAndId.acquire();
        // Binding order follows the placeholders: the entry id fills the first and the image id
        // the second. Swapping the two arguments would flag a different image, or none.
        _stmt.bindLong(1, trackerEntityId);
        _stmt.bindLong(2, id);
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
          __preparedStmtOf_setImageDeletedForTrackerEntityAndId.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable removeImagesForTrackerEntity(final int trackerEntityId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveImagesForTrackerEntity.acquire();
        _stmt.bindLong(1, trackerEntityId);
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
          __preparedStmtOfRemoveImagesForTrackerEntity.release(_stmt);
        }
      }
    });
  }

  @Override
  Completable _deleteImagesFromDraftTrackerEntry(final int trackerId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOf_deleteImagesFromDraftTrackerEntry.acquire();
        _stmt.bindLong(1, trackerId);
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
          __preparedStmtOf_deleteImagesFromDraftTrackerEntry.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<Integer> getCount() {
    final String _sql = "SELECT COUNT(*) FROM TrackerEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns one row even for an empty table, so an empty table gives 0 here
          // rather than falling into the empty branch.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // A missing or NULL value surfaces as EmptyResultSetException, which the returned Single
          // delivers as an error carrying the SQL text.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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
  public Observable<List<TrackerEntity>> getAll() {
    // Rows are sorted by time_of_attack passed through datetime(), newest first. A value
    // datetime() cannot read becomes NULL, and since SQLite ranks NULL lowest, such rows come last
    // in this descending order.
    final String _sql = "SELECT * FROM TrackerEntity ORDER BY datetime(time_of_attack) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createObservable(__db, false, new String[]{"TrackerEntity"}, new Callable<List<TrackerEntity>>() {
      @Override
      public List<TrackerEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the row loop. A missing
          // column throws at this point instead of producing a partly filled list.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
          final int _cursorIndexOfMinutesBeforeTreatment = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_before_treatment");
          final int _cursorIndexOfTriggers = CursorUtil.getColumnIndexOrThrow(_cursor, "triggers");
          final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "locations");
          final int _cursorIndexOfEarlySymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "early_symptoms");
          final int _cursorIndexOfDidNotTreat = CursorUtil.getColumnIndexOrThrow(_cursor, "did_not_treat");
          final int _cursorIndexOfMedicationsTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "medications_taken");
          final int _cursorIndexOfHaveOtherMedications = CursorUtil.getColumnIndexOrThrow(_cursor, "have_other_medications");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfTimeOfAttack = CursorUtil.getColumnIndexOrThrow(_cursor, "time_of_attack");
          final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "draft");
          final int _cursorIndexOfIsBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
          final int _cursorIndexOfLastStep = CursorUtil.getColumnIndexOrThrow(_cursor, "last_step");
          final int _cursorIndexOfUtcOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset");
          // The list is sized to the row count up front; rows are appended in the order the query
          // returned them, so the SQL ordering is kept.
          final List<TrackerEntity> _result = new ArrayList<TrackerEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrackerEntity _item;
            _item = new TrackerEntity();
            // Each row becomes a fresh TrackerEntity filled field by field; nullable text columns
            // are checked with isNull before reading, while numeric columns are read directly.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _item.uid = null;
            } else {
              _item.uid = _cursor.getString(_cursorIndexOfUid);
            }
            _item.severity = _cursor.getInt(_cursorIndexOfSeverity);
            _item.minutesBeforeTreatment = _cursor.getInt(_cursorIndexOfMinutesBeforeTreatment);
            if (_cursor.isNull(_cursorIndexOfTriggers)) {
              _item.triggers = null;
            } else {
              _item.triggers = _cursor.getString(_cursorIndexOfTriggers);
            }
            if (_cursor.isNull(_cursorIndexOfLocations)) {
              _item.locations = null;
            } else {
              _item.locations = _cursor.getString(_cursorIndexOfLocations);
            }
            if (_cursor.isNull(_cursorIndexOfEarlySymptoms)) {
              _item.earlySymptoms = null;
            } else {
              _item.earlySymptoms = _cursor.getString(_cursorIndexOfEarlySymptoms);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDidNotTreat);
            // Reverses the 1/0 encoding used when writing: any nonzero stored value reads as true.
            _item.didNotTreat = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfMedicationsTaken)) {
              _item.medicationsTaken = null;
            } else {
              _item.medicationsTaken = _cursor.getString(_cursorIndexOfMedicationsTaken);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHaveOtherMedications);
            _item.haveOtherMedications = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _item.lastUpdated = null;
            } else {
              _item.lastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
            }
            if (_cursor.isNull(_cursorIndexOfTimeOfAttack)) {
              _item.timeOfAttack = null;
            } else {
              _item.timeOfAttack = _cursor.getString(_cursorIndexOfTimeOfAttack);
            }
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNeedsPush);
            _item.needsPush = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _item.deleted = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDraft);
            _item.isDraft = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsBackup);
            _item.isBackup = _tmp_5 != 0;
            _item.lastStep = _cursor.getInt(_cursorIndexOfLastStep);
            if (_cursor.isNull(_cursorIndexOfUtcOffset)) {
              _item.utcOffset = null;
            } else {
              _item.utcOffset = _cursor.getString(_cursorIndexOfUtcOffset);
            }
            // Every row is added; nothing here filters or deduplicates, so the SQL alone decides
            // which entries appear.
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
  public Single<TrackerEntity> getTrackerEntityById(final int id) {
    final String _sql = "SELECT * FROM TrackerEntity WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<TrackerEntity>() {
      @Override
      public TrackerEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
          final int _cursorIndexOfMinutesBeforeTreatment = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_before_treatment");
          final int _cursorIndexOfTriggers = CursorUtil.getColumnIndexOrThrow(_cursor, "triggers");
          final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "locations");
          final int _cursorIndexOfEarlySymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "early_symptoms");
          final int _cursorIndexOfDidNotTreat = CursorUtil.getColumnIndexOrThrow(_cursor, "did_not_treat");
          final int _cursorIndexOfMedicationsTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "medications_taken");
          final int _cursorIndexOfHaveOtherMedications = CursorUtil.getColumnIndexOrThrow(_cursor, "have_other_medications");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfTimeOfAttack = CursorUtil.getColumnIndexOrThrow(_cursor, "time_of_attack");
          final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "draft");
          final int _cursorIndexOfIsBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
          final int _cursorIndexOfLastStep = CursorUtil.getColumnIndexOrThrow(_cursor, "last_step");
          final int _cursorIndexOfUtcOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset");
          final TrackerEntity _result;
          // Only the first row is mapped; should several rows match, the rest are ignored.
          if(_cursor.moveToFirst()) {
            _result = new TrackerEntity();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _result.uid = null;
            } else {
              _result.uid = _cursor.getString(_cursorIndexOfUid);
            }
            _result.severity = _cursor.getInt(_cursorIndexOfSeverity);
            _result.minutesBeforeTreatment = _cursor.getInt(_cursorIndexOfMinutesBeforeTreatment);
            if (_cursor.isNull(_cursorIndexOfTriggers)) {
              _result.triggers = null;
            } else {
              _result.triggers = _cursor.getString(_cursorIndexOfTriggers);
            }
            if (_cursor.isNull(_cursorIndexOfLocations)) {
              _result.locations = null;
            } else {
              _result.locations = _cursor.getString(_cursorIndexOfLocations);
            }
            if (_cursor.isNull(_cursorIndexOfEarlySymptoms)) {
              _result.earlySymptoms = null;
            } else {
              _result.earlySymptoms = _cursor.getString(_cursorIndexOfEarlySymptoms);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDidNotTreat);
            _result.didNotTreat = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfMedicationsTaken)) {
              _result.medicationsTaken = null;
            } else {
              _result.medicationsTaken = _cursor.getString(_cursorIndexOfMedicationsTaken);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHaveOtherMedications);
            _result.haveOtherMedications = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _result.lastUpdated = null;
            } else {
              _result.lastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
            }
            if (_cursor.isNull(_cursorIndexOfTimeOfAttack)) {
              _result.timeOfAttack = null;
            } else {
              _result.timeOfAttack = _cursor.getString(_cursorIndexOfTimeOfAttack);
            }
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNeedsPush);
            _result.needsPush = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _result.deleted = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDraft);
            _result.isDraft = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsBackup);
            _result.isBackup = _tmp_5 != 0;
            _result.lastStep = _cursor.getInt(_cursorIndexOfLastStep);
            if (_cursor.isNull(_cursorIndexOfUtcOffset)) {
              _result.utcOffset = null;
            } else {
              _result.utcOffset = _cursor.getString(_cursorIndexOfUtcOffset);
            }
          } else {
            _result = null;
          }
          // An absent row is turned into an error here because a Single cannot complete without a
          // value.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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
  public Observable<List<TrackerEntity>> getAllNotDeleted() {
    final String _sql = "SELECT * FROM TrackerEntity WHERE deleted = 0 ORDER BY draft DESC, datetime(time_of_attack) DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createObservable(__db, false, new String[]{"TrackerEntity"}, new Callable<List<TrackerEntity>>() {
      @Override
      public List<TrackerEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
          final int _cursorIndexOfMinutesBeforeTreatment = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_before_treatment");
          final int _cursorIndexOfTriggers = CursorUtil.getColumnIndexOrThrow(_cursor, "triggers");
          final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "locations");
          final int _cursorIndexOfEarlySymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "early_symptoms");
          final int _cursorIndexOfDidNotTreat = CursorUtil.getColumnIndexOrThrow(_cursor, "did_not_treat");
          final int _cursorIndexOfMedicationsTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "medications_taken");
          final int _cursorIndexOfHaveOtherMedications = CursorUtil.getColumnIndexOrThrow(_cursor, "have_other_medications");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfTimeOfAttack = CursorUtil.getColumnIndexOrThrow(_cursor, "time_of_attack");
          final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "draft");
          final int _cursorIndexOfIsBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
          final int _cursorIndexOfLastStep = CursorUtil.getColumnIndexOrThrow(_cursor, "last_step");
          final int _cursorIndexOfUtcOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset");
          final List<TrackerEntity> _result = new ArrayList<TrackerEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrackerEntity _item;
            _item = new TrackerEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _item.uid = null;
            } else {
              _item.uid = _cursor.getString(_cursorIndexOfUid);
            }
            _item.severity = _cursor.getInt(_cursorIndexOfSeverity);
            _item.minutesBeforeTreatment = _cursor.getInt(_cursorIndexOfMinutesBeforeTreatment);
            if (_cursor.isNull(_cursorIndexOfTriggers)) {
              _item.triggers = null;
            } else {
              _item.triggers = _cursor.getString(_cursorIndexOfTriggers);
            }
            if (_cursor.isNull(_cursorIndexOfLocations)) {
              _item.locations = null;
            } else {
              _item.locations = _cursor.getString(_cursorIndexOfLocations);
            }
            if (_cursor.isNull(_cursorIndexOfEarlySymptoms)) {
              _item.earlySymptoms = null;
            } else {
              _item.earlySymptoms = _cursor.getString(_cursorIndexOfEarlySymptoms);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDidNotTreat);
            _item.didNotTreat = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfMedicationsTaken)) {
              _item.medicationsTaken = null;
            } else {
              _item.medicationsTaken = _cursor.getString(_cursorIndexOfMedicationsTaken);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHaveOtherMedications);
            _item.haveOtherMedications = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _item.lastUpdated = null;
            } else {
              _item.lastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
            }
            if (_cursor.isNull(_cursorIndexOfTimeOfAttack)) {
              _item.timeOfAttack = null;
            } else {
              _item.timeOfAttack = _cursor.getString(_cursorIndexOfTimeOfAttack);
            }
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNeedsPush);
            _item.needsPush = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _item.deleted = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDraft);
            _item.isDraft = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsBackup);
            _item.isBackup = _tmp_5 != 0;
            _item.lastStep = _cursor.getInt(_cursorIndexOfLastStep);
            if (_cursor.isNull(_cursorIndexOfUtcOffset)) {
              _item.utcOffset = null;
            } else {
              _item.utcOffset = _cursor.getString(_cursorIndexOfUtcOffset);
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
  public Observable<List<TrackerImageEntity>> getAllImages() {
    final String _sql = "SELECT * FROM TrackerImageEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createObservable(__db, false, new String[]{"TrackerImageEntity"}, new Callable<List<TrackerImageEntity>>() {
      @Override
      public List<TrackerImageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
          final List<TrackerImageEntity> _result = new ArrayList<TrackerImageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Column values are gathered into locals and then passed to the TrackerImageEntity
            // constructor in the same ten-field order as the table columns; reordering the
            // constructor's parameters would need this call changed to match.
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
            // The constructed image carries exactly what the row held, including a null byte array
            // when image_binary was NULL.
            _item = new TrackerImageEntity(_tmpId,_tmpUid,_tmpTrackerEntryId,_tmpName,_tmpDeleted,_tmpNeedsPush,_tmpImageFieldName,_tmpContentType,_tmpImageBinary,_tmpLastUpdated);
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
  public Single<List<TrackerImageEntity>> getDeletedImages() {
    // Example: an image with uid set and deleted = 1 under an entry with draft = 0 is returned;
    // the same image under a draft entry, or with an empty uid, is not.
    final String _sql = "SELECT TrackerImageEntity.* FROM TrackerImageEntity INNER JOIN TrackerEntity ON TrackerImageEntity.trackerEntryId = TrackerEntity.id WHERE TrackerEntity.draft = 0 AND TrackerImageEntity.trackerEntryId > 0 AND TrackerImageEntity.uid != '' AND TrackerImageEntity.uid IS NOT NULL AND TrackerImageEntity.deleted = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<TrackerImageEntity>>() {
      @Override
      public List<TrackerImageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
            _item = new TrackerImageEntity(_tmpId,_tmpUid,_tmpTrackerEntryId,_tmpName,_tmpDeleted,_tmpNeedsPush,_tmpImageFieldName,_tmpContentType,_tmpImageBinary,_tmpLastUpdated);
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
  public Single<List<TrackerImageEntity>> getNewImages() {
    // The parentheses around the two uid tests keep the OR from escaping the AND chain; without
    // them any image with an empty uid would match regardless of its entry or deleted flag.
    final String _sql = "SELECT TrackerImageEntity.* FROM TrackerImageEntity INNER JOIN TrackerEntity ON TrackerImageEntity.trackerEntryId = TrackerEntity.id WHERE TrackerEntity.draft = 0 AND TrackerImageEntity.trackerEntryId > 0 AND (TrackerImageEntity.uid == '' OR TrackerImageEntity.uid IS NULL) AND TrackerImageEntity.deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<TrackerImageEntity>>() {
      @Override
      public List<TrackerImageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
            _item = new TrackerImageEntity(_tmpId,_tmpUid,_tmpTrackerEntryId,_tmpName,_tmpDeleted,_tmpNeedsPush,_tmpImageFieldName,_tmpContentType,_tmpImageBinary,_tmpLastUpdated);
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
  public Single<List<TrackerEntity>> getLocalOnlyEntries() {
    final String _sql = "SELECT * FROM TrackerEntity WHERE (uid == '' OR uid IS NULL) AND draft = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<TrackerEntity>>() {
      @Override
      public List<TrackerEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
          final int _cursorIndexOfMinutesBeforeTreatment = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_before_treatment");
          final int _cursorIndexOfTriggers = CursorUtil.getColumnIndexOrThrow(_cursor, "triggers");
          final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "locations");
          final int _cursorIndexOfEarlySymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "early_symptoms");
          final int _cursorIndexOfDidNotTreat = CursorUtil.getColumnIndexOrThrow(_cursor, "did_not_treat");
          final int _cursorIndexOfMedicationsTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "medications_taken");
          final int _cursorIndexOfHaveOtherMedications = CursorUtil.getColumnIndexOrThrow(_cursor, "have_other_medications");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfTimeOfAttack = CursorUtil.getColumnIndexOrThrow(_cursor, "time_of_attack");
          final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "draft");
          final int _cursorIndexOfIsBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
          final int _cursorIndexOfLastStep = CursorUtil.getColumnIndexOrThrow(_cursor, "last_step");
          final int _cursorIndexOfUtcOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset");
          final List<TrackerEntity> _result = new ArrayList<TrackerEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrackerEntity _item;
            _item = new TrackerEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _item.uid = null;
            } else {
              _item.uid = _cursor.getString(_cursorIndexOfUid);
            }
            _item.severity = _cursor.getInt(_cursorIndexOfSeverity);
            _item.minutesBeforeTreatment = _cursor.getInt(_cursorIndexOfMinutesBeforeTreatment);
            if (_cursor.isNull(_cursorIndexOfTriggers)) {
              _item.triggers = null;
            } else {
              _item.triggers = _cursor.getString(_cursorIndexOfTriggers);
            }
            if (_cursor.isNull(_cursorIndexOfLocations)) {
              _item.locations = null;
            } else {
              _item.locations = _cursor.getString(_cursorIndexOfLocations);
            }
            if (_cursor.isNull(_cursorIndexOfEarlySymptoms)) {
              _item.earlySymptoms = null;
            } else {
              _item.earlySymptoms = _cursor.getString(_cursorIndexOfEarlySymptoms);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDidNotTreat);
            _item.didNotTreat = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfMedicationsTaken)) {
              _item.medicationsTaken = null;
            } else {
              _item.medicationsTaken = _cursor.getString(_cursorIndexOfMedicationsTaken);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHaveOtherMedications);
            _item.haveOtherMedications = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _item.lastUpdated = null;
            } else {
              _item.lastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
            }
            if (_cursor.isNull(_cursorIndexOfTimeOfAttack)) {
              _item.timeOfAttack = null;
            } else {
              _item.timeOfAttack = _cursor.getString(_cursorIndexOfTimeOfAttack);
            }
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNeedsPush);
            _item.needsPush = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _item.deleted = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDraft);
            _item.isDraft = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsBackup);
            _item.isBackup = _tmp_5 != 0;
            _item.lastStep = _cursor.getInt(_cursorIndexOfLastStep);
            if (_cursor.isNull(_cursorIndexOfUtcOffset)) {
              _item.utcOffset = null;
            } else {
              _item.utcOffset = _cursor.getString(_cursorIndexOfUtcOffset);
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
  public Single<List<TrackerEntity>> getDirtyEntries() {
    final String _sql = "SELECT * FROM TrackerEntity WHERE needs_push = 1 AND draft = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<TrackerEntity>>() {
      @Override
      public List<TrackerEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
          final int _cursorIndexOfMinutesBeforeTreatment = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_before_treatment");
          final int _cursorIndexOfTriggers = CursorUtil.getColumnIndexOrThrow(_cursor, "triggers");
          final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "locations");
          final int _cursorIndexOfEarlySymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "early_symptoms");
          final int _cursorIndexOfDidNotTreat = CursorUtil.getColumnIndexOrThrow(_cursor, "did_not_treat");
          final int _cursorIndexOfMedicationsTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "medications_taken");
          final int _cursorIndexOfHaveOtherMedications = CursorUtil.getColumnIndexOrThrow(_cursor, "have_other_medications");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfTimeOfAttack = CursorUtil.getColumnIndexOrThrow(_cursor, "time_of_attack");
          final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "draft");
          final int _cursorIndexOfIsBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
          final int _cursorIndexOfLastStep = CursorUtil.getColumnIndexOrThrow(_cursor, "last_step");
          final int _cursorIndexOfUtcOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset");
          final List<TrackerEntity> _result = new ArrayList<TrackerEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrackerEntity _item;
            _item = new TrackerEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _item.uid = null;
            } else {
              _item.uid = _cursor.getString(_cursorIndexOfUid);
            }
            _item.severity = _cursor.getInt(_cursorIndexOfSeverity);
            _item.minutesBeforeTreatment = _cursor.getInt(_cursorIndexOfMinutesBeforeTreatment);
            if (_cursor.isNull(_cursorIndexOfTriggers)) {
              _item.triggers = null;
            } else {
              _item.triggers = _cursor.getString(_cursorIndexOfTriggers);
            }
            if (_cursor.isNull(_cursorIndexOfLocations)) {
              _item.locations = null;
            } else {
              _item.locations = _cursor.getString(_cursorIndexOfLocations);
            }
            if (_cursor.isNull(_cursorIndexOfEarlySymptoms)) {
              _item.earlySymptoms = null;
            } else {
              _item.earlySymptoms = _cursor.getString(_cursorIndexOfEarlySymptoms);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDidNotTreat);
            _item.didNotTreat = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfMedicationsTaken)) {
              _item.medicationsTaken = null;
            } else {
              _item.medicationsTaken = _cursor.getString(_cursorIndexOfMedicationsTaken);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHaveOtherMedications);
            _item.haveOtherMedications = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _item.lastUpdated = null;
            } else {
              _item.lastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
            }
            if (_cursor.isNull(_cursorIndexOfTimeOfAttack)) {
              _item.timeOfAttack = null;
            } else {
              _item.timeOfAttack = _cursor.getString(_cursorIndexOfTimeOfAttack);
            }
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNeedsPush);
            _item.needsPush = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _item.deleted = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDraft);
            _item.isDraft = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsBackup);
            _item.isBackup = _tmp_5 != 0;
            _item.lastStep = _cursor.getInt(_cursorIndexOfLastStep);
            if (_cursor.isNull(_cursorIndexOfUtcOffset)) {
              _item.utcOffset = null;
            } else {
              _item.utcOffset = _cursor.getString(_cursorIndexOfUtcOffset);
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
  public Maybe<TrackerEntity> getEntityByUid(final String uid) {
    final String _sql = "SELECT * FROM TrackerEntity WHERE uid == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // Plain Maybe.fromCallable rather than a Room observable, so the lookup runs once per
    // subscription and does not repeat when the table changes. Returning null from the callable is
    // what makes the Maybe complete empty.
    return Maybe.fromCallable(new Callable<TrackerEntity>() {
      @Override
      public TrackerEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
          final int _cursorIndexOfMinutesBeforeTreatment = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_before_treatment");
          final int _cursorIndexOfTriggers = CursorUtil.getColumnIndexOrThrow(_cursor, "triggers");
          final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "locations");
          final int _cursorIndexOfEarlySymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "early_symptoms");
          final int _cursorIndexOfDidNotTreat = CursorUtil.getColumnIndexOrThrow(_cursor, "did_not_treat");
          final int _cursorIndexOfMedicationsTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "medications_taken");
          final int _cursorIndexOfHaveOtherMedications = CursorUtil.getColumnIndexOrThrow(_cursor, "have_other_medications");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfTimeOfAttack = CursorUtil.getColumnIndexOrThrow(_cursor, "time_of_attack");
          final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "draft");
          final int _cursorIndexOfIsBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
          final int _cursorIndexOfLastStep = CursorUtil.getColumnIndexOrThrow(_cursor, "last_step");
          final int _cursorIndexOfUtcOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset");
          final TrackerEntity _result;
          // If more than one row shares the uid, only the first one returned is mapped.
          if(_cursor.moveToFirst()) {
            _result = new TrackerEntity();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _result.uid = null;
            } else {
              _result.uid = _cursor.getString(_cursorIndexOfUid);
            }
            _result.severity = _cursor.getInt(_cursorIndexOfSeverity);
            _result.minutesBeforeTreatment = _cursor.getInt(_cursorIndexOfMinutesBeforeTreatment);
            if (_cursor.isNull(_cursorIndexOfTriggers)) {
              _result.triggers = null;
            } else {
              _result.triggers = _cursor.getString(_cursorIndexOfTriggers);
            }
            if (_cursor.isNull(_cursorIndexOfLocations)) {
              _result.locations = null;
            } else {
              _result.locations = _cursor.getString(_cursorIndexOfLocations);
            }
            if (_cursor.isNull(_cursorIndexOfEarlySymptoms)) {
              _result.earlySymptoms = null;
            } else {
              _result.earlySymptoms = _cursor.getString(_cursorIndexOfEarlySymptoms);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDidNotTreat);
            _result.didNotTreat = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfMedicationsTaken)) {
              _result.medicationsTaken = null;
            } else {
              _result.medicationsTaken = _cursor.getString(_cursorIndexOfMedicationsTaken);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHaveOtherMedications);
            _result.haveOtherMedications = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _result.lastUpdated = null;
            } else {
              _result.lastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
            }
            if (_cursor.isNull(_cursorIndexOfTimeOfAttack)) {
              _result.timeOfAttack = null;
            } else {
              _result.timeOfAttack = _cursor.getString(_cursorIndexOfTimeOfAttack);
            }
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNeedsPush);
            _result.needsPush = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _result.deleted = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDraft);
            _result.isDraft = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsBackup);
            _result.isBackup = _tmp_5 != 0;
            _result.lastStep = _cursor.getInt(_cursorIndexOfLastStep);
            if (_cursor.isNull(_cursorIndexOfUtcOffset)) {
              _result.utcOffset = null;
            } else {
              _result.utcOffset = _cursor.getString(_cursorIndexOfUtcOffset);
            }
          } else {
            _result = null;
          }
          // Unlike the Single lookups, an absent row is not an error here; the null result simply
          // ends the Maybe with no item.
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
  Single<List<TrackerEntityWithPhotos>> _loadTrackerEntriesWithImages(final String[] uids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM TrackerEntity WHERE uid IN (");
    final int _inputSize = uids == null ? 1 : uids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (uids == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : uids) {
        // A null element is bound as NULL; it matches nothing, while the other uids in the list
        // still match normally.
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex ++;
      }
    }
    // The statement is bound when this method is called and released only in finalize, so each
    // subscription reruns the same uid list.
    return RxRoom.createSingle(new Callable<List<TrackerEntityWithPhotos>>() {
      @Override
      public List<TrackerEntityWithPhotos> call() throws Exception {
        // Both reads run inside one transaction, so the images loaded belong to the same state of
        // the tables as the entry rows.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
            final int _cursorIndexOfMinutesBeforeTreatment = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_before_treatment");
            final int _cursorIndexOfTriggers = CursorUtil.getColumnIndexOrThrow(_cursor, "triggers");
            final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "locations");
            final int _cursorIndexOfEarlySymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "early_symptoms");
            final int _cursorIndexOfDidNotTreat = CursorUtil.getColumnIndexOrThrow(_cursor, "did_not_treat");
            final int _cursorIndexOfMedicationsTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "medications_taken");
            final int _cursorIndexOfHaveOtherMedications = CursorUtil.getColumnIndexOrThrow(_cursor, "have_other_medications");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
            final int _cursorIndexOfTimeOfAttack = CursorUtil.getColumnIndexOrThrow(_cursor, "time_of_attack");
            final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "draft");
            final int _cursorIndexOfIsBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
            final int _cursorIndexOfLastStep = CursorUtil.getColumnIndexOrThrow(_cursor, "last_step");
            final int _cursorIndexOfUtcOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset");
            // Keyed by entry id, holding one image list per distinct entry; the relation fetch
            // below fills these lists in place.
            final LongSparseArray<ArrayList<TrackerImageEntity>> _collectionPhotos = new LongSparseArray<ArrayList<TrackerImageEntity>>();
            while(_cursor.moveToNext()) {
              final Long _tmpKey;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getLong(_cursorIndexOfId);
              }
              if (_tmpKey != null) {
                // The containsKey check keeps the first list for an id, so rows that repeat an id
                // share one list instead of replacing it.
                if (!_collectionPhotos.containsKey(_tmpKey)) {
                  _collectionPhotos.put(_tmpKey, new ArrayList<TrackerImageEntity>());
                }
              }
            }
            // Rewinds to before the first row; without this, the second loop would start past the
            // end and build an empty result.
            _cursor.moveToPosition(-1);
            // Loads images for every collected id in one batched query before any result object is
            // built, so each entry's photo list is already complete when attached below.
            __fetchRelationshipTrackerImageEntityAscomZenrivexRuconestDataPersistenceEntitiesTrackerImageEntity(_collectionPhotos);
            final List<TrackerEntityWithPhotos> _result = new ArrayList<TrackerEntityWithPhotos>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final TrackerEntityWithPhotos _item_1;
              final TrackerEntity _tmpEntry;
              // The entry is left null only when every column of the row is NULL; any non-null
              // column makes a full TrackerEntity.
              if ( ! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfSeverity) && _cursor.isNull(_cursorIndexOfMinutesBeforeTreatment) && _cursor.isNull(_cursorIndexOfTriggers) && _cursor.isNull(_cursorIndexOfLocations) && _cursor.isNull(_cursorIndexOfEarlySymptoms) && _cursor.isNull(_cursorIndexOfDidNotTreat) && _cursor.isNull(_cursorIndexOfMedicationsTaken) && _cursor.isNull(_cursorIndexOfHaveOtherMedications) && _cursor.isNull(_cursorIndexOfLastUpdated) && _cursor.isNull(_cursorIndexOfTimeOfAttack) && _cursor.isNull(_cursorIndexOfNeedsPush) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfIsDraft) && _cursor.isNull(_cursorIndexOfIsBackup) && _cursor.isNull(_cursorIndexOfLastStep) && _cursor.isNull(_cursorIndexOfUtcOffset))) {
                _tmpEntry = new TrackerEntity();
                _tmpEntry.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfUid)) {
                  _tmpEntry.uid = null;
                } else {
                  _tmpEntry.uid = _cursor.getString(_cursorIndexOfUid);
                }
                _tmpEntry.severity = _cursor.getInt(_cursorIndexOfSeverity);
                _tmpEntry.minutesBeforeTreatment = _cursor.getInt(_cursorIndexOfMinutesBeforeTreatment);
                if (_cursor.isNull(_cursorIndexOfTriggers)) {
                  _tmpEntry.triggers = null;
                } else {
                  _tmpEntry.triggers = _cursor.getString(_cursorIndexOfTriggers);
                }
                if (_cursor.isNull(_cursorIndexOfLocations)) {
                  _tmpEntry.locations = null;
                } else {
                  _tmpEntry.locations = _cursor.getString(_cursorIndexOfLocations);
                }
                if (_cursor.isNull(_cursorIndexOfEarlySymptoms)) {
                  _tmpEntry.earlySymptoms = null;
                } else {
                  _tmpEntry.earlySymptoms = _cursor.getString(_cursorIndexOfEarlySymptoms);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDidNotTreat);
                _tmpEntry.didNotTreat = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfMedicationsTaken)) {
                  _tmpEntry.medicationsTaken = null;
                } else {
                  _tmpEntry.medicationsTaken = _cursor.getString(_cursorIndexOfMedicationsTaken);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHaveOtherMedications);
                _tmpEntry.haveOtherMedications = _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
                  _tmpEntry.lastUpdated = null;
                } else {
                  _tmpEntry.lastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
                }
                if (_cursor.isNull(_cursorIndexOfTimeOfAttack)) {
                  _tmpEntry.timeOfAttack = null;
                } else {
                  _tmpEntry.timeOfAttack = _cursor.getString(_cursorIndexOfTimeOfAttack);
                }
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfNeedsPush);
                _tmpEntry.needsPush = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpEntry.deleted = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDraft);
                _tmpEntry.isDraft = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsBackup);
                _tmpEntry.isBackup = _tmp_5 != 0;
                _tmpEntry.lastStep = _cursor.getInt(_cursorIndexOfLastStep);
                if (_cursor.isNull(_cursorIndexOfUtcOffset)) {
                  _tmpEntry.utcOffset = null;
                } else {
                  _tmpEntry.utcOffset = _cursor.getString(_cursorIndexOfUtcOffset);
                }
              }  else  {
                _tmpEntry = null;
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              }
              final ArrayList<TrackerImageEntity> _tmpPhotosCollection;
              // A row with an id takes the list filled earlier, possibly empty if it has no
              // images; a row with a NULL id gets a fresh empty list instead of none.
              if (_tmpKey_1 != null) {
                _tmpPhotosCollection = _collectionPhotos.get(_tmpKey_1);
              } else {
                _tmpPhotosCollection = new ArrayList<TrackerImageEntity>();
              }
              // Each result pairs the mapped entry with its photo list; two rows with the same id
              // would hold the same list object.
              _item_1 = new TrackerEntityWithPhotos();
              _item_1.entry = _tmpEntry;
              _item_1.photos = _tmpPhotosCollection;
              _result.add(_item_1);
            }
            // Commits only after every row is mapped; an exception while mapping ends the
            // transaction without marking it successful.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  Single<List<TrackerEntityWithPhotos>> _loadTrackerEntriesWithImages(final int[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM TrackerEntity WHERE id in (");
    final int _inputSize = ids == null ? 1 : ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (ids == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (int _item : ids) {
        // Placeholders are filled in array order; with ids {4, 9} the text reads id in (?,?) with
        // 4 bound first and 9 second.
        _statement.bindLong(_argIndex, _item);
        _argIndex ++;
      }
    }
    return RxRoom.createSingle(new Callable<List<TrackerEntityWithPhotos>>() {
      @Override
      public List<TrackerEntityWithPhotos> call() throws Exception {
        // Both the entry query and the image lookup run in one transaction, as in the uid variant.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
            final int _cursorIndexOfMinutesBeforeTreatment = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_before_treatment");
            final int _cursorIndexOfTriggers = CursorUtil.getColumnIndexOrThrow(_cursor, "triggers");
            final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "locations");
            final int _cursorIndexOfEarlySymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "early_symptoms");
            final int _cursorIndexOfDidNotTreat = CursorUtil.getColumnIndexOrThrow(_cursor, "did_not_treat");
            final int _cursorIndexOfMedicationsTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "medications_taken");
            final int _cursorIndexOfHaveOtherMedications = CursorUtil.getColumnIndexOrThrow(_cursor, "have_other_medications");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
            final int _cursorIndexOfTimeOfAttack = CursorUtil.getColumnIndexOrThrow(_cursor, "time_of_attack");
            final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "draft");
            final int _cursorIndexOfIsBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
            final int _cursorIndexOfLastStep = CursorUtil.getColumnIndexOrThrow(_cursor, "last_step");
            final int _cursorIndexOfUtcOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset");
            final LongSparseArray<ArrayList<TrackerImageEntity>> _collectionPhotos = new LongSparseArray<ArrayList<TrackerImageEntity>>();
            while(_cursor.moveToNext()) {
              final Long _tmpKey;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getLong(_cursorIndexOfId);
              }
              if (_tmpKey != null) {
                if (!_collectionPhotos.containsKey(_tmpKey)) {
                  _collectionPhotos.put(_tmpKey, new ArrayList<TrackerImageEntity>());
                }
              }
            }
            // Rewind needed for the second pass, exactly as in the uid variant.
            _cursor.moveToPosition(-1);
            // One batched image query for every distinct entry id gathered in the first pass.
            __fetchRelationshipTrackerImageEntityAscomZenrivexRuconestDataPersistenceEntitiesTrackerImageEntity(_collectionPhotos);
            final List<TrackerEntityWithPhotos> _result = new ArrayList<TrackerEntityWithPhotos>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final TrackerEntityWithPhotos _item_1;
              final TrackerEntity _tmpEntry;
              if ( ! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfSeverity) && _cursor.isNull(_cursorIndexOfMinutesBeforeTreatment) && _cursor.isNull(_cursorIndexOfTriggers) && _cursor.isNull(_cursorIndexOfLocations) && _cursor.isNull(_cursorIndexOfEarlySymptoms) && _cursor.isNull(_cursorIndexOfDidNotTreat) && _cursor.isNull(_cursorIndexOfMedicationsTaken) && _cursor.isNull(_cursorIndexOfHaveOtherMedications) && _cursor.isNull(_cursorIndexOfLastUpdated) && _cursor.isNull(_cursorIndexOfTimeOfAttack) && _cursor.isNull(_cursorIndexOfNeedsPush) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfIsDraft) && _cursor.isNull(_cursorIndexOfIsBackup) && _cursor.isNull(_cursorIndexOfLastStep) && _cursor.isNull(_cursorIndexOfUtcOffset))) {
                _tmpEntry = new TrackerEntity();
                _tmpEntry.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfUid)) {
                  _tmpEntry.uid = null;
                } else {
                  _tmpEntry.uid = _cursor.getString(_cursorIndexOfUid);
                }
                _tmpEntry.severity = _cursor.getInt(_cursorIndexOfSeverity);
                _tmpEntry.minutesBeforeTreatment = _cursor.getInt(_cursorIndexOfMinutesBeforeTreatment);
                if (_cursor.isNull(_cursorIndexOfTriggers)) {
                  _tmpEntry.triggers = null;
                } else {
                  _tmpEntry.triggers = _cursor.getString(_cursorIndexOfTriggers);
                }
                if (_cursor.isNull(_cursorIndexOfLocations)) {
                  _tmpEntry.locations = null;
                } else {
                  _tmpEntry.locations = _cursor.getString(_cursorIndexOfLocations);
                }
                if (_cursor.isNull(_cursorIndexOfEarlySymptoms)) {
                  _tmpEntry.earlySymptoms = null;
                } else {
                  _tmpEntry.earlySymptoms = _cursor.getString(_cursorIndexOfEarlySymptoms);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDidNotTreat);
                _tmpEntry.didNotTreat = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfMedicationsTaken)) {
                  _tmpEntry.medicationsTaken = null;
                } else {
                  _tmpEntry.medicationsTaken = _cursor.getString(_cursorIndexOfMedicationsTaken);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHaveOtherMedications);
                _tmpEntry.haveOtherMedications = _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
                  _tmpEntry.lastUpdated = null;
                } else {
                  _tmpEntry.lastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
                }
                if (_cursor.isNull(_cursorIndexOfTimeOfAttack)) {
                  _tmpEntry.timeOfAttack = null;
                } else {
                  _tmpEntry.timeOfAttack = _cursor.getString(_cursorIndexOfTimeOfAttack);
                }
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfNeedsPush);
                _tmpEntry.needsPush = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpEntry.deleted = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDraft);
                _tmpEntry.isDraft = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsBackup);
                _tmpEntry.isBackup = _tmp_5 != 0;
                _tmpEntry.lastStep = _cursor.getInt(_cursorIndexOfLastStep);
                if (_cursor.isNull(_cursorIndexOfUtcOffset)) {
                  _tmpEntry.utcOffset = null;
                } else {
                  _tmpEntry.utcOffset = _cursor.getString(_cursorIndexOfUtcOffset);
                }
              }  else  {
                _tmpEntry = null;
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              }
              final ArrayList<TrackerImageEntity> _tmpPhotosCollection;
              // A NULL id falls back to an empty list, so photos is never null in the results.
              if (_tmpKey_1 != null) {
                _tmpPhotosCollection = _collectionPhotos.get(_tmpKey_1);
              } else {
                _tmpPhotosCollection = new ArrayList<TrackerImageEntity>();
              }
              _item_1 = new TrackerEntityWithPhotos();
              _item_1.entry = _tmpEntry;
              _item_1.photos = _tmpPhotosCollection;
              _result.add(_item_1);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  Single<List<TrackerImageEntity>> _getImagesForTrackerEntry(final int trackerId) {
    final String _sql = "SELECT * FROM TrackerImageEntity WHERE trackerEntryId = ? AND uid != '' AND uid IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trackerId);
    return RxRoom.createSingle(new Callable<List<TrackerImageEntity>>() {
      @Override
      public List<TrackerImageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
            _item = new TrackerImageEntity(_tmpId,_tmpUid,_tmpTrackerEntryId,_tmpName,_tmpDeleted,_tmpNeedsPush,_tmpImageFieldName,_tmpContentType,_tmpImageBinary,_tmpLastUpdated);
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
  public Maybe<TrackerEntity> getMostRecentTrackerEntity() {
    // LIMIT 1 means at most one row reaches the cursor, so the single moveToFirst below covers
    // every case.
    final String _sql = "SELECT * From TrackerEntity ORDER BY datetime(last_updated) DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<TrackerEntity>() {
      @Override
      public TrackerEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
          final int _cursorIndexOfMinutesBeforeTreatment = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_before_treatment");
          final int _cursorIndexOfTriggers = CursorUtil.getColumnIndexOrThrow(_cursor, "triggers");
          final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "locations");
          final int _cursorIndexOfEarlySymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "early_symptoms");
          final int _cursorIndexOfDidNotTreat = CursorUtil.getColumnIndexOrThrow(_cursor, "did_not_treat");
          final int _cursorIndexOfMedicationsTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "medications_taken");
          final int _cursorIndexOfHaveOtherMedications = CursorUtil.getColumnIndexOrThrow(_cursor, "have_other_medications");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfTimeOfAttack = CursorUtil.getColumnIndexOrThrow(_cursor, "time_of_attack");
          final int _cursorIndexOfNeedsPush = CursorUtil.getColumnIndexOrThrow(_cursor, "needs_push");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "draft");
          final int _cursorIndexOfIsBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
          final int _cursorIndexOfLastStep = CursorUtil.getColumnIndexOrThrow(_cursor, "last_step");
          final int _cursorIndexOfUtcOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset");
          final TrackerEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new TrackerEntity();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _result.uid = null;
            } else {
              _result.uid = _cursor.getString(_cursorIndexOfUid);
            }
            _result.severity = _cursor.getInt(_cursorIndexOfSeverity);
            _result.minutesBeforeTreatment = _cursor.getInt(_cursorIndexOfMinutesBeforeTreatment);
            if (_cursor.isNull(_cursorIndexOfTriggers)) {
              _result.triggers = null;
            } else {
              _result.triggers = _cursor.getString(_cursorIndexOfTriggers);
            }
            if (_cursor.isNull(_cursorIndexOfLocations)) {
              _result.locations = null;
            } else {
              _result.locations = _cursor.getString(_cursorIndexOfLocations);
            }
            if (_cursor.isNull(_cursorIndexOfEarlySymptoms)) {
              _result.earlySymptoms = null;
            } else {
              _result.earlySymptoms = _cursor.getString(_cursorIndexOfEarlySymptoms);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDidNotTreat);
            _result.didNotTreat = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfMedicationsTaken)) {
              _result.medicationsTaken = null;
            } else {
              _result.medicationsTaken = _cursor.getString(_cursorIndexOfMedicationsTaken);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHaveOtherMedications);
            _result.haveOtherMedications = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _result.lastUpdated = null;
            } else {
              _result.lastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
            }
            if (_cursor.isNull(_cursorIndexOfTimeOfAttack)) {
              _result.timeOfAttack = null;
            } else {
              _result.timeOfAttack = _cursor.getString(_cursorIndexOfTimeOfAttack);
            }
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNeedsPush);
            _result.needsPush = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _result.deleted = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDraft);
            _result.isDraft = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsBackup);
            _result.isBackup = _tmp_5 != 0;
            _result.lastStep = _cursor.getInt(_cursorIndexOfLastStep);
            if (_cursor.isNull(_cursorIndexOfUtcOffset)) {
              _result.utcOffset = null;
            } else {
              _result.utcOffset = _cursor.getString(_cursorIndexOfUtcOffset);
            }
          } else {
            _result = null;
          }
          // A null result here completes the Maybe empty instead of signalling an error.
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

  // Reports that no type converter classes are needed: every column maps straight to an int,
  // boolean, String or byte array.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills the per-entry image lists in _map, whose keys are entry ids, with every image row
  // pointing at one of those ids. Callers must build the map with one list per key beforehand;
  // this method only appends to existing lists and never adds keys.
  private void __fetchRelationshipTrackerImageEntityAscomZenrivexRuconestDataPersistenceEntitiesTrackerImageEntity(
      final LongSparseArray<ArrayList<TrackerImageEntity>> _map) {
    // No keys means no entries were found, so no query is run and nothing is added.
    if (_map.isEmpty()) {
      return;
    }
    // SQLite caps the number of bound parameters, and Room's limit is 999. A larger map is handed
    // to RelationUtil, which calls this method back on smaller batches of keys, so each query
    // stays within the cap; for example, 1200 keys go out as one batch of 999 and one of 201.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipTrackerImageEntityAscomZenrivexRuconestDataPersistenceEntitiesTrackerImageEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Columns are named explicitly in a fixed order, which is what lets the indexes 0 to 9 below
    // be hard-coded instead of looked up by name.
    _stringBuilder.append("SELECT `id`,`uid`,`trackerEntryId`,`name`,`deleted`,`needs_push`,`image_field_name`,`content_type`,`image_binary`,`last_updated` FROM `TrackerImageEntity` WHERE `trackerEntryId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Every key is bound in the map's own order; order does not matter to IN, it only has to give
    // one argument per placeholder.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // This query opens no transaction of its own; it relies on the transaction its callers already
    // hold.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "trackerEntryId");
      // Without a trackerEntryId column no row can be matched to an entry, so the lists are left
      // empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      // These positions mirror the SELECT column list above; adding or moving a column there means
      // renumbering here.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfUid = 1;
      final int _cursorIndexOfTrackerEntryId = 2;
      final int _cursorIndexOfName = 3;
      final int _cursorIndexOfDeleted = 4;
      final int _cursorIndexOfNeedsPush = 5;
      final int _cursorIndexOfImageFieldName = 6;
      final int _cursorIndexOfContentType = 7;
      final int _cursorIndexOfImageBinary = 8;
      final int _cursorIndexOfLastUpdated = 9;
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows whose entry id is not a key in the map are skipped; the IN clause should already
        // prevent this, but the lookup keeps a stray row from causing a null dereference.
        ArrayList<TrackerImageEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final TrackerImageEntity _item_1;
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
          _item_1 = new TrackerImageEntity(_tmpId,_tmpUid,_tmpTrackerEntryId,_tmpName,_tmpDeleted,_tmpNeedsPush,_tmpImageFieldName,_tmpContentType,_tmpImageBinary,_tmpLastUpdated);
          // Appends to the list object stored in the map, so the caller sees the image through the
          // same list it later attaches to the entry.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed even when mapping a row throws, before the exception leaves this
      // method.
      _cursor.close();
    }
  }
}
