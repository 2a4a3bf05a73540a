/*
 * Maps AccountInfo objects to rows of the ACCOUNT_INFO table for greenDAO, keyed by the String
 * userId rather than by a row number. Four places must agree on one column order: the Properties
 * ordinals, the CREATE TABLE column list, the 1-based bind positions in both bindValues overloads,
 * and the 0-based cursor reads in readKey and both readEntity methods. A column can therefore only
 * be added or moved by changing all four together. Writes flow from the entity through bindValues
 * into a statement. Reads flow from a cursor through readKey and readEntity, after which
 * attachEntity gives the loaded object the session stored by the second constructor.
 */
package com.cylerix.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.android.dao.model.AccountInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT_INFO".
 * The key is the account's userId.
 */
public class AccountInfoDao extends AbstractDao<AccountInfo, String> {

    /**
     * Table name for greenDAO; the CREATE and DROP statements below spell the same name as a
     * quoted literal, so a rename must change all three.
     */
    public static final String TABLENAME = "ACCOUNT_INFO";

    /**
     * Properties of entity AccountInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged true as primary key; ordinals 0 to 13 give each
         * column's cursor index relative to the offset passed to readEntity.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        /**
         * _ID is an ordinary nullable INTEGER column that has no key role; the key is USER_ID.
         */
        public final static Property _id = new Property(1, Long.class, "_id", false, "_ID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property BindMobile = new Property(3, String.class, "bindMobile", false, "BIND_MOBILE");
        public final static Property SmallHeadImgUrl = new Property(4, String.class, "smallHeadImgUrl", false, "SMALL_HEAD_IMG_URL");
        public final static Property BigHeadImgUrl = new Property(5, String.class, "bigHeadImgUrl", false, "BIG_HEAD_IMG_URL");
        public final static Property PcVKUid = new Property(6, String.class, "pcVKUid", false, "PC_VKUID");
        public final static Property FBUserID = new Property(7, String.class, "fBUserID", false, "F_BUSER_ID");
        public final static Property PcGoogleId = new Property(8, String.class, "pcGoogleId", false, "PC_GOOGLE_ID");
        public final static Property PendingEmail = new Property(9, String.class, "PendingEmail", false, "PENDING_EMAIL");
        public final static Property Uuid = new Property(10, String.class, "uuid", false, "UUID");
        public final static Property Ip = new Property(11, String.class, "ip", false, "IP");
        /**
         * PORT and ROLE are Integer on the entity and INTEGER in SQLite: they are written with
         * bindLong and read back with getInt.
         */
        public final static Property Port = new Property(12, Integer.class, "port", false, "PORT");
        public final static Property Role = new Property(13, Integer.class, "role", false, "ROLE");
    }

    /**
     * Session handed to every entity in attachEntity; it stays null when the one-argument
     * constructor is used, and attachEntity then passes null on.
     */
    private DaoSessionSys daoSession;

    public AccountInfoDao(DaoConfig config) {
        super(config);
    }

