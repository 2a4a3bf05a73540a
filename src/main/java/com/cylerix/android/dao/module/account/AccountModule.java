/*
 * Tracks the current account in the system database: a help table marks which user logged in last,
 * and the account table holds that user's details. Reads go through refreshAccountData, which
 * reloads the cached AccountInfo only while mNeedReload is set, and every write sets the flag so
 * the next read sees the change. getCurrUserID feeds UserDB and FileDb, so clearing the last-login
 * marks makes them switch to the null user on their next call.
 */
package com.cylerix.android.dao.module.account;

import android.text.TextUtils;

import com.cylerix.android.dao.AccountHelpInfoDao;
import com.cylerix.android.dao.AccountInfoDao;
import com.cylerix.android.dao.DaoSessionSys;
import com.cylerix.android.dao.model.AccountHelpInfo;
import com.cylerix.android.dao.model.AccountInfo;
import com.cylerix.android.dao.module.CoreService;
import com.cylerix.android.keepdrop.data.socket.SocketBroadcast;
import com.syvitia.common.MLog;

import java.util.List;

import org.greenrobot.greendao.database.Database;

public class AccountModule {

    private static AccountModule instance;

    public static AccountModule getInstance() {
        if (instance == null) {
            instance = new AccountModule();
        }
        return instance;
    }

    /**
     * The value written as the last-login mark; refreshAccountData treats any value above zero as
     * logged in.
     */
    int ACCOUNT_IS_LAST_LOGIN = 1;
    private AccountInfo mCurrAInfo;
    /**
     * Starts true, so the stored account is loaded on first access.
     */
    private boolean mNeedReload = true;

    private AccountInfoDao getAccountInfoDao() {
        return CoreService.getInstance().getDbModule().getDaoSessionSys().getAccountInfoDao();
    }

    private AccountHelpInfoDao getAccountHelpInfoDao() {
        DaoSessionSys sessionSys = CoreService.getInstance().getDbModule().getDaoSessionSys();
        if (null == sessionSys) {
            return null;
        } else {
            return sessionSys.getAccountHelpInfoDao();
        }
    }

    /**
     * Reloads only when flagged. A help row with a positive mark and a non-empty id loads that
     * account, a marked row with an empty id keeps the old cache, and no row or a zero mark clears
     * it. If anything throws, the flag stays set, so the next read tries again.
     */
    private void refreshAccountData() {
        try {
            if (mNeedReload) {
                AccountHelpInfo currAHData = getCurrAccountHelper();
                if (currAHData != null && currAHData.getIsLastLogin() > 0) {
                    String userId = currAHData.getUserId();
                    if (!TextUtils.isEmpty(userId)) {
                        mCurrAInfo = getAccountInfoDao().load(userId);
                    }
                } else {
                    mCurrAInfo = null;
                }
            }
            mNeedReload = false;
        } catch (Throwable e) {
            MLog.e(e.getMessage());
        }
    }

    private AccountHelpInfo getCurrAccountHelper() {
        AccountHelpInfoDao dao = getAccountHelpInfoDao();
        if (dao == null) {
            MLog.e("AccountModule getCurrAccountHelper accountHelpInfoDao = null");
            return null;
        }
        Database database = dao.getDatabase();
        if (database == null) {
            MLog.e("AccountModule AccountHelperDatabase = null");
            return null;
        }
        // The query sets no order, so the current user is decided by whichever row ends up last in
        // the returned list.
        List<AccountHelpInfo> listInfo = dao.queryBuilder().build().list();
        if (!listInfo.isEmpty()) {
            return listInfo.get(listInfo.size() - 1);
        } else {
            return null;
        }
    }

    public AccountInfo getCurrAccountInfo() {
        refreshAccountData();
        return mCurrAInfo;
    }

    public void modAccountNickName(String name) {
        if (!TextUtils.isEmpty(name)) {
            AccountInfo currInfo = getCurrAccountInfo();
            if (currInfo == null) return;
            currInfo.setNickName(name);
            // insertOrReplace writes the changed row back by key, and the flag makes the next read
            // load it fresh.
            getAccountInfoDao().insertOrReplace(currInfo);
            mNeedReload = true;
        }
    }

