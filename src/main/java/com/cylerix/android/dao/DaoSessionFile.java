/*
 * Gives one session over one database, with one DAO each for FileGroup, FileInfo and ConnectUser.
 * The constructor clones each DAO's config from the master's map, gives the clone an identity
 * cache of the requested type, builds the DAO on that config and registers it under its entity
 * class. clear empties those three caches, and the getters return the same DAO instances for the
 * whole life of the session.
 */
package com.cylerix.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.cylerix.android.dao.model.ConnectUser;
import com.cylerix.android.dao.model.FileGroup;
import com.cylerix.android.dao.model.FileInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSessionFile extends AbstractDaoSession {

    private final DaoConfig fileGroupDaoConfig;
    private final DaoConfig fileInfoDaoConfig;
    private final DaoConfig connectUserDaoConfig;

    private final FileGroupDao fileGroupDao;
    private final FileInfoDao fileInfoDao;
    private final ConnectUserDao connectUserDao;

    public DaoSessionFile(Database db, IdentityScopeType type,
                          Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity cache instead of sharing cached entities
        // through the master's config; a DAO missing from the map makes get return null and clone
        // throw.
        fileGroupDaoConfig = daoConfigMap.get(FileGroupDao.class).clone();
        fileGroupDaoConfig.initIdentityScope(type);

        fileInfoDaoConfig = daoConfigMap.get(FileInfoDao.class).clone();
        fileInfoDaoConfig.initIdentityScope(type);

        connectUserDaoConfig = daoConfigMap.get(ConnectUserDao.class).clone();
        connectUserDaoConfig.initIdentityScope(type);

        // Each DAO needs its config initialised first, and it also receives this session.
        fileGroupDao = new FileGroupDao(fileGroupDaoConfig, this);
        fileInfoDao = new FileInfoDao(fileInfoDaoConfig, this);
        connectUserDao = new ConnectUserDao(connectUserDaoConfig, this);

        // Registering by entity class lets the generic AbstractDaoSession methods, such as insert
        // or load, route an entity to its DAO.
        registerDao(FileGroup.class, fileGroupDao);
        registerDao(FileInfo.class, fileInfoDao);
        registerDao(ConnectUser.class, connectUserDao);
    }
    
    /**
     * After clear, the next load of any of the three entities reads the row again instead of
     * returning the cached object.
     */
    public void clear() {
        fileGroupDaoConfig.clearIdentityScope();
        fileInfoDaoConfig.clearIdentityScope();
        connectUserDaoConfig.clearIdentityScope();
    }

    @Override
    public <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        super.registerDao(entityClass, dao);
    }

    public FileGroupDao getFileGroupDao() {
        return fileGroupDao;
    }

    public FileInfoDao getFileInfoDao() {
        return fileInfoDao;
    }
    public ConnectUserDao getConnectUserDao() {
        return connectUserDao;
    }
    public SQLiteDatabase getSQLiteDatabase() {
        // The cast holds only for a StandardDatabase-backed session.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
}
