/*
 * Stores AccountSetting rows in ACCOUNT_SETTING, using an SQLite-assigned Long id and a userId
 * text column, and runs the per-user lookup that AccountInfo's setting list relies on. On insert,
 * a null id is left unbound so SQLite chooses the number, and updateKeyAfterInsert writes that
 * number back into the entity. The lookup query is built once and shared by all threads under a
 * lock. Each call then takes a per-thread copy before setting its parameter.
 */
package com.cylerix.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.android.dao.model.AccountSetting;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "ACCOUNT_SETTING".
 * Rows belong to an AccountInfo through USER_ID (AccountInfo.accountSettingList).
 */
public class AccountSettingDao extends AbstractDao<AccountSetting, Long> {

    public static final String TABLENAME = "ACCOUNT_SETTING";

    /**
     * Properties of entity AccountSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
    }

    public AccountSettingDao(DaoConfig config) {
        super(config);
    }

    public AccountSettingDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT gives each new id a value larger than any id the table has ever held, so
        // the id of a deleted row is not reused; USER_ID has no constraint and no index.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT_SETTING\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"USER_ID\" TEXT);"); // 1: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT_SETTING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountSetting entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, which means NULL; SQLite then assigns the next id for
            // this INTEGER PRIMARY KEY column.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountSetting entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read as a long from column offset + 0; a NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AccountSetting readEntity(Cursor cursor, int offset) {
        AccountSetting entity = new AccountSetting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // userId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AccountSetting entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(AccountSetting entity, long rowId) {
        // Copies the id that SQLite assigned into the entity. For example, inserting with id null
        // after the highest id ever used was 4 sets id to 5 and returns 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AccountSetting entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AccountSetting entity) {
        // True once an id has been set by the caller or assigned on insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built lazily by the method below and reused afterwards; it is created under
     * synchronized(this).
     */
    private Query<AccountSetting> accountInfo_AccountSettingListQuery;

    /** Internal query to resolve the "accountSettingList" to-many relationship of AccountInfo. */
    public List<AccountSetting> _queryAccountInfo_AccountSettingList(String userId) {
        // The lock ensures only one thread builds the query; later callers find it non-null and
        // skip straight to the per-thread copy.
        synchronized (this) {
            if (accountInfo_AccountSettingListQuery == null) {
                QueryBuilder<AccountSetting> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the real userId is set
                // on each call below.
                queryBuilder.where(Properties.UserId.eq(null));
                accountInfo_AccountSettingListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // cannot change a lookup running on another thread.
        Query<AccountSetting> query = accountInfo_AccountSettingListQuery.forCurrentThread();
        // A null userId yields an empty list, because USER_ID = NULL is never true in SQL.
        query.setParameter(0, userId);
        return query.list();
    }

}
