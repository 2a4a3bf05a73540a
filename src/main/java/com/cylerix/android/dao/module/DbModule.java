/*
 * Opens the shared system database in the app's databases folder and builds its greenDAO session,
 * then wires per-user helpers that open the main and file databases on demand. The system
 * SQLiteDatabase is handed to UserDB and FileDb at construction, and they open nothing when it is
 * null. The user and file session getters delegate to those helpers, which look up the current
 * user on each call.
 */
package com.cylerix.android.dao.module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.cylerix.android.dao.DaoMasterSys;
import com.cylerix.android.dao.DaoSession;
import com.cylerix.android.dao.DaoSessionFile;
import com.cylerix.android.dao.DaoSessionSys;
import com.cylerix.android.keepdrop.ShareApplication;
import com.syvitia.common.BuildCfg;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.MLog;

import java.io.File;

import org.greenrobot.greendao.query.QueryBuilder;

public class DbModule {
    private static final String TAG = "DbModule";
    private static DbModule instance;
    private Context mContext;
    private UserDB userDB;
    private FileDb fileDb;

    /**
     * sys dbModule
     */
    public SQLiteDatabase dbSys;
    public DaoMasterSys daoMasterSys;
    public static final String DB_SYS_NAME = "db_sys.db";
    /**
     * Retry budget for opening the system database; it is decremented on each failure and never
     * reset.
     */
    public int openSysDatabaseTryTimes = 10;
    private DaoSessionSys daoSessionSys;

    public static DbModule getInstance() {
        if (instance == null) {
            instance = new DbModule();
        }
        return instance;
    }


    private DbModule() {
        mContext = ShareApplication.Companion.getApplication().getApplicationContext();
        // initSysDb must run before the helpers are built, because they keep the dbSys value they
        // are given here.
        initSysDb();
        userDB = new UserDB(dbSys,mContext);
        fileDb = new FileDb(dbSys, mContext);

        // SQL and bound-value logging of greenDAO queries is on only in non-release builds.
        QueryBuilder.LOG_SQL = !BuildCfg.release;
        QueryBuilder.LOG_VALUES = !BuildCfg.release;
        MLog.d("GameTalk, DbModule init");
    }

    public static String getAccountRoot(Context context, String account) {
        StringBuilder builder = new StringBuilder();
        builder.append(getDbFilePath(context)).append(account).append(File.separator);
        return builder.toString();
    }


    public static String getDbFilePath(Context context) {
        StringBuilder builder = new StringBuilder();
        // With the usual /data data directory and a package p this yields /data/data/p/databases/,
        // and getAccountRoot for account a then gives /data/data/p/databases/a/.
        builder.append(Environment.getDataDirectory()).append("/data/")
                .append(context.getPackageName()).append("/databases/");
        return builder.toString();
    }

    private void initSysDb() {
        String path = getDbFilePath(mContext) + DB_SYS_NAME;
        DaoMasterSys.DevOpenHelper helper;
        if (DeviceUtil.hasHoneycomb()) {
            helper = new DaoMasterSys.DevOpenHelper(mContext, path, null, 11);
        } else {
            helper = new DaoMasterSys.DevOpenHelper(mContext, path, null);
        }
        openSysDatabase(helper);
        daoMasterSys = new DaoMasterSys(dbSys);
        daoSessionSys = daoMasterSys.newSession();
    }

    private void openSysDatabase(DaoMasterSys.DevOpenHelper helper) {
        try {
            dbSys = helper.getWritableDatabase();
        } catch (Throwable e) {
            // Recurses on the same helper while the budget lasts; each failed attempt is logged
            // once by its own catch.
            if (openSysDatabaseTryTimes-- > 0 ) {
                openSysDatabase(helper);
            }
            MLog.e(TAG,"openSysDatabase DaoMasterSys Throwable : " + e.getMessage());
        }
    }


    public DaoSession getDaoSession() {
        return userDB.getDaoSession();
    }

    public DaoSessionSys getDaoSessionSys() {
        return daoSessionSys;
    }

    public DaoSessionFile getDaoSessionFile() {
        return fileDb.getDaoSessionFile();
    }

}
