package com.zenrivex.ruconest.data.persistence;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of AppDatabase, written by hand (AppDatabase has no @Database annotation,
 * so room-compiler generates nothing). Room.databaseBuilder finds this class by name through
 * reflection. The tables are the ones the committed DAO implementations query: TrackerEntity,
 * TrackerImageEntity, UserProfileEntity, RpaProfileEntity and documentsEntity. TrackerImageEntity
 * has no foreign key: it also holds the profile and document images, whose trackerEntryId is 0.
 * Schema version 10 is the one MIGRATION_9_10 leads to (utc_offset on TrackerEntity).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // MD5 of the CREATE statements below. Room stores it in room_master_table and refuses to open a
  // file whose stored hash differs; change it whenever the schema changes.
  private static final String IDENTITY_HASH = "e2970626937f98abd76628c1b61961ff";

  private volatile TrackerEntryDao _trackerEntryDao;

  private volatile ProfileDao _profileDao;

  private volatile DocumentsDao _documentsDao;

  private volatile ImageDao _imageDao;

  private volatile RpaProfileDao _rpaProfileDao;

  // Room 2.8 asks for this open delegate first and only falls back to createOpenHelper when it is
  // not implemented. With an openHelperFactory (SQLCipher's SupportFactory) or the default
  // framework factory, Room runs the delegate through that SupportSQLiteOpenHelper, so
  // getOpenHelper() and the SupportSQLite calls in the DAOs keep working.
  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(10, IDENTITY_HASH, IDENTITY_HASH) {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `TrackerEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `severity` INTEGER NOT NULL, `minutes_before_treatment` INTEGER NOT NULL, `triggers` TEXT, `locations` TEXT, `early_symptoms` TEXT, `did_not_treat` INTEGER NOT NULL, `medications_taken` TEXT, `have_other_medications` INTEGER NOT NULL, `last_updated` TEXT, `time_of_attack` TEXT, `needs_push` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `draft` INTEGER NOT NULL, `backup` INTEGER NOT NULL, `last_step` INTEGER NOT NULL, `utc_offset` TEXT)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `TrackerImageEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `trackerEntryId` INTEGER NOT NULL, `name` TEXT, `deleted` INTEGER NOT NULL, `needs_push` INTEGER NOT NULL, `image_field_name` TEXT, `content_type` TEXT, `image_binary` BLOB, `last_updated` TEXT)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `UserProfileEntity` (`id` INTEGER NOT NULL, `data` TEXT, `needs_push` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `RpaProfileEntity` (`id` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `documentsEntity` (`id` INTEGER NOT NULL, `hasNotesPushed` INTEGER NOT NULL, `lastUpdated` TEXT, `doctorInfo` TEXT, PRIMARY KEY(`id`))");
      }

      // Used by destructive migration (getInMemoryInstance) before createAllTables runs again.
      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `TrackerEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `TrackerImageEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `UserProfileEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `RpaProfileEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `documentsEntity`");
      }

      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      // The schema is not compared column by column after create or migration.
      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection connection) {
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  // Every table a DAO observes through RxRoom must be named here, or the observable is never told
  // about changes. There are no shadow (FTS) tables and no views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TrackerEntity", "TrackerImageEntity", "UserProfileEntity", "RpaProfileEntity", "documentsEntity");
  }

  // Room's performClear must not run on the main thread; it deletes every row in one transaction
  // and then checkpoints and vacuums the file.
  @Override
  public void clearAllTables() {
    super.performClear(false, "TrackerEntity", "TrackerImageEntity", "UserProfileEntity", "RpaProfileEntity", "documentsEntity");
  }

  @Override
  public TrackerEntryDao trackerEntryDao() {
    if (_trackerEntryDao != null) {
      return _trackerEntryDao;
    } else {
      synchronized(this) {
        if(_trackerEntryDao == null) {
          _trackerEntryDao = new TrackerEntryDao_Impl(this);
        }
        return _trackerEntryDao;
      }
    }
  }

  @Override
  public ProfileDao profileDao() {
    if (_profileDao != null) {
      return _profileDao;
    } else {
      synchronized(this) {
        if(_profileDao == null) {
          _profileDao = new ProfileDao_Impl(this);
        }
        return _profileDao;
      }
    }
  }

  @Override
  public DocumentsDao DocumentsDao() {
    if (_documentsDao != null) {
      return _documentsDao;
    } else {
      synchronized(this) {
        if(_documentsDao == null) {
          _documentsDao = new DocumentsDao_Impl(this);
        }
        return _documentsDao;
      }
    }
  }

  @Override
  public ImageDao imageDao() {
    if (_imageDao != null) {
      return _imageDao;
    } else {
      synchronized(this) {
        if(_imageDao == null) {
          _imageDao = new ImageDao_Impl(this);
        }
        return _imageDao;
      }
    }
  }

  @Override
  public RpaProfileDao RpaDao() {
    if (_rpaProfileDao != null) {
      return _rpaProfileDao;
    } else {
      synchronized(this) {
        if(_rpaProfileDao == null) {
          _rpaProfileDao = new RpaProfileDao_Impl(this);
        }
        return _rpaProfileDao;
      }
    }
  }
}
