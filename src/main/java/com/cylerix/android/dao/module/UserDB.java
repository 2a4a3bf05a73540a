/*
 * Opens the main per-user greenDAO database, link_main.db, in the directory of the user
 * AccountModule reports as current, and reopens it when that id changes. getDaoSession tests
 * isNeedInitUserDb without a lock, and initUserDb repeats the test inside synchronizedUser so that
 * one thread does the switch. A switch closes the old session and helper, stores the id, then
 * opens the file and builds a new master and session.
 */
package com.cylerix.android.dao.module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cylerix.android.dao.DaoMaster;
import com.cylerix.android.dao.DaoSession;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.MLog;

class UserDB {
    private DaoSession daoSessionUser;
    private DaoMaster daoMasterUser;
    private SQLiteDatabase dbUser;
    private String preUserIdUserDB;
    private Context mContext;
    private SQLiteDatabase dbSys;
    private final Object synchronizedUser = new Object();
    private DaoMaster.DevOpenHelper helper;
    private static final String DB_USER_NAME = "link_main.db";
    /**
     * One retry budget for the life of this object, shared across every user switch.
     */
    private int openUserDatabaseTryTimes = 10;

    public UserDB(SQLiteDatabase dbSys, Context mContext) {
        this.dbSys = dbSys;
        this.mContext = mContext;
    }


    /**
     * The user id comes from AccountModule on every call. A null id opens the file under the null
     * directory once and is then kept like any other id.
     */
    public DaoSession getDaoSession() {
        String currUserId = CoreService.getInstance().getAccountModule().getCurrUserID();

        if (isNeedInitUserDb(currUserId)) {
            initUserDb(currUserId);
        }
        return daoSessionUser;
    }

    private void initUserDb(String userId) {
        // A null system database blocks every open, so getDaoSession then returns null.
        if (dbSys == null) {
            return;
        }
        synchronized (synchronizedUser) {
            if (!isNeedInitUserDb(userId)) {
                return;
            }
            closeUserDb();

            // Stored even if the open below fails; dbUser then stays null and isNeedInitUserDb
            // keeps forcing a new attempt.
            preUserIdUserDB = userId;
            // For user u this is the databases folder plus u/link_main.db, the same directory
            // FileDb uses for file_group.db.
            String path = DbModule.getAccountRoot(mContext, userId) + DB_USER_NAME;
            if (DeviceUtil.hasHoneycomb()) {
                helper = new DaoMaster.DevOpenHelper(mContext, path, null, 11);
            } else {
                helper = new DaoMaster.DevOpenHelper(mContext, path, null);
            }
            openUserDatabase(helper);
            if (dbUser == null) {
                return;
            }
            daoMasterUser = new DaoMaster(dbUser);
            daoSessionUser = daoMasterUser.newSession();
        }
    }



    /**
     * True when any open object is missing, or the id is different from the one last opened.
     */
    private boolean isNeedInitUserDb(String currUserId) {
        return dbUser == null || daoSessionUser == null || daoMasterUser == null
                || !TextUtils.equals(currUserId, preUserIdUserDB);
    }

    private void openUserDatabase(DaoMaster.DevOpenHelper helper) {
        try {
            dbUser = helper.getWritableDatabase();
        } catch (Throwable e) {
            if (openUserDatabaseTryTimes-- > 0) {
                // Recurses until an open succeeds or the budget reaches zero; each failure is
                // logged, and dbUser stays null if all of them fail.
                openUserDatabase(helper);
            }
            MLog.e("openUserDatabase DaoMaster Throwable : " + e.getMessage());
        }
    }

    private void closeUserDb() {
        if (daoSessionUser != null) {
            daoSessionUser.clear();
            daoSessionUser = null;
        }
        if (daoMasterUser != null) {
            daoMasterUser = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
        dbUser = null;
    }

}
