/*
 * Maps FileInfo objects to rows of a SQLite table keyed by the string column FILE_ID, as a
 * greenDAO AbstractDao. Static methods build and drop the table and can change the shared static
 * TABLENAME. On each write, bindValues copies fields into statement slots 1 to 12. On each load,
 * readEntity reads cursor columns offset+0 to offset+11 in that same order. So the Properties
 * ordinals, the CREATE TABLE column order and both index sequences must stay in step. The extra
 * update methods run raw SQL inside a session transaction and then clear the identity caches, so
 * objects cached earlier are not served with stale values.
 */
package com.cylerix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.android.dao.model.FileInfo;
import com.syvitia.common.MLog;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class FileInfoDao extends AbstractDao<FileInfo, String> {

    /**
     * Public, static and not final, so it is shared by every instance: createTable or dropTable
     * called with a non-empty name overwrites it. That changes later no-argument calls and the log
     * tags in update.
     */
    public static String TABLENAME = "FILE_INFO";

    /**
     * Properties of entity FileInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n corresponds to bind index n+1 and cursor column offset+n. The fourth argument
         * true marks FILE_ID as the primary key, which is what getKey and hasKey read.
         */
        public final static Property FileId = new Property(0, String.class, "fileId", true, "FILE_ID");
        public final static Property FileGroup = new Property(1, Long.class, "fileGroup", false, "FILE_GROUP");
        public final static Property FileType = new Property(2, Integer.class, "fileType", false, "FILE_TYPE");
        public final static Property Ext = new Property(3, String.class, "ext", false, "EXT");
        public final static Property FileName = new Property(4, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileSize = new Property(5, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property FileThumb = new Property(6, String.class, "fileThumb", false, "FILE_THUMB");
        public final static Property FilePath = new Property(7, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileStatus = new Property(8, Integer.class, "fileStatus", false, "FILE_STATUS");
        public final static Property FileDuration = new Property(9, Long.class, "fileDuration", false, "FILE_DURATION");
        public final static Property Progress = new Property(10, Double.class, "progress", false, "PROGRESS");
        public final static Property IsCancel = new Property(11, Boolean.class, "isCancel", false, "IS_CANCEL");
    }

    /**
     * Built lazily on the first _queryFileGroup_FileInfoList call and reused afterwards; creation
     * is guarded by synchronizing on this DAO.
     */
    private Query<FileInfo> fileGroup_FileInfoListQuery;

    public FileInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session passed here is what getSession() returns in the update methods, where it
     * provides callInTx.
     */
    public FileInfoDao(DaoConfig config, DaoSessionFile daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    /**
     * For example, createTable(db, true, "FILE_INFO_2") sets TABLENAME to FILE_INFO_2 and runs
     * CREATE TABLE IF NOT EXISTS "FILE_INFO_2". An empty name leaves TABLENAME unchanged, but the
     * SQL is still built from the argument as given.
     */
    public static void createTable(Database db, boolean ifNotExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = getCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order and types follow the Properties ordinals. IS_CANCEL holds the Boolean as
        // INTEGER 0 or 1, and PROGRESS uses REAL to keep the Double.
        String sql = "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"FILE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: fileId
                "\"FILE_GROUP\" INTEGER," + // 1: fileGroup
                "\"FILE_TYPE\" INTEGER," + // 2: fileType
                "\"EXT\" TEXT," + // 3: ext
                "\"FILE_NAME\" TEXT," + // 4: fileName
                "\"FILE_SIZE\" INTEGER," + // 5: fileSize
                "\"FILE_THUMB\" TEXT," + // 6: fileThumb
                "\"FILE_PATH\" TEXT," + // 7: filePath
                "\"FILE_STATUS\" INTEGER," + // 8: fileStatus
                "\"FILE_DURATION\" INTEGER," + // 9: fileDuration
                "\"PROGRESS\" REAL," + // 10: progress
                "\"IS_CANCEL\" INTEGER);"; // 11: isCancel
        return sql;
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    /**
     * Updates TABLENAME the same way createTable does, so dropping a table by name also makes that
     * name the default for later calls.
     */
    public static void dropTable(Database db, boolean ifExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"";
        db.execSQL(sql);
    }

    /**
     * Slots are 1-based. clearBindings comes first so that any field that is null stays unbound
     * and is written as SQL NULL, rather than keeping a value left over from a previous entity. A
     * null statement or entity returns without binding anything.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FileInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(1, fileId);
        }

        Long fileGroup = entity.getFileGroup();
        if (fileGroup != null) {
            stmt.bindLong(2, fileGroup);
        }

        Integer fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindLong(3, fileType);
        }

        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(4, ext);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }

        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(6, fileSize);
        }

        String fileThumb = entity.getFileThumb();
        if (fileThumb != null) {
            stmt.bindString(7, fileThumb);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }

        Integer fileStatus = entity.getFileStatus();
        if (fileStatus != null) {
            stmt.bindLong(9, fileStatus);
        }

        Long fileDuration = entity.getFileDuration();
        if (fileDuration != null) {
            stmt.bindLong(10, fileDuration);
        }

        Double progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(11, progress);
        }

        Boolean isCancel = entity.getIsCancel();
        if (isCancel != null) {
            // Booleans are stored as 1 for true and 0 for false, which readEntity turns back with
            // a non-zero test.
            stmt.bindLong(12, isCancel ? 1l : 0l);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, applied to a raw Android statement. Change
     * both together, or writes will differ depending on which path greenDAO takes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(1, fileId);
        }

        Long fileGroup = entity.getFileGroup();
        if (fileGroup != null) {
            stmt.bindLong(2, fileGroup);
        }

        Integer fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindLong(3, fileType);
        }

        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(4, ext);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }

        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(6, fileSize);
        }

        String fileThumb = entity.getFileThumb();
        if (fileThumb != null) {
            stmt.bindString(7, fileThumb);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }

        Integer fileStatus = entity.getFileStatus();
        if (fileStatus != null) {
            stmt.bindLong(9, fileStatus);
        }

        Long fileDuration = entity.getFileDuration();
        if (fileDuration != null) {
            stmt.bindLong(10, fileDuration);
        }

        Double progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(11, progress);
        }

        Boolean isCancel = entity.getIsCancel();
        if (isCancel != null) {
            stmt.bindLong(12, isCancel ? 1l : 0l);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, read at offset+0, so it works when
        // the entity's columns start partway through a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public FileInfo readEntity(Cursor cursor, int offset) {
        // Arguments must follow the FileInfo constructor's parameter order. Each column becomes
        // null when the cell is NULL. For isCancel, a stored 1 gives true, 0 gives false, and NULL
        // gives null.
        FileInfo entity = new FileInfo(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // fileGroup
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // fileType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ext
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileName
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // fileSize
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileThumb
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // filePath
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // fileStatus
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // fileDuration
                cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // progress
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // isCancel
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileInfo entity, int offset) {
        // Overwrites every field of an existing object in place, using the same column order, so a
        // cached instance can be reloaded without allocating a new one.
        entity.setFileId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFileGroup(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFileType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setExt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileSize(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFileThumb(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFilePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFileStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setFileDuration(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setProgress(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setIsCancel(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
    }

    /**
     * The key is a string the caller assigns, so the SQLite rowid returned by the insert is
     * ignored and the existing fileId is kept.
     */
    @Override
    protected final String updateKeyAfterInsert(FileInfo entity, long rowId) {
        return entity.getFileId();
    }

    @Override
    public String getKey(FileInfo entity) {
        if (entity != null) {
            return entity.getFileId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Unlike getKey, this reads info directly, so the caller must pass a non-null entity.
     */
    @Override
    public boolean hasKey(FileInfo info) {
        return info.getFileId() != null;
    }
    /**
     * Queries the FileInfo rows whose FILE_GROUP equals the given value.
     */
    public List<FileInfo> _queryFileGroup_FileInfoList(Long fileGroup) {
        // The lock covers only the lazy build of the shared query. forCurrentThread then gives
        // each thread its own copy, so setParameter on one thread cannot overwrite another
        // thread's parameter.
        synchronized (this) {
            if (fileGroup_FileInfoListQuery == null) {
                QueryBuilder<FileInfo> queryBuilder = queryBuilder();
                // The null passed here is only a placeholder for parameter 0; every call replaces
                // it through setParameter before running the query.
                queryBuilder.where(Properties.FileGroup.eq((Object)null));
                fileGroup_FileInfoListQuery = queryBuilder.build();
            }
        }
        Query<FileInfo> query = fileGroup_FileInfoListQuery.forCurrentThread();
        query.setParameter(0, fileGroup);
        return query.list();
    }

    /**
     * 更新语句
     *
     * @param cValues ContentValues ，更新的字段
     * @param where 条件
     * @param whereArgs 对应where中有占位符“？”的内容
     * @return 影响的条数
     */
    public int update(final ContentValues cValues, final String where, final String[] whereArgs) {
        // Stays 0 if the transaction throws: the exception is logged and not rethrown, so callers
        // cannot tell a failure from an update that matched no rows.
        int result = 0;
        try {
            result = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // The table name comes from this DAO's config through getTablename(), not from
                    // the static TABLENAME. The two can differ after createTable or dropTable
                    // renames.
                    String table = getTablename();
                    // Returns the number of rows changed; that count becomes the value returned by
                    // callInTx and then by this method.
                    return getSQLiteDatabase().update(table, cValues, where, whereArgs);
                }
            });
        } catch (Exception e) {
            MLog.e(FileInfoDao.TABLENAME, "updateException '" +FileInfoDao.TABLENAME +  "' e.getMessage = " + e.getMessage());
        }
        // Runs whether or not the update succeeded. The rows were changed outside greenDAO's
        // entity tracking, so cached objects are dropped and later loads read fresh values.
        refresh();
        return result;
    }

    /**
     * 更新语句
     *
     * @param sql 更新语句
     * @return 始终为 0
     */
    public int update(final String sql) {
        // Always returns 0: execSQL reports no row count, and a failure is only logged.
        int result = 0;
        try {
            result = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    getSQLiteDatabase().execSQL(sql);
                    return 0;
                }
            });
        } catch (Exception e) {
            // The full SQL text is included in the log so that a failing statement can be found.
            MLog.e(FileInfoDao.TABLENAME, "updateException '" +FileInfoDao.TABLENAME +  "' sql = '" + sql + "'  ; e.getMessage = " + e.getMessage());
        }

        refresh();
        return result;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        // The cast works only when the wrapped database is an
        // android.database.sqlite.SQLiteDatabase; otherwise it throws ClassCastException.
        return (SQLiteDatabase) this.getDatabase().getRawDatabase();
    }

    public void refresh() {
        // Either identity scope may be null when identity tracking is off. Clearing removes every
        // cached entity of this DAO, not only the rows that changed.
        if (this.identityScope != null)
            this.identityScope.clear();
        if (this.identityScopeLong != null)
            this.identityScopeLong.clear();
    }
}
