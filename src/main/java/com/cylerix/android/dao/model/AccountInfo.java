/*
 * Account entity that, once given a session through __setDaoSession, loads its linked
 * AccountHelpInfo and its AccountSetting list by user id on first access and caches them. The
 * to-one cache is tied to the user id it was loaded for, while the to-many cache stays until
 * resetAccountSettingList. delete, update and refresh pass this object to the session's
 * AccountInfoDao. Each of those and both lazy getters throw DaoException while no session is
 * attached. Numeric getters read null fields as 0.
 */
package com.cylerix.android.dao.model;

import com.cylerix.android.dao.AccountInfoDao;
import com.cylerix.android.dao.DaoSessionSys;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class AccountInfo {

    private String userId;             // 用户ID
    /**
     * Nullable here, but get_id reports null as 0L.
     */
    private Long _id;                  // 用户主键
    private String nickName;           // 昵称
    private String bindMobile;         // 用户绑定手机
    private String smallHeadImgUrl;    // 小头像URL
    private String bigHeadImgUrl;      // 大头像URL
    private String pcVKUid;            // VKUid
    private String fBUserID;           // FBthirdPartyId
    private String pcGoogleId;         // Googleid
    private String PendingEmail;       // 邮箱
    private String uuid;               // uuid
    private String ip;                 // ip
    private java.lang.Integer port;    // port
    private Integer role;              // 用户角色

    private AccountHelpInfo accountHelpInfo; // 账户辅助表
    private List<AccountSetting> accountSettingList;  // 账户设置详情表
    /**
     * Both session fields are transient, and myDao is set only by __setDaoSession; a null myDao
     * marks the entity as detached.
     */
    private transient DaoSessionSys daoSession;       // daoSession
    private transient AccountInfoDao myDao;           // myDao
    /**
     * User id the cached accountHelpInfo was loaded or set for; null means the next
     * getAccountHelpInfo must query.
     */
    private transient String accountHelpInfo__resolvedKey;   // 账户辅助表

    public AccountInfo() {
    }

    public AccountInfo(String id) {
        this.userId = id;
    }

    public AccountInfo(String userId, Long _id, String nickName, String bindMobile, String smallHeadImgUrl, String bigHeadImgUrl, String pcVKUid, String fBUserID, String pcGoogleId, String PendingEmail, String uuid, String ip, Integer port, Integer role) {
        this.userId = userId;
        this._id = _id;
        this.nickName = nickName;
        this.bindMobile = bindMobile;
        this.smallHeadImgUrl = smallHeadImgUrl;
        this.bigHeadImgUrl = bigHeadImgUrl;
        this.pcVKUid = pcVKUid;
        this.fBUserID = fBUserID;
        this.pcGoogleId = pcGoogleId;
        this.PendingEmail = PendingEmail;
        this.uuid = uuid;
        this.ip = ip;
        this.port = port;
        this.role = role;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSessionSys daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao too, so later lazy loads and delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getAccountInfoDao() : null;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long get_id() {
        return (this._id == null ? 0L : this._id);
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBindMobile() {
        return this.bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getSmallHeadImgUrl() {
        return this.smallHeadImgUrl;
    }

    public void setSmallHeadImgUrl(String smallHeadImgUrl) {
        this.smallHeadImgUrl = smallHeadImgUrl;
    }

    public String getBigHeadImgUrl() {
        return this.bigHeadImgUrl;
    }

    public void setBigHeadImgUrl(String bigHeadImgUrl) {
        this.bigHeadImgUrl = bigHeadImgUrl;
    }

    public String getPcVKUid() {
        return this.pcVKUid;
    }

    public void setPcVKUid(String pcVKUid) {
        this.pcVKUid = pcVKUid;
    }

    public String getFBUserID() {
        return this.fBUserID;
    }

    public void setFBUserID(String fBUserID) {
        this.fBUserID = fBUserID;
    }

    public String getPcGoogleId() {
        return this.pcGoogleId;
    }

    public void setPcGoogleId(String pcGoogleId) {
        this.pcGoogleId = pcGoogleId;
    }

    public String getPendingEmail() {
        return this.PendingEmail;
    }

    public void setPendingEmail(String PendingEmail) {
        this.PendingEmail = PendingEmail;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public java.lang.Integer getPort() {
        return (this.port == null ? 0 : this.port);
    }

    public void setPort(java.lang.Integer port) {
        this.port = port;
    }

    /**
     * Role and port share the null-to-0 rule, so 0 cannot be told apart from unset.
     */
    public Integer getRole() {
        return (this.role == null ? 0 : this.role);
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public AccountHelpInfo getAccountHelpInfo() {
        String __key = this.userId;
        // Reloads when nothing is cached or userId has changed since. Example: loaded for user
        // "a", then setUserId("b"), so the next call loads "b". A null load result is cached as
        // well, so it is not queried again until the key changes or resetAccountHelpInfo runs.
        if (accountHelpInfo__resolvedKey == null || !accountHelpInfo__resolvedKey.equals(__key)) {
            final DaoSessionSys daoSession = this.daoSession;
            // Only myDao is checked; __setDaoSession sets it together with daoSession, so a
            // non-null myDao means daoSession is non-null.
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; only storing the result and its key is
            // synchronized, so the two always change together.
            AccountHelpInfo accountHelpInfoNew = daoSession.getAccountHelpInfoDao().load(__key);
            synchronized (this) {
                accountHelpInfo = accountHelpInfoNew;
            	accountHelpInfo__resolvedKey = __key;
            }
        }
        return accountHelpInfo;
    }

    public void setAccountHelpInfo(AccountHelpInfo accountHelpInfo) {
        synchronized (this) {
            this.accountHelpInfo = accountHelpInfo;
            // Setting the link also rewrites userId to the helper's id, or to null, and marks it
            // resolved, so the next get returns this object without a query.
            userId = accountHelpInfo == null ? null : accountHelpInfo.getUserId();
            accountHelpInfo__resolvedKey = userId;
        }
    }

    /** Resets a to-one relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAccountHelpInfo() {
        // Only the key is cleared; the old object stays in the field until the next get replaces
        // it.
        accountHelpInfo__resolvedKey = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AccountSetting> getAccountSettingList() {
        // Unlike the to-one link, this cache ignores later userId changes; call
        // resetAccountSettingList to reload.
        if (accountSettingList == null) {
            final DaoSessionSys daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<AccountSetting> accountSettingListNew = daoSession.getAccountSettingDao()._queryAccountInfo_AccountSettingList(userId);
            synchronized (this) {
                // Checked again under the lock: if another thread stored a list meanwhile, that
                // list is kept and this query result is dropped.
                if(accountSettingList == null) {
                    accountSettingList = accountSettingListNew;
                }
            }
        }
        return accountSettingList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAccountSettingList() {
        accountSettingList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            // delete, update and refresh each need an attached DAO and fail fast with DaoException
            // otherwise.
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
