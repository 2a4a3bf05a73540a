/*
 * Sets up the system database and its three account tables: AccountInfo, AccountSetting and
 * AccountHelpInfo. The constructor registers one DAO per table with greenDAO's master so that
 * sessions can find each DAO's config. newDevSession opens or creates the named file through
 * DevOpenHelper, wraps it in a StandardDatabase, builds a master on it and returns a
 * DaoSessionSys. OpenHelper creates the tables the first time a file is opened, and DevOpenHelper
 * hands version upgrades to DbUpdateHelper.
 */
package com.cylerix.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.android.dao.helper.DbUpdateHelper;
import com.cylerix.android.dao.helper.LinkDatabaseErrorHandler;
import com.cylerix.android.dao.helper.UpdateDbSystem;
import com.syvitia.common.MLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMasterSys extends AbstractDaoMaster {
    // One schema version per upgrade script, starting from 1
    public static final int SCHEMA_VERSION = UpdateDbSystem.SQL.length + 1;

    /**
     * With ifNotExists true, each CREATE skips a table that is already present, so calling this
     * again on a populated file does no harm.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AccountInfoDao.createTable(db, ifNotExists);
        AccountSettingDao.createTable(db, ifNotExists);
        AccountHelpInfoDao.createTable(db, ifNotExists);
    }

    public static DaoSessionSys newDevSession(Context context, String name) {
        // getWritableDatabase runs onCreate, onUpgrade or onDowngrade as needed before it returns,
        // so the session built here sees the current schema.
        SQLiteDatabase db = new DevOpenHelper(context, name, null).getWritableDatabase();
        Database database = new StandardDatabase(db);
        DaoMasterSys daoMaster = new DaoMasterSys(database);
        DaoSessionSys daoSession = daoMaster.newSession();
        return daoSession;
    }

    @Override
    public DaoSessionSys newSession() {
        // Session scope caches loaded entities by key, so repeated loads within this session
        // return the same object.
        return new DaoSessionSys(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSessionSys newSession(IdentityScopeType type) {
        return new DaoSessionSys(db, type, daoConfigMap);
    }

    public DaoMasterSys(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Registration must come before any newSession call, because DaoSessionSys clones each DAO's
     * config from daoConfigMap; a DAO missing here makes that lookup return null and the clone
     * throw.
     */
    public DaoMasterSys(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AccountInfoDao.class);
        registerDaoClass(AccountSettingDao.class);
        registerDaoClass(AccountHelpInfoDao.class);
    }

    @Override
    public void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        super.registerDaoClass(daoClass);
    }

    /**
     * Calls {@link OpenHelper#onCreate(SQLiteDatabase)} to create the tables.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // Both constructors open at SCHEMA_VERSION; only this one installs
            // LinkDatabaseErrorHandler, which Android calls when it finds the database file
            // corrupt.
            super(context, name, factory, SCHEMA_VERSION, new LinkDatabaseErrorHandler());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MLog.d("DaoMasterSys: version = " + SCHEMA_VERSION);
            // SQLiteOpenHelper calls this only for a file that has no version yet.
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
            MLog.e("DaoMasterSys: Upgrading from version " + oldVersion + " to " + newVersion);
            // SQLiteOpenHelper runs this inside a transaction when the stored version is below
            // SCHEMA_VERSION.
            DbUpdateHelper.onUpgradeSystem(db, oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The base SQLiteOpenHelper.onDowngrade throws an SQLiteException, so a file stored at
            // a newer version than SCHEMA_VERSION fails to open.
            super.onDowngrade(db, oldVersion, newVersion);
            MLog.e("DaoMasterSys: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
        }
    }

}
