/*
 * Maps AccountHelpInfo entities to rows of a SQLite table keyed by a text user id, on top of
 * greenDAO's AbstractDao. Static helpers build and run the CREATE and DROP statements. The
 * overloads that take a table name also overwrite the shared static TABLENAME, which the
 * one-argument overloads and the log tags then use. For writes, greenDAO calls bindValues to fill
 * six statement parameters, and for reads, readKey and readEntity pull the same six columns from a
 * cursor offset. The two update methods run raw SQL inside a session transaction and then clear
 * the identity scopes.
 */
package com.cylerix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.android.dao.model.AccountHelpInfo;
import com.syvitia.common.MLog;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT_HELP_INFO".
*/
@SuppressWarnings("all")
public class AccountHelpInfoDao extends AbstractDao<AccountHelpInfo, String> {

    /**
     * This field is static and not final, so createTable or dropTable with a non-empty name
     * replaces it, and every later one-argument call and log tag uses the last name passed.
     */
    public static String TABLENAME = "ACCOUNT_HELP_INFO";

    /**
     * Properties of entity AccountHelpInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must match the 1-based bind indexes in bindValues (ordinal + 1) and the
         * cursor offsets in readEntity. The fourth argument marks USER_ID as the primary key.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property SessionKey = new Property(1, String.class, "sessionKey", false, "SESSION_KEY");
        public final static Property AccountName = new Property(2, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property UserPwd = new Property(3, String.class, "userPwd", false, "USER_PWD");
        public final static Property IsLastLogin = new Property(4, Integer.class, "isLastLogin", false, "IS_LAST_LOGIN");
        public final static Property IRegType = new Property(5, Integer.class, "iRegType", false, "I_REG_TYPE");
    }


    public AccountHelpInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session that the update methods obtain through getSession() to run their
     * transactions.
     */
    public AccountHelpInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists, String tablename) {
        // A null or empty name leaves TABLENAME as it was, while the SQL below is still built from
        // the given name. For example, passing "ACCOUNT_HELP_INFO_2" sets TABLENAME to that value
        // and creates a table with that name.
        if (!TextUtils.isEmpty(tablename)){
            TABLENAME = tablename;
        }
        String sql = getCreateTableSql(ifNotExists, tablename);
        if (!TextUtils.isEmpty(sql)) {
        	db.execSQL(sql);
        }
    }

    public static String getCreateTableSql(boolean ifNotExists, String tablename) {
        // With ifNotExists true and the name ACCOUNT_HELP_INFO, the result starts with CREATE
        // TABLE IF NOT EXISTS "ACCOUNT_HELP_INFO" ("USER_ID" TEXT PRIMARY KEY NOT NULL ,.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(constraint);
        builder.append("\"").append(tablename).append("\" (");
        // Only USER_ID is NOT NULL. The other five columns accept NULL, which bindValues produces
        // by leaving a parameter unbound.
        builder.append("\"USER_ID\" TEXT PRIMARY KEY NOT NULL ,"); // 0: userId
        builder.append("\"SESSION_KEY\" TEXT,"); // 1: sessionKey
        builder.append("\"ACCOUNT_NAME\" TEXT,"); // 2: accountName
        builder.append("\"USER_PWD\" TEXT,"); // 3: userPwd
        builder.append("\"IS_LAST_LOGIN\" INTEGER,"); // 4: isLastLogin
        builder.append("\"I_REG_TYPE\" INTEGER);"); // 5: iRegType
        return builder.toString();
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists, String tableName) {
        // Follows the same rule as createTable: a non-empty name replaces TABLENAME before the
        // DROP runs.
        if (!TextUtils.isEmpty(tableName)){
            TABLENAME = tableName;
        }
        // Without IF EXISTS, SQLite raises an error for a missing table, and execSQL passes it on
        // to the caller.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountHelpInfo entity) {
        // A null statement or entity returns before clearBindings, so the statement keeps whatever
        // it was bound to before.
        if(null == stmt || null == entity){ return; }
        // Resets every parameter to NULL, so that a null field below is stored as NULL rather than
        // as a value left over from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindString(2, sessionKey);
        }
 
        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(3, accountName);
        }
 
        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(4, userPwd);
        }
 
        Integer isLastLogin = entity.getIsLastLogin();
        if (isLastLogin != null) {
            // bindLong widens the Integer; for example, isLastLogin 1 is stored as INTEGER 1 in
            // parameter 5.
            stmt.bindLong(5, isLastLogin);
        }
 
        Integer iRegType = entity.getIRegType();
        if (iRegType != null) {
            stmt.bindLong(6, iRegType);
        }
    }

    /**
     * Binds the same six parameters as the DatabaseStatement overload, with the same null rules,
     * for a raw Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountHelpInfo entity) {
        if(null == stmt || null == entity){ return; }
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindString(2, sessionKey);
        }
 
        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(3, accountName);
        }
 
        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(4, userPwd);
        }
 
        Integer isLastLogin = entity.getIsLastLogin();
        if (isLastLogin != null) {
            stmt.bindLong(5, isLastLogin);
        }
 
        Integer iRegType = entity.getIRegType();
        if (iRegType != null) {
            stmt.bindLong(6, iRegType);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the column at offset + 0. A NULL USER_ID yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AccountHelpInfo readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row. Each column is
        // checked with isNull first, because getInt returns 0 for NULL and the Integer fields must
        // stay null instead.
        AccountHelpInfo entity = new AccountHelpInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sessionKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accountName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userPwd
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isLastLogin
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // iRegType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AccountHelpInfo entity, int offset) {
        // Fills an existing instance in place, using the same offsets and null handling as the
        // constructing overload.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSessionKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserPwd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsLastLogin(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIRegType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    @Override
    protected final String updateKeyAfterInsert(AccountHelpInfo entity, long rowId) {
        // The key is the entity's own USER_ID, not the SQLite rowid, so rowId is ignored.
        return entity.getUserId();
    }
    
    @Override
    public String getKey(AccountHelpInfo entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AccountHelpInfo entity) {
        // Reports a key whenever the user id is non-null; an empty string still counts as a key.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO's entity update calls for this DAO.
        return true;
    }

    /**
     * 更新数据表
     *
     * @param cValues {@link ContentValues} 更新的数值
     * @param where 过滤条件，如： PROJECT_NAME + " = ?"
     * @param whereArgs 参数，如：["Project_004"] ：String[] {"Project_004"}
     */
    public int update(final ContentValues cValues, final String where, final String[] whereArgs){
        // On an exception the result stays 0 and only a log line is written, so the caller sees
        // the same value as when no rows matched.
        int result = 0;
        try {
            // callInTx commits when the callable returns and rolls back if it throws. For example,
            // where "PROJECT_NAME = ?" with whereArgs {"Project_004"} updates only the matching
            // rows.
            result = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // getTablename() comes from this DAO's config and can differ from the static
                    // TABLENAME used in the log tag.
                    String tablename = getTablename();
                    // Returns the number of rows that SQLiteDatabase.update changed.
                    return getSQLiteDatabase().update(tablename, cValues, where, whereArgs);
                }
            });
        } catch (Exception e) {
            MLog.e(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
        }
        // Runs even after a failure. Raw SQL skips greenDAO's entity cache, so cached
        // AccountHelpInfo objects would otherwise keep their values from before the update.
        refresh();
        return result;
    }

    /**
     * 更新数据表
     *
     * @param sql 要执行的sql语句
     *
     */
    public int update(final String sql){
        int result = 0;
        try {
            result = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    getSQLiteDatabase().execSQL(sql);
                    // execSQL reports no row count, so this overload returns 0 on both the success
                    // path and the error path.
                    return 0;
                }
            });
        } catch (Exception e) {
            // The full SQL text is included in the error log.
            MLog.e(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "'  ; e.getMessage = " + e.getMessage());
        }
        refresh();
        return result;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        // The cast holds only when the session wraps a standard Android SQLiteDatabase; any other
        // raw database type throws ClassCastException here.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    public void refresh() {
        // Both scopes are checked because either can be null, for instance when the DaoConfig was
        // set up without an identity scope.
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
    }
}
