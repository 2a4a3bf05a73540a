/*
 * Gives a session over the system database with one DAO each for AccountInfo, AccountSetting and
 * AccountHelpInfo; DaoMasterSys.newSession is what creates it. For each DAO the constructor clones
 * its config from the master's map, sets up an identity cache of the requested scope type, builds
 * the DAO and registers it under its entity class. The three config fields keep those caches
 * reachable, so clear can empty them, and the getters hand out the same DAO objects for as long as
 * the session lives.
 */
package com.cylerix.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.cylerix.android.dao.model.AccountHelpInfo;
import com.cylerix.android.dao.model.AccountInfo;
import com.cylerix.android.dao.model.AccountSetting;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSessionSys extends AbstractDaoSession {

    private final DaoConfig accountInfoDaoConfig;
    private final DaoConfig accountSettingDaoConfig;
    private final DaoConfig accountHelpInfoDaoConfig;

    private final AccountInfoDao accountInfoDao;
    private final AccountSettingDao accountSettingDao;
    private final AccountHelpInfoDao accountHelpInfoDao;

    public DaoSessionSys(Database db, IdentityScopeType type,
                         Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config is cloned so cached accounts stay private to this session; if DaoMasterSys
        // did not register the DAO, get returns null and this line throws.
        accountInfoDaoConfig = daoConfigMap.get(AccountInfoDao.class).clone();
        accountInfoDaoConfig.initIdentityScope(type);

        accountSettingDaoConfig = daoConfigMap.get(AccountSettingDao.class).clone();
        accountSettingDaoConfig.initIdentityScope(type);

        accountHelpInfoDaoConfig = daoConfigMap.get(AccountHelpInfoDao.class).clone();
        accountHelpInfoDaoConfig.initIdentityScope(type);

        // The configs must be initialised before the DAOs, because each DAO takes its config and
        // this session at construction.
        accountInfoDao = new AccountInfoDao(accountInfoDaoConfig, this);
        accountSettingDao = new AccountSettingDao(accountSettingDaoConfig, this);
        accountHelpInfoDao = new AccountHelpInfoDao(accountHelpInfoDaoConfig, this);

        // These registrations let the inherited session methods find the right DAO from an
        // entity's class.
        registerDao(AccountInfo.class, accountInfoDao);
        registerDao(AccountSetting.class, accountSettingDao);
        registerDao(AccountHelpInfo.class, accountHelpInfoDao);
    }

    /**
     * Use clear after rows change outside these DAOs, so that later loads do not return stale
     * cached objects.
     */
    public void clear() {
        accountInfoDaoConfig.clearIdentityScope();
        accountSettingDaoConfig.clearIdentityScope();
        accountHelpInfoDaoConfig.clearIdentityScope();
    }

    @Override
    public <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        super.registerDao(entityClass, dao);
    }

    public AccountInfoDao getAccountInfoDao() {
        return accountInfoDao;
    }

    public AccountSettingDao getAccountSettingDao() {
        return accountSettingDao;
    }
    public AccountHelpInfoDao getAccountHelpInfoDao() {
        return accountHelpInfoDao;
    }
    public SQLiteDatabase getSQLiteDatabase() {
        // Valid only when the Database wraps an Android SQLiteDatabase, as in
        // DaoMasterSys.newDevSession.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
}
