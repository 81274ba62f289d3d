// Stand-in for net.sqlcipher.database.SupportFactory from SQLCipher for Android
// (net.zetetic:android-database-sqlcipher), whose native library cannot load here.
// NO ENCRYPTION: the database is opened through androidx's FrameworkSQLiteOpenHelperFactory as a
// plain SQLite file, and the passphrase is only kept, never applied.
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {

    private final byte[] _passphrase;

    private final FrameworkSQLiteOpenHelperFactory _delegate = new FrameworkSQLiteOpenHelperFactory();

    public SupportFactory(byte[] passphrase) {
        _passphrase = passphrase;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return _delegate.create(configuration);
    }
}
