/*
 * Runs schema upgrade SQL for three databases, system, file and user, each from its own table of
 * statements. Each onUpgrade method hands its table to update, which executes the steps between
 * the two versions in order. Any failure is logged and rethrown as RuntimeException, so the
 * caller's upgrade stops.
 */
package com.cylerix.android.dao.helper;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syvitia.common.MLog;

/**
 * 数据库更新辅助类
 *
 */
public class DbUpdateHelper {

    public DbUpdateHelper() {

    }

    /**
     * 系统数据库升级
     */
    public static void onUpgradeSystem(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Any exception, such as an index past the end of the SQL array, is logged and
            // rethrown.
            update(db, oldVersion, newVersion, UpdateDbSystem.SQL);
        } catch (Exception e) {
            MLog.e("zhangsan : onUpgradeSystem , " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 文件数据库升级
     */
    public static void onUpgradeFile(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            update(db, oldVersion, newVersion, UpdateDbFile.SQL);
        } catch (Exception e) {
            MLog.e("zhangsan : onUpgradeSystem , " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 用户数据库升级
     */
    public static void onUpgradeUser(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            update(db, oldVersion, newVersion, UpdateDbUser.SQL);
        } catch (Exception e) {
            MLog.e("zhangsan : onUpgradeUser , " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取最后的更新语句串
     */
    public static String[][][] getLastSQLs() {
        // Returns the system and user tables, in that order; the file table is not included.
        return new String[][][]{UpdateDbSystem.SQL, UpdateDbUser.SQL};
    }

    // 依次执行从旧版本到新版本之间每个版本的升级语句
    public static final void update(
            final SQLiteDatabase db
            , int oldVer
            , int count
            , final String[][] sqls) {
        // Row i holds the statements that move version i+1 to i+2. For oldVer 1 and newVersion 3,
        // count becomes 2 and rows 0 and 1 run; equal versions run nothing.
        count = count - 1;
        for (int index = oldVer - 1; index < count; ++index) {
            for (final String sql : sqls[index]) {
                // Null or empty entries are skipped, so a step may hold blanks.
                if (!TextUtils.isEmpty(sql)) {
                    try {
                        // A failing statement is logged and rethrown. The rest of that step and
                        // all later steps do not run.
                        db.execSQL(sql);
                    } catch (final Exception e) {
                        MLog.e("zhangsan : update sql = " + sql + " , e:" + e.getMessage());
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