    public AccountInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true a second call is a no-op; with false it fails, because the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID is TEXT PRIMARY KEY NOT NULL, so SQLite rejects an insert whose userId is null;
        // every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT_INFO\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: userId
                "\"_ID\" INTEGER," + // 1: _id
                "\"NICK_NAME\" TEXT," + // 2: nickName
                "\"BIND_MOBILE\" TEXT," + // 3: bindMobile
                "\"SMALL_HEAD_IMG_URL\" TEXT," + // 4: smallHeadImgUrl
                "\"BIG_HEAD_IMG_URL\" TEXT," + // 5: bigHeadImgUrl
                "\"PC_VKUID\" TEXT," + // 6: pcVKUid
                "\"F_BUSER_ID\" TEXT," + // 7: fBUserID
                "\"PC_GOOGLE_ID\" TEXT," + // 8: pcGoogleId
                "\"PENDING_EMAIL\" TEXT," + // 9: PendingEmail
                "\"UUID\" TEXT," + // 10: uuid
                "\"IP\" TEXT," + // 11: ip
                "\"PORT\" INTEGER," + // 12: port
                "\"ROLE\" INTEGER);"); // 13: role
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountInfo entity) {
        // Statements are reused from row to row, so old bindings are cleared first; a null field
        // then skips its bind and stays SQL NULL instead of keeping the previous row's value.
        stmt.clearBindings();

        String userId = entity.getUserId();
        if (userId != null) {
            // Bind positions are 1-based, so position n holds property ordinal n-1; for example
            // nickName, ordinal 2, goes to position 3 and role, ordinal 13, goes to 14.
            stmt.bindString(1, userId);
        }

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(2, _id);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }

        String bindMobile = entity.getBindMobile();
        if (bindMobile != null) {
            stmt.bindString(4, bindMobile);
        }

        String smallHeadImgUrl = entity.getSmallHeadImgUrl();
        if (smallHeadImgUrl != null) {
            stmt.bindString(5, smallHeadImgUrl);
        }

        String bigHeadImgUrl = entity.getBigHeadImgUrl();
        if (bigHeadImgUrl != null) {
            stmt.bindString(6, bigHeadImgUrl);
        }

        String pcVKUid = entity.getPcVKUid();
        if (pcVKUid != null) {
            stmt.bindString(7, pcVKUid);
        }

        String fBUserID = entity.getFBUserID();
        if (fBUserID != null) {
            stmt.bindString(8, fBUserID);
        }

        String pcGoogleId = entity.getPcGoogleId();
        if (pcGoogleId != null) {
            stmt.bindString(9, pcGoogleId);
        }

        String PendingEmail = entity.getPendingEmail();
        if (PendingEmail != null) {
            stmt.bindString(10, PendingEmail);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(11, uuid);
        }

        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(12, ip);
        }

        Integer port = entity.getPort();
        if (port != null) {
            // The Integer is unboxed and widened to long for bindLong; this happens only after the
            // null check, so a null port never unboxes.
            stmt.bindLong(13, port);
        }

        Integer role = entity.getRole();
        if (role != null) {
            stmt.bindLong(14, role);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountInfo entity) {
        // Same bindings as the DatabaseStatement overload, but for Android's SQLiteStatement; keep
        // the two overloads in step when a column changes.
        stmt.clearBindings();

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(2, _id);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }

        String bindMobile = entity.getBindMobile();
        if (bindMobile != null) {
            stmt.bindString(4, bindMobile);
        }

        String smallHeadImgUrl = entity.getSmallHeadImgUrl();
        if (smallHeadImgUrl != null) {
            stmt.bindString(5, smallHeadImgUrl);
        }

        String bigHeadImgUrl = entity.getBigHeadImgUrl();
        if (bigHeadImgUrl != null) {
            stmt.bindString(6, bigHeadImgUrl);
        }

        String pcVKUid = entity.getPcVKUid();
        if (pcVKUid != null) {
            stmt.bindString(7, pcVKUid);
        }

        String fBUserID = entity.getFBUserID();
        if (fBUserID != null) {
            stmt.bindString(8, fBUserID);
        }

        String pcGoogleId = entity.getPcGoogleId();
        if (pcGoogleId != null) {
            stmt.bindString(9, pcGoogleId);
        }

        String PendingEmail = entity.getPendingEmail();
        if (PendingEmail != null) {
            stmt.bindString(10, PendingEmail);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(11, uuid);
        }

        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(12, ip);
        }

        Integer port = entity.getPort();
        if (port != null) {
            stmt.bindLong(13, port);
        }

        Integer role = entity.getRole();
        if (role != null) {
            stmt.bindLong(14, role);
        }
    }

    @Override
    protected final void attachEntity(AccountInfo entity) {
        // The superclass step runs first; afterwards the entity receives the session held in
        // daoSession, which is null if the one-argument constructor built this DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the column at offset + 0, USER_ID; a NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public AccountInfo readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, so with offset 0 port comes
        // from column 12 and with offset 5 from column 17. Each column is checked with isNull
        // first, so a NULL becomes Java null instead of a primitive default such as 0.
        AccountInfo entity = new AccountInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // _id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bindMobile
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // smallHeadImgUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bigHeadImgUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pcVKUid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fBUserID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // pcGoogleId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // PendingEmail
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // uuid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ip
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // port
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // role
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AccountInfo entity, int offset) {
        // Refills an existing instance in the same column order and overwrites every field, userId
        // included, with whatever the row holds.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.set_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBindMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSmallHeadImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBigHeadImgUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPcVKUid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFBUserID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPcGoogleId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPendingEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPort(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setRole(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
     }

    @Override
    protected final String updateKeyAfterInsert(AccountInfo entity, long rowId) {
        // The key is a String the caller sets before insert, so SQLite's rowId is ignored and the
        // entity's own userId is returned as its key.
        return entity.getUserId();
    }

    @Override
    public String getKey(AccountInfo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AccountInfo entity) {
        // An entity counts as keyed as soon as userId is non-null; an empty string still counts.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks AccountInfo entities as updatable for greenDAO.
        return true;
    }

}