    public void modAccountHeadUrl(String headUrl) {
        if (!TextUtils.isEmpty(headUrl)) {
            AccountInfo currInfo = getCurrAccountInfo();
            if (currInfo == null) return;
            currInfo.setSmallHeadImgUrl(headUrl);
            currInfo.setBigHeadImgUrl(headUrl);
            getAccountInfoDao().insertOrReplace(currInfo);
            mNeedReload = true;
        }
    }

    public void insertAccount(SocketBroadcast mine) {
        if (mine != null && !TextUtils.isEmpty(mine.getUuid())) {
            AccountInfo currInfo = new AccountInfo();
            currInfo.setUserId(mine.getUuid());
            currInfo.setUuid(mine.getUuid());
            currInfo.setIp(mine.getIp());
            currInfo.setPort(mine.getPort());
            currInfo.setNickName(mine.getName());
            // The help row is written first with the last-login mark, so after the reload this
            // uuid becomes the current user.
            insertAccountHelp(mine.getUuid());
            getAccountInfoDao().insertOrReplace(currInfo);
            mNeedReload = true;
        }
    }


    public void insertAccount(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            AccountInfo currInfo = new AccountInfo();
            currInfo.setUserId(userId);
            currInfo.setUuid(userId);
            insertAccountHelp(userId);
            getAccountInfoDao().insertOrReplace(currInfo);
            mNeedReload = true;
        }
    }

    public void insertAccountHelp(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            AccountHelpInfo accountHelpInfo = new AccountHelpInfo();
            accountHelpInfo.setUserId(userId);
            accountHelpInfo.setIsLastLogin(ACCOUNT_IS_LAST_LOGIN);
            // When the system session is missing no row is written, but the flag is still set.
            if (getAccountHelpInfoDao() != null)
                getAccountHelpInfoDao().insertOrReplace(accountHelpInfo);
            mNeedReload = true;
        }
    }

    /**
     * @return true if no account has been stored yet
     */
    public boolean isNewUser() {
        // Any stored account row counts, whether or not it carries a last-login mark.
        List<AccountInfo> list = getAccountInfoDao().loadAll();
        return null == list || list.isEmpty();
    }

    /**
     * @return User Id
     */
    public String getCurrUserID() {
        refreshAccountData();
        if (mCurrAInfo != null) {
            // The id comes from the help info linked to the cached account, not from the account
            // row itself; it is null when there is no current account or no link.
            AccountHelpInfo helpInfo = mCurrAInfo.getAccountHelpInfo();
            if (helpInfo != null) {
                return helpInfo.getUserId();
            }
        }
        return null;
    }


    /**
     * @return User Headimg url
     */
    public String getUserHeadUrl() {
        // Each getCurrAccountInfo call refreshes first but reloads only after a write; an empty
        // string stands for no account or no small image URL.
        if (getCurrAccountInfo() == null) return "";
        if (TextUtils.isEmpty(getCurrAccountInfo().getSmallHeadImgUrl())) {
            return "";
        }
        return getCurrAccountInfo().getSmallHeadImgUrl();
    }

    /**
     * @desc : 清除所有账号的最后登录标记
     */
    public void clearAccount() {
        this.clearAccount(null);
    }

    /**
     * Every help row loses its last-login mark and session key, each saved in its own transaction,
     * so the next read finds the last row unmarked and clears the cached account.
     */
    public void clearAccount(Long userKey) {
        AccountHelpInfoDao dao = getAccountHelpInfoDao();
        if (dao == null) {
            MLog.e("AccountModule clearAccount accountHelpInfoDao = null");
            return;
        }
        List<AccountHelpInfo> list = dao.loadAll();
        if (list != null) {
            for (AccountHelpInfo info : list) {
                info.setIsLastLogin(0);
                info.setSessionKey(null);
                dao.insertOrReplaceInTx(info);
            }
            mNeedReload = true;
        }
    }


}
