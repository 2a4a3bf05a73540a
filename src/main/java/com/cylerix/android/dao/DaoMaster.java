/*
 * Opens the per-account main database through greenDAO and SQLiteOpenHelper, and ties the schema
 * version to the length of UpdateDbUser.SQL. No DAO class is registered, so createAllTables
 * creates nothing and each new session gets an empty config map. DevOpenHelper sends every version
 * rise to DbUpdateHelper.onUpgradeUser.
 */
package com.cylerix.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.android.dao.helper.DbUpdateHelper;
import com.cylerix.android.dao.helper.LinkDatabaseErrorHandler;
import com.cylerix.android.dao.helper.UpdateDbUser;
import com.syvitia.common.MLog;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master for the per-account main database. No DAO is registered yet, so its
 * DaoSession holds none.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Each entry added to UpdateDbUser.SQL raises the version by one; for example, 3 entries give
     * version 4. SQLiteOpenHelper then runs onUpgrade on any database stored at an older version.
     */
    public static final int SCHEMA_VERSION = UpdateDbUser.SQL.length + 1;

    /** Creates the tables of every registered DAO (none so far). */
    public static void createAllTables(Database db, boolean ifNotExists) {
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
    }

    @Override
    public DaoSession newSession() {
        // IdentityScopeType.Session makes the session return the same object for the same key for
        // as long as the session lives.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * The version argument is not passed on, so SCHEMA_VERSION always applies; unlike the
         * three-argument constructor, this one also installs LinkDatabaseErrorHandler.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, SCHEMA_VERSION, new LinkDatabaseErrorHandler());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MLog.d("DaoMaster: version = " + SCHEMA_VERSION);
            // Runs only for a new database file; ifNotExists true keeps a table that already
            // exists from causing a failure.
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
            MLog.e("DaoMaster: Upgrading from version " + oldVersion + " to " + newVersion);
            // Every migration of this database goes through DbUpdateHelper.onUpgradeUser, which
            // receives both the old and the new version.
            DbUpdateHelper.onUpgradeUser(db, oldVersion, newVersion);
        }
    }
}
