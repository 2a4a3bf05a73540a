/*
 * Opens the file database through greenDAO and SQLiteOpenHelper, and ties its schema version to
 * the length of UpdateDbFile.SQL. The constructor registers the FileGroup, FileInfo and
 * ConnectUser DAOs, so each DaoSessionFile from newSession has configs for exactly those three.
 * OpenHelper.onCreate creates the three tables in a new file, and DevOpenHelper sends version
 * rises to DbUpdateHelper.onUpgradeFile.
 */
package com.cylerix.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.android.dao.helper.DbUpdateHelper;
import com.cylerix.android.dao.helper.LinkDatabaseErrorHandler;
import com.cylerix.android.dao.helper.UpdateDbFile;
import com.syvitia.common.MLog;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master for the transfer-history database. It registers the file group, file and
 * connected-user DAOs and builds DaoSessionFile sessions over them.
 */
public class DaoMasterFile extends AbstractDaoMaster {
    /**
     * Each entry added to UpdateDbFile.SQL raises the version by one; for example, 2 entries give
     * version 3, which makes SQLiteOpenHelper call onUpgrade on older files.
     */
    public static final int SCHEMA_VERSION = UpdateDbFile.SQL.length + 1;

    /**
     * Creates the three tables one after another; with ifNotExists true, any table that already
     * exists is left untouched.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FileGroupDao.createTable(db, ifNotExists);
        FileInfoDao.createTable(db, ifNotExists);
        ConnectUserDao.createTable(db, ifNotExists);
    }

    public DaoMasterFile(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registerDaoClass call puts a DaoConfig into daoConfigMap, and every session below
     * receives that map; a DAO not registered here has no config in these sessions.
     */
    public DaoMasterFile(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FileGroupDao.class);
        registerDaoClass(FileInfoDao.class);
        registerDaoClass(ConnectUserDao.class);
    }

    @Override
    public DaoSessionFile newSession() {
        // IdentityScopeType.Session makes the session return the same object for the same key for
        // as long as the session lives.
        return new DaoSessionFile(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSessionFile newSession(IdentityScopeType type) {
        return new DaoSessionFile(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The version argument is not passed on, so SCHEMA_VERSION always applies; unlike the
            // three-argument constructor, this one also installs LinkDatabaseErrorHandler.
            super(context, name, factory, SCHEMA_VERSION, new LinkDatabaseErrorHandler());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MLog.d("DaoMasterFile: version = " + SCHEMA_VERSION);
            // Runs only for a new database file, creating all three tables at the current schema
            // directly.
            createAllTables(new StandardDatabase(db), true);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            MLog.e("DaoMasterFile: Upgrading from version " + oldVersion + " to " + newVersion);
            // Every migration of this database goes through DbUpdateHelper.onUpgradeFile, which
            // receives both the old and the new version.
            DbUpdateHelper.onUpgradeFile(db, oldVersion, newVersion);
        }
    }
}
