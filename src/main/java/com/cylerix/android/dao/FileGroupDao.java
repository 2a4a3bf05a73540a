/*
 * Maps FileGroup entities to rows of a twelve-column table, FILE_GROUP by default, whose
 * FILE_GROUP_ID column is the primary key. The bindValues methods write entity fields to statement
 * parameters 1 to 12, and the readEntity methods read cursor columns offset+0 to offset+11. Both
 * follow the column order of getCreateTableSql and the ordinals in Properties, so all four must
 * change together. createTable and dropTable, when given a non-empty name, also overwrite the
 * static TABLENAME, which every instance shares. The two extra update methods run raw SQL in a
 * session transaction and then clear this DAO's identity caches, so cached entities do not keep
 * old values.
 */
package com.cylerix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.android.dao.model.FileGroup;
import com.syvitia.common.MLog;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_GROUP".
 */
public class FileGroupDao extends AbstractDao<FileGroup, Long> {

    /**
     * Not final: a later createTable or dropTable call with a non-empty name replaces it. For
     * example, after createTable(db, true, "FILE_GROUP_2"), both createTable(db, true) and
     * dropTable(db, true) target FILE_GROUP_2, and the update methods log under that name.
     */
    public static String TABLENAME = "FILE_GROUP";

    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists, String tableName) {
        // An empty or null name leaves TABLENAME as it was, but the SQL still uses tableName as
        // given; StringBuilder writes a null name as the text null.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = getCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * For example, (true, "FILE_GROUP") gives CREATE TABLE IF NOT EXISTS "FILE_GROUP"
     * ("FILE_GROUP_ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"FROM_NAME" TEXT,... "IS_SEND" INTEGER);
     * with every name in double quotes.
     */
    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(constraint).append("\"").append(tableName).append("\" (");
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so the rowId that insert returns is
        // this key; AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        builder.append("\"FILE_GROUP_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"); // 0: fileGroupId
        builder.append("\"FROM_NAME\" TEXT,"); // 1: fromName
        builder.append("\"TO_NAME\" TEXT,"); // 2: toName
        builder.append("\"FROM_DEVICE_ID\" TEXT,"); // 3: fromDeviceId
        builder.append("\"TO_DEVICE_ID\" TEXT,"); // 4: toDeviceId
        builder.append("\"FROM_DEVICE_THUMB\" TEXT,"); // 5: fromDeviceThumb
        builder.append("\"TO_DEVICE_THUMB\" TEXT,"); // 6: toDeviceThumb
        builder.append("\"FILE_COUNT\" INTEGER,"); // 7: fileCount
        builder.append("\"FILE_SIZE\" INTEGER,"); // 8: fileSize
        builder.append("\"CREATE_TIME\" INTEGER,"); // 9: createTime
        builder.append("\"SOCKET_CHANNEL_ID\" TEXT,"); // 10: socketChannelId
        // A boolean is stored as 1 or 0, and a null Boolean stays NULL.
        builder.append("\"IS_SEND\" INTEGER);"); // 11: isSend
        return builder.toString();
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops whatever table TABLENAME currently names, which may be a name set by an earlier
        // createTable or dropTable call.
        dropTable(db, ifExists, TABLENAME);
    }

    public static void dropTable(Database db, boolean ifExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // Without IF EXISTS, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"";
        db.execSQL(sql);
    }

    /**
     * Bind a value to an insert statement.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FileGroup entity) {
        // A null statement or entity returns before anything is cleared or bound.
        if (stmt == null || entity == null) {
            return;
        }
        // Null fields are skipped rather than bound, and greenDAO reuses statements. Without this
        // clear, an entity with a null toName inserted after one with toName "x" would be stored
        // with "x".
        stmt.clearBindings();

        Long fileGroupId = entity.getFileGroupId();
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the next rowid, which
        // updateKeyAfterInsert then copies back.
        if (fileGroupId != null) {
            stmt.bindLong(1, fileGroupId);
        }

        String fromName = entity.getFromName();
        if (fromName != null) {
            stmt.bindString(2, fromName);
        }

        String toName = entity.getToName();
        if (toName != null) {
            stmt.bindString(3, toName);
        }

        String fromDeviceId = entity.getFromDeviceId();
        if (fromDeviceId != null) {
            stmt.bindString(4, fromDeviceId);
        }

        String toDeviceId = entity.getToDeviceId();
        if (toDeviceId != null) {
            stmt.bindString(5, toDeviceId);
        }

        String fromDeviceThumb = entity.getFromDeviceThumb();
        if (fromDeviceThumb != null) {
            stmt.bindString(6, fromDeviceThumb);
        }

        String toDeviceThumb = entity.getToDeviceThumb();
        if (toDeviceThumb != null) {
            stmt.bindString(7, toDeviceThumb);
        }

        Integer fileCount = entity.getFileCount();
        if (fileCount != null) {
            stmt.bindLong(8, fileCount);
        }

        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(9, fileSize);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime);
        }

        String socketChannelId = entity.getSocketChannelId();
        if (socketChannelId != null) {
            stmt.bindString(11, socketChannelId);
        }

        Boolean isSend = entity.getIsSend();
        if (isSend != null) {
            // true binds 1 and false binds 0, matching the read side, where any nonzero value is
            // read as true.
            stmt.bindLong(12, isSend ? 1L : 0L);
        }
    }

    /**
     * Bind a value to an insert statement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileGroup entity) {
        // Same mapping as the DatabaseStatement overload, for raw SQLiteStatement; a column change
        // must be made in both.
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long fileGroupId = entity.getFileGroupId();
        if (fileGroupId != null) {
            stmt.bindLong(1, fileGroupId);
        }

        String fromName = entity.getFromName();
        if (fromName != null) {
            stmt.bindString(2, fromName);
        }

        String toName = entity.getToName();
        if (toName != null) {
            stmt.bindString(3, toName);
        }

        String fromDeviceId = entity.getFromDeviceId();
        if (fromDeviceId != null) {
            stmt.bindString(4, fromDeviceId);
        }

        String toDeviceId = entity.getToDeviceId();
        if (toDeviceId != null) {
            stmt.bindString(5, toDeviceId);
        }

        String fromDeviceThumb = entity.getFromDeviceThumb();
        if (fromDeviceThumb != null) {
            stmt.bindString(6, fromDeviceThumb);
        }

        String toDeviceThumb = entity.getToDeviceThumb();
        if (toDeviceThumb != null) {
            stmt.bindString(7, toDeviceThumb);
        }

        Integer fileCount = entity.getFileCount();
        if (fileCount != null) {
            stmt.bindLong(8, fileCount);
        }

        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(9, fileSize);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime);
        }

        String socketChannelId = entity.getSocketChannelId();
        if (socketChannelId != null) {
            stmt.bindString(11, socketChannelId);
        }

        Boolean isSend = entity.getIsSend();
        if (isSend != null) {
            stmt.bindLong(12, isSend ? 1L : 0L);
        }
    }

    @Override
    protected final void attachEntity(FileGroup entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session, which is null when the one-argument constructor
        // built the DAO.
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the row start partway along the cursor; with offset 3 the key is read from
        // column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public FileGroup readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before it is read, so SQL NULL becomes a Java null
        // rather than 0 or false. For example, IS_SEND at offset+11 gives null for NULL, false for
        // 0 and true for 1.
        FileGroup entity = new FileGroup( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // fileGroupId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // toName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromDeviceId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // toDeviceId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fromDeviceThumb
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // toDeviceThumb
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // fileCount
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // fileSize
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // createTime
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // socketChannelId
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // isSend
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, FileGroup entity, int offset) {
        // Every field is overwritten, nulls included, so no value from the entity's earlier state
        // survives.
        entity.setFileGroupId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromDeviceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToDeviceId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFromDeviceThumb(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToDeviceThumb(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFileCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFileSize(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setSocketChannelId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsSend(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(FileGroup entity, long rowId) {
        // The insert's rowId becomes the key; an insert that returns 42 sets fileGroupId to 42 and
        // returns 42.
        entity.setFileGroupId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(FileGroup entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getFileGroupId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(FileGroup entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getFileGroupId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO issue UPDATE statements for FileGroup entities.
        return true;
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null.
     */
    private DaoSessionFile daoSession;

    public FileGroupDao(DaoConfig config) {
        super(config);
    }

    public FileGroupDao(DaoConfig config, DaoSessionFile daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Updates the config's table through Android's update and returns the number of rows changed.
     * Any exception is logged and 0 is returned, so 0 can mean no match or a failure. For example,
     * where "IS_SEND = ?" with {"1"} changes every row whose IS_SEND is 1.
     */
    public int update(final ContentValues cValues, final String where, final String[] whereArgs) {
        Integer result = 0;
        try {
            // callInTx runs the callable in a database transaction, and an exception thrown inside
            // it reaches the catch below.
            result = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    final String tableName = getTablename();
                    return getSQLiteDatabase().update(tableName, cValues, where, whereArgs);
                }
            });
        } catch (Exception e) {
            MLog.e(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
            result = 0;
        }
        // Rows may have changed behind the identity caches, so they are cleared whether the update
        // succeeded or not.
        refresh();
        return result;
    }

    /**
     * Runs any SQL statement in a transaction. It returns 0 whether the statement ran or failed,
     * so a failure shows only in the log.
     */
    public int update(final String sql) {
        Integer result = 0;
        try {
            result = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    getSQLiteDatabase().execSQL(sql);
                    return 0;
                }
            });
        } catch (Exception e) {
            MLog.e(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "'  ; e.getMessage = " + e.getMessage());
            result = 0;
        }
        refresh();
        return result;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    /**
     * Empties only this DAO's caches, so the next load of a FileGroup reads its row again from the
     * database.
     */
    public void refresh() {
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
    }

    /**
     * Properties of entity FileGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 are the column indexes used by bind and read, and the true flag marks
         * FILE_GROUP_ID as the primary key.
         */
        public final static Property FileGroupId = new Property(0, Long.class, "fileGroupId", true, "FILE_GROUP_ID");
        public final static Property FromName = new Property(1, String.class, "fromName", false, "FROM_NAME");
        public final static Property ToName = new Property(2, String.class, "toName", false, "TO_NAME");
        public final static Property FromDeviceId = new Property(3, String.class, "fromDeviceId", false, "FROM_DEVICE_ID");
        public final static Property ToDeviceId = new Property(4, String.class, "toDeviceId", false, "TO_DEVICE_ID");
        public final static Property FromDeviceThumb = new Property(5, String.class, "fromDeviceThumb", false, "FROM_DEVICE_THUMB");
        public final static Property ToDeviceThumb = new Property(6, String.class, "toDeviceThumb", false, "TO_DEVICE_THUMB");
        public final static Property FileCount = new Property(7, Integer.class, "fileCount", false, "FILE_COUNT");
        public final static Property FileSize = new Property(8, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property CreateTime = new Property(9, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property SocketChannelId = new Property(10, String.class, "socketChannelId", false, "SOCKET_CHANNEL_ID");
        public final static Property IsSend = new Property(11, Boolean.class, "isSend", false, "IS_SEND");
    }

}
