/*
 * Stores ConnectUser records in CONNECT_USER, keyed by the uuid text column, with a nickname, a
 * thumb value and a required updateTime number. bindValues writes the four fields to positions 1
 * to 4. readEntity reads them back from cursor columns offset to offset + 3, in the order given by
 * the Properties ordinals and the CREATE TABLE list. Because the key is a uuid the caller
 * supplies, SQLite's row id plays no part in identity.
 */
package com.cylerix.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.android.dao.model.ConnectUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONNECT_USER".
 * One peer device connected before, keyed by its uuid.
 */
public class ConnectUserDao extends AbstractDao<ConnectUser, String> {

    public static final String TABLENAME = "CONNECT_USER";

    /**
     * Properties of entity ConnectUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Uuid = new Property(0, String.class, "uuid", true, "UUID");
        public final static Property NickName = new Property(1, String.class, "nickName", false, "NICK_NAME");
        public final static Property Thumb = new Property(2, String.class, "thumb", false, "THUMB");
        /**
         * updateTime is a primitive long, unlike the other three properties, which is why it needs
         * no null handling in the bind and read code.
         */
        public final static Property UpdateTime = new Property(3, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public ConnectUserDao(DaoConfig config) {
        super(config);
    }

    /**
     * Takes a DaoSessionFile, so this DAO belongs to the sessions that DaoMasterFile creates, not
     * to DaoSessionSys ones.
     */
    public ConnectUserDao(DaoConfig config, DaoSessionFile daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UUID is TEXT PRIMARY KEY NOT NULL, so an insert with a null uuid is rejected, and a
        // plain insert with an existing uuid fails on the key while greenDAO's insertOrReplace
        // replaces that row; UPDATE_TIME is NOT NULL as well.
        db.execSQL("CREATE TABLE " + constraint + "\"CONNECT_USER\" (" + //
                "\"UUID\" TEXT PRIMARY KEY NOT NULL," + // 0: uuid
                "\"NICK_NAME\" TEXT," + // 1: nickName
                "\"THUMB\" TEXT," + // 2: thumb
                "\"UPDATE_TIME\" INTEGER NOT NULL);"); // 3: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONNECT_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConnectUser entity) {
        // Clears bindings left from the previous row, so that a skipped null nickName or thumb is
        // stored as NULL.
        stmt.clearBindings();

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(2, nickName);
        }

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(3, thumb);
        }
        // The primitive updateTime is always bound with no null check, so an entity that never set
        // it is stored with 0.
        stmt.bindLong(4, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConnectUser entity) {
        stmt.clearBindings();

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(2, nickName);
        }

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(3, thumb);
        }
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; change both
        // overloads together.
        stmt.bindLong(4, entity.getUpdateTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ConnectUser readEntity(Cursor cursor, int offset) {
        // updateTime is read with getLong and no isNull check, since the NOT NULL column cannot
        // hold NULL.
        ConnectUser entity = new ConnectUser( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumb
            cursor.getLong(offset + 3) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConnectUser entity, int offset) {
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNickName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThumb(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // In-place refill in the same order; all four fields, the key included, are overwritten.
        entity.setUpdateTime(cursor.getLong(offset + 3));
     }

    @Override
    protected final String updateKeyAfterInsert(ConnectUser entity, long rowId) {
        // Returns the uuid the caller set before insert; rowId is not used.
        return entity.getUuid();
    }

    @Override
    public String getKey(ConnectUser entity) {
        if(entity != null) {
            return entity.getUuid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConnectUser entity) {
        // A record counts as keyed once uuid is non-null, even if it is empty.
        return entity.getUuid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks ConnectUser entities as updatable for greenDAO.
        return true;
    }

}
