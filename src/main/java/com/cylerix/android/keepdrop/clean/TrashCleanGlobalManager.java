/*
 * Keeps one process-wide record of scanned trash and coordinates finishing a scan or running a
 * clean over it. Size changes are persisted under "scan_result_size" through SPHelper. A clean
 * runs GlobalTrash.cleanAll on an RxJava io thread and reports back on the Android main thread.
 * There notifyProcessResult informs scan callbacks, then clean callbacks, then any waiting start
 * callback, clears them and returns the state to idle.
 */
package com.cylerix.android.keepdrop.clean;

import com.cylerix.android.keepdrop.clean.model.GlobalTrash;
import com.cylerix.android.keepdrop.manager.SPHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾清理的全局管理
 */

public class TrashCleanGlobalManager {

    //扫描::清理的状态
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCANNING = 1;
    private static final int STATE_CLEANING = 2;

    //扫描两次的最小间隔
    private static final long INNER_SCAN_INTERVAL = 1000 * 60 * 15;
    /**
     * Set back to true for each clean callback that receives a successful result in
     * notifyProcessResult.
     */
    public static boolean mIsNeedNotification = true;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile TrashCleanGlobalManager sInstance;
    // 还要清理的数据
    private GlobalTrash mGlobalTrash;
    //扫描回调列表
    private List<ScanCallback> mScanCallbackList = new ArrayList<>();
    //清理回调列表
    private List<CleanCallback> mCleanCallbackList = new ArrayList<>();
    //清理完成回调
    private TrashCleanStartCallback mTrashCleanStartCallback;
    //目前清理的状态
    private int mState = STATE_IDLE;
    private Disposable mScanDisposable;
    /**
     * Amount freed by the last cleanAll, passed to clean callbacks and reset to 0 once results are
     * delivered.
     */
    private long mCleanedSize;
    /** 系统缓存垃圾的大小 **/
    private long mSysCacheSize;

    private TrashCleanGlobalManager() {
    }

    public static TrashCleanGlobalManager getInstance() {
        if (sInstance == null) {
            synchronized (TrashCleanGlobalManager.class) {
                if (sInstance == null) {
                    sInstance = new TrashCleanGlobalManager();
                }
            }
        }
        return sInstance;
    }

    public long getSysCacheSize() {
        return mSysCacheSize;
    }

    public void setSysCacheSize(long sysCacheSize) {
        this.mSysCacheSize = sysCacheSize;
    }

    /**
     * Ends a scan: with clean callbacks waiting it moves straight into a clean, otherwise it
     * reports success at once on the calling thread.
     */
    private void onScanComplete() {
        if (!mCleanCallbackList.isEmpty()) {
            cleanAll();
        } else {
            notifyProcessResult(true, null);
        }
    }


    /**
     * Runs the callback at once when idle. While scanning, the scan subscription is disposed and
     * the scan finished early, which may start a clean. While cleaning, the callback is held until
     * notifyProcessResult fires it. Only one start callback is kept, so a second call during a
     * clean replaces the first.
     */
    public void onTrashCleanStart(TrashCleanStartCallback callback) {
        if (mState == STATE_IDLE) {
            callback.onComplete();
            return;
        }
        mTrashCleanStartCallback = callback;
        if (mState == STATE_SCANNING) {
            if (mScanDisposable != null) {
                mScanDisposable.dispose();
                mScanDisposable = null;
            }
            onScanComplete();
        }
    }


