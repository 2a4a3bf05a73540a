/*
 * Keeps one greenDAO file database open for whichever user AccountModule reports as current, and
 * reopens it in that user's directory when the id changes. getDaoSessionFile checks without a
 * lock, and initFileDb checks again under a private lock before it closes the old handles, records
 * the new id and opens the new file. Nothing opens while the system database handed in at
 * construction is null.
 */
package com.cylerix.android.dao.module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cylerix.android.dao.DaoMasterFile;
import com.cylerix.android.dao.DaoSessionFile;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.MLog;

class FileDb {
    private DaoMasterFile daoMasterFile;
    private SQLiteDatabase dbFile;
    private DaoSessionFile daoSessionFile;
    private String preUserIdFileDB;
    private Context mContext;
    private SQLiteDatabase dbSys;
    private Object synchronizedFile = new Object();
    private static final String DB_FILE_NAME = "file_group.db";
    private DaoMasterFile.DevOpenHelper helper;
    /**
     * One budget for the life of this object, so at most ten retries follow failures in total, not
     * per user.
     */
    private int openAskDatabaseTryTimes = 10;

    public FileDb(SQLiteDatabase dbSys, Context mContext) {
        this.mContext = mContext;
        this.dbSys = dbSys;
    }

    private void initFileDb(String userId) {
        // Returns without opening when the system database failed to open, so the getter keeps
        // returning whatever session it had, null at first.
        if (dbSys == null) {
            return;
        }
        synchronized (synchronizedFile) {
            if (!isNeedInitFileDb(userId)) {
                return;
            }

            // Old handles are released before the id is recorded, so a failed open leaves dbFile
            // null and the next getDaoSessionFile call tries again.
            closeAskDb();
            preUserIdFileDB = userId;

            String path = DbModule.getAccountRoot(mContext, userId) + DB_FILE_NAME;
            if (DeviceUtil.hasHoneycomb()) {
                helper = new DaoMasterFile.DevOpenHelper(mContext, path, null, 11);
            } else {
                helper = new DaoMasterFile.DevOpenHelper(mContext, path, null);
            }
            openFileDatabase(helper);
            if (dbFile == null) {
                return;
            }
            daoMasterFile = new DaoMasterFile(dbFile);
            daoSessionFile = daoMasterFile.newSession();
            MLog.e("GameTalk, DbModule Ask init");
        }
    }

    private void openFileDatabase(DaoMasterFile.DevOpenHelper helper) {
        try {
            dbFile = helper.getWritableDatabase();
        } catch (Throwable e) {
            // Once the budget is spent the handle is forced to null, which keeps isNeedInitFileDb
            // true.
            if (openAskDatabaseTryTimes-- > 0) {
                openFileDatabase(helper);
            } else {
                MLog.e("GameTalk, DbModule Ask open failed: " + e);
                dbFile = null;
            }
        }

    }

    /**
     * The user id comes from AccountModule on every call. A null id opens the file under the null
     * directory once and is then kept like any other id.
     */
    public DaoSessionFile getDaoSessionFile() {
        String currUserId = CoreService.getInstance().getAccountModule().getCurrUserID();

        if (isNeedInitFileDb(currUserId)) {
            initFileDb(currUserId);
        }
        return daoSessionFile;
    }

    private boolean isNeedInitFileDb(String userId) {
        return dbFile == null || daoSessionFile == null || daoMasterFile == null
                || !TextUtils.equals(userId, preUserIdFileDB);
    }

    private void closeAskDb() {
        // clear empties the session's identity cache before the session is dropped; closing the
        // helper closes the database it opened.
        if (daoSessionFile != null) {
            daoSessionFile.clear();
            daoSessionFile = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
        if (daoMasterFile != null) {
            daoMasterFile = null;
        }
        dbFile = null;
    }
}
