/*
 * Gives a greenDAO session over the given database that creates no DAOs of its own, and adds
 * access to the raw Android SQLiteDatabase behind it.
 */
package com.cylerix.android.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
    }

    @Override
    public <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        super.registerDao(entityClass, dao);
    }

    public SQLiteDatabase getSQLiteDatabase() {
        // The cast holds only when the Database wraps an Android SQLiteDatabase, as
        // StandardDatabase does; any other wrapper throws ClassCastException here.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    public void clear() {
    }

}