    /**
     * Reads mGlobalTrash on the io thread. With no trash it still emits true, so callbacks get
     * success with a cleaned size of 0. An exception from cleanAll reaches onError and is reported
     * as a failure.
     */
    private void cleanAll() {
        mState = STATE_CLEANING;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                GlobalTrash trash = mGlobalTrash;
                if (trash != null) {
                    mCleanedSize = trash.cleanAll();
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        notifyProcessResult(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        notifyProcessResult(false, e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 设置已安装的垃圾数据为空
     */
    public void setNullByAppCache() {
        if (mGlobalTrash != null) {
            mGlobalTrash.appCache = null;
        }
    }

    /**
     * 设置 已卸载的垃圾数据为空
     */
    public void setNullByUselessApk() {
        if (mGlobalTrash != null) {
            mGlobalTrash.uselessApk = null;
        }
    }

    public long getRam() {
        return mGlobalTrash != null ? mGlobalTrash.ramSize : 0;
    }

    public long getTotalSize() {
        return mGlobalTrash != null ? mGlobalTrash.getTotalSize() : 0;
    }

    /**
     * Returns null, not an empty list, when no trash is set.
     */
    public ArrayList<String> getTrashList() {
        return mGlobalTrash != null ? mGlobalTrash.getTrashList() : null;
    }

    /**
     * A null callback registers a fresh no-op each time. That still makes the list non-empty, so
     * onScanComplete chooses to clean and the clean times get recorded. Non-null callbacks are
     * added once, compared by equals.
     */
    private void addCleanCallback(CleanCallback callback) {
        if (callback == null) {
            mCleanCallbackList.add(new CleanCallback() {
                @Override
                public void onComplete(long cleanedSize) {
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        } else if (!mCleanCallbackList.contains(callback)) {
            mCleanCallbackList.add(callback);
        }
    }

    /**
     * Null is ignored and duplicates by equals are skipped.
     */
    private void addScanCallback(ScanCallback callback) {
        if (callback != null) {
            if (!mScanCallbackList.contains(callback)) {
                mScanCallbackList.add(callback);
            }
        }
    }

    public void onSizeChange() {
        long totalSize = getTotalSize();
        SPHelper.getInstance().setLong("scan_result_size", totalSize);
    }

    /**
     * Stores the total minus the system cache size, e.g. 5000 total with 1200 system cache saves
     * 3800.
     */
    public void onSizeChange(boolean isLocalChange) {
        long totalSize = getTotalSize() - mSysCacheSize;
        SPHelper.getInstance().setLong("scan_result_size", totalSize);
    }

    /**
     * 扫描完毕 / 清理完毕 时触发
     */
    private void notifyProcessResult(boolean success, Throwable e) {
        // Read before any callback runs, so it reflects what remains after cleaning.
        long endSize = getTotalSize();//清理后剩余的大小
        onSizeChange();
        for (ScanCallback callback : mScanCallbackList) {
            if (success) {
                callback.onComplete();
            } else {
                callback.onError(e);
            }
        }
        // Cleared so each scan callback hears only one result.
        mScanCallbackList.clear();
        //清理完毕 记录时间
        if (!mCleanCallbackList.isEmpty()) {
            long curTime = System.currentTimeMillis();
            SPHelper.getInstance().setLong("last_scanning_time", curTime);
            // 0 means trash is left: endSize 2048 stores 0, while endSize 0 stores the current
            // time.
            SPHelper.getInstance().setLong("last_clean_trash_time", endSize > 0 ? 0 : curTime);
            for (CleanCallback callback : mCleanCallbackList) {
                if (success) {
                    callback.onComplete(mCleanedSize);
                    mIsNeedNotification = true;

                } else {
                    callback.onError(e);
                }
            }
            mCleanCallbackList.clear();
        }
        if (mTrashCleanStartCallback != null) {
            mTrashCleanStartCallback.onComplete();
            mTrashCleanStartCallback = null;
        }
        // Reset last, so a later clean counts from zero and new onTrashCleanStart calls see the
        // idle state.
        mCleanedSize = 0;
        mState = STATE_IDLE;
    }

    // 当前内存占用
    public long getRamTrashSize() {
        return mGlobalTrash != null ? mGlobalTrash.ramSize : 0;
    }

    // 清理 残留
    public void cleanUselessApk(String trashKey) {
        // Does nothing unless both the trash and its uselessApk group exist.
        if (mGlobalTrash != null) {
            if (mGlobalTrash.uselessApk != null) {
                //清理完成的删除
                if (mGlobalTrash.uselessApk != null) {
                    mGlobalTrash.uselessApk.clean(trashKey);
                }
            }
        }
    }

    public void setTrash(GlobalTrash trash) {
        mGlobalTrash = trash;
        onSizeChange();
    }

    // 清理后的 数据
    public void remove(List<String> list, boolean isUpdateDB) {
        if (mGlobalTrash != null) {
            mGlobalTrash.remove(list, isUpdateDB);
        }
        onSizeChange();
    }

    /**
     * Same removal, but the stored size leaves out the system cache size.
     */
    public void remove(List<String> list, boolean isUpdateDB, boolean isLocalChange) {
        if (mGlobalTrash != null) {
            mGlobalTrash.remove(list, isUpdateDB);
        }
        onSizeChange(isLocalChange);
    }

    public void removeAll() {
        // Writes 0 directly; with no trash, getTotalSize would also give 0.
        mGlobalTrash = null;
        SPHelper.getInstance().setLong("scan_result_size", 0);
    }

    public interface CleanCallback {

        void onComplete(long cleanedSize);

        void onError(Throwable e);
    }

    public interface ScanCallback {

        void onComplete();

        void onError(Throwable e);

    }

    public interface TrashCleanStartCallback { // 开始进行清理
        void onComplete();
    }
}
