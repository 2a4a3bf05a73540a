/*
 * Hands out one shared CoreService and, through it, lazily fetched singletons of the database,
 * account and file modules. Each getter reads its volatile field without a lock. Only when the
 * field is null does it lock on that module's class and check again, so concurrent first callers
 * fetch the module once and later calls skip the lock.
 */
package com.cylerix.android.dao.module;

import com.cylerix.android.dao.module.account.AccountModule;
import com.cylerix.android.dao.module.file.FileModule;

public class CoreService {
    private static CoreService coreService;

    private volatile DbModule mDbModule;
    private volatile AccountModule mAccountModule;
    private volatile FileModule mFileModule;

    /**
     * Synchronized on the class, so two first callers cannot both create an instance.
     */
    public static synchronized CoreService getInstance() {
        if (null == coreService) {
            coreService = new CoreService();
        }
        return coreService;
    }

    public DbModule getDbModule() {
        if (null == mDbModule) {
            synchronized (DbModule.class) {
                if (null == mDbModule) {
                    mDbModule = DbModule.getInstance();
                }
            }
        }
        return mDbModule;
    }

    public AccountModule getAccountModule() {
        if (null == mAccountModule) {
            synchronized (AccountModule.class) {
                if (null == mAccountModule) {
                    mAccountModule = AccountModule.getInstance();
                }
            }
        }
        return mAccountModule;
    }

    public FileModule getFileModule() {
        if (null == mFileModule) {
            synchronized (FileModule.class) {
                if (null == mFileModule) {
                    mFileModule = FileModule.getInstance();
                }
            }
        }
        return mFileModule;
    }


}
