/*
 * Holds one Room database for the app, encrypted through SQLCipher with a passphrase read from the
 * automatically keyed vault. getInstance opens the on-disk file with the 9 to 10 migration, and
 * getInMemoryInstance builds a non-persistent one into the same INSTANCE field. Whichever getter
 * runs first decides what later callers get. resetDatabase empties and closes it so the next
 * getter call builds anew.
 */
package com.zenrivex.ruconest.data.persistence;

import android.content.Context;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zenrivex.ruconest.Vault;

import net.sqlcipher.database.SupportFactory;

public abstract class AppDatabase extends RoomDatabase {

    private static final String TAG = "AppDatabase";

    private static final String DB_NAME = "trackerDb.db";

    public abstract TrackerEntryDao trackerEntryDao();
    public abstract ProfileDao profileDao();
    public abstract DocumentsDao DocumentsDao();
    public abstract ImageDao imageDao();
    public abstract RpaProfileDao RpaDao();

    private static volatile AppDatabase INSTANCE = null;

    /**
     * Adds a nullable utc_offset text column to TrackerEntity so existing version 9 rows survive
     * the upgrade.
     */
    static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE TrackerEntity "
                    + "ADD COLUMN utc_offset TEXT");
        }
    };

    public static synchronized AppDatabase getInstance(Context context) {

        if (INSTANCE == null) {

            String data = Vault.getAutomaticallyKeyedVault().getString("prefSharedKey", null);

            // A missing key stops construction here with IllegalArgumentException, and INSTANCE
            // stays null.
            if (data == null) {
                throw new IllegalArgumentException("Can not find key.");
            }

            byte[] passphrase = data.getBytes();

            SupportFactory factory = new SupportFactory(passphrase);

            INSTANCE = Room.databaseBuilder(context, AppDatabase.class, DB_NAME)
                    .addMigrations(MIGRATION_9_10)
                    .openHelperFactory(factory)
                    .build();

            // Workaround to verify key is correct:
            try {
                // Room opens lazily, so this forces an open now; with a wrong passphrase the open
                // fails here instead of at the first query.
                INSTANCE.getOpenHelper().getReadableDatabase();
            } catch (Exception e) {
                Log.e(TAG, "Key was incorrect, rebuild database.", e);
                // Deleting the file drops all stored rows; the database is then rebuilt empty with
                // the same passphrase and without the migration.
                context.deleteDatabase(INSTANCE.getOpenHelper().getDatabaseName());
                INSTANCE = Room.databaseBuilder(context, AppDatabase.class, DB_NAME)
                        .openHelperFactory(factory)
                        .build();
            }
        }
        return INSTANCE;
    }

    public static synchronized AppDatabase getInMemoryInstance(Context context) {

        if (INSTANCE == null) {

            if (INSTANCE == null) {
                INSTANCE = Room.inMemoryDatabaseBuilder(context, AppDatabase.class)
                        .fallbackToDestructiveMigration()
                        .build();
            }
        }
        return INSTANCE;
    }

    public static synchronized void resetDatabase() {
        if (INSTANCE != null) {
            INSTANCE.clearAllTables();
            INSTANCE.close();
        }
        INSTANCE = null;
    }
}
