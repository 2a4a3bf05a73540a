/*
 * Runs a staged junk scan and drives its cleanup for a trash-cleaning screen, talking to the view
 * through TrashContract. scanningTrash checks storage permission and starts a background path
 * refresh. TrashCleanGlobalManager's start callback then kicks off a chain of Rx stages: app
 * cache, uninstall residue, ad junk, obsolete APKs, RAM and gallery thumbnails. Each stage appends
 * a TrashGroup to mGroups, and each stage starts the next from its success or error handler, so
 * the stages run one at a time. The check listeners keep mTrashSize, the group, child and detail
 * selection states, mFileList and mSparseArray in step with the user's choices. onClickFunc hands
 * the selected paths to the global manager and opens the cleaning animation screen.
 */
package com.cylerix.android.keepdrop.clean.trash;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.collection.ArrayMap;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BasePresenter;
import com.cylerix.android.keepdrop.clean.AppCachePathHelper;
import com.cylerix.android.keepdrop.clean.IntentUtil;
import com.cylerix.android.keepdrop.clean.RxBus;
import com.cylerix.android.keepdrop.clean.TrashCleanGlobalManager;
import com.cylerix.android.keepdrop.clean.TrashSizeCommand;
import com.cylerix.android.keepdrop.clean.cleantrash.util.ScanTimeUtil;
import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;
import com.cylerix.android.keepdrop.clean.model.AppCacheModel;
import com.cylerix.android.keepdrop.clean.model.AppInfo;
import com.cylerix.android.keepdrop.clean.model.GlobalTrash;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.model.SystemCache;
import com.cylerix.android.keepdrop.clean.model.TrashFile;
import com.cylerix.android.keepdrop.clean.model.UselessApk;
import com.cylerix.android.keepdrop.clean.trash.model.AdTotalTrash;
import com.cylerix.android.keepdrop.clean.trash.model.AppCache;
import com.cylerix.android.keepdrop.clean.trash.model.BaseAdModel;
import com.cylerix.android.keepdrop.clean.trash.model.DCIMThumbnails;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.clean.trash.model.TrashListExpandItemInfo;
import com.cylerix.android.keepdrop.clean.trash.model.TrasjChildDetails;
import com.cylerix.android.keepdrop.clean.trash.model.UninstallResidual;
import com.cylerix.android.keepdrop.constant.Constants;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.CleanUtils;
import com.cylerix.android.keepdrop.util.ConvertUtils;
import com.cylerix.android.keepdrop.util.DeviceUtils;
import com.cylerix.android.keepdrop.util.FileUtils;
import com.cylerix.android.keepdrop.util.StorageUtil;
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter whose currStatus moves from MISSING_STORAGE_PERMISSONS or SCANNING_TRASH to
 * SCAN_TRASH_COMPLETED, and that status decides what onClickFunc does. Selection sizes are in
 * bytes and are converted with StorageUtil only for display.
 */
public class TrashPresenter extends BasePresenter<TrashContract.View> implements TrashContract.Presenter {

    /**
     * Origin code passed through unchanged to the result and animation activities.
     */
    private int mFrom;
    public static final String TAG = "jdoe123";
    /**
     * Status codes sent to the view through notifyFuncStatus and tested in onClickFunc.
     */
    public final int MISSING_STORAGE_PERMISSONS = 0;
    public final int SCANNING_TRASH = 1;
    public final int SCAN_TRASH_COMPLETED = 2;
    private int currStatus;
    /**
     * Bytes currently selected for cleaning. It is reset when the scan callback fires, grows
     * through countTrashSize(long) and the RAM animator, and is adjusted by every check listener.
     */
    long mTrashSize;
    /**
     * Total bytes the global manager reports after the scan. onClickFunc compares it with
     * mTrashSize to tell a full clean from a partial one.
     */
    long mTotalSize;
    long StartTime;
    /**
     * Set when the user toggles a child of trash type 0, the system cache entry. It is passed to
     * the manager and, when true, stops CleanUtils.addToDayCleanedAppList from running.
     */
    boolean isCheckSysCache = false;
    PublishProcessor<Boolean> valve = PublishProcessor.create();
    ArrayMap<String, List<AppInfo>> installAppList;
    /**
     * Holds only the scan stage that is currently running, because each stage overwrites it.
     * stop() therefore disposes just that stage and the stages before it are already finished.
     */
    private Disposable mDisposable;
    private boolean mIsStopped = false;
    /**
     * Expandable list handed out by getScanExpandList; nothing in this class adds to it.
     */
    List<TrashListExpandItemInfo> list = new ArrayList<>();
    private String mUnknowCacheTypeName = null;
    /**
     * Paths to delete when cleaning is confirmed. addPathToFielList and removeFromFileList keep
     * each path at most once.
     */
    List<String> mFileList = new ArrayList<>();
    /**
     * Ad file lists keyed by child trash type. They stay outside mFileList until onClickFunc
     * merges them, so toggling an ad child swaps a whole list in one put or remove.
     */
    SparseArray<List<String>> mSparseArray = new SparseArray<>();

    AppCache mCacheModel;
    UninstallResidual mUninstallResidual;
    AdTotalTrash mAdTrash;
    UselessApk mUselessApk;
    boolean isCleanRam;
    /**
     * Result groups in scan order, appended from background threads. Appends never overlap because
     * each stage only starts after the previous one has delivered on the main thread.
     */
    List<TrashGroup> mGroups = new ArrayList<>();
    DCIMThumbnails mDCIMThumbnails;
    private long mRamTrashSize;
    long mAddWhiteListSize;
    Disposable pathDisposable;
    private long mLastRamTrashValue;
    private ValueAnimator mRamValueAnimator;

    public TrashPresenter(Context context, TrashContract.View view) {
        super(context, view);
    }


    /**
     * Pushes b to whatever subscribes to valve; the processor keeps no value for late subscribers.
     */
    public void setValve(boolean b) {
        valve.onNext(b);
    }

    @Override
    public void setFrom(int from) {
        mFrom = from;
    }


    /**
     * Runs only once: later calls return early. Setting mIsStopped makes the pending start
     * callback and the RAM animator's end listener skip the next scan stage.
     */
    @Override
    public void stop() {
        if (mIsStopped) {
            return;
        }
        mIsStopped = true;

        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }

        if (mRamValueAnimator != null) {
            mRamValueAnimator.cancel();
            mRamValueAnimator = null;
        }
    }

    /**
     * Builds the cache group from mCacheModel. It runs on the cache stage's background thread
     * because it measures directories and loads icons. Apps whose details all come out empty are
     * dropped, and no group is added if no app is left.
     */
    private void addCacheTrash() {
        Log.i(TAG, "addCacheTrash mCacheModel.getTotalSize()");
        if (mCacheModel.getTotalSize() > 0) {
            Log.i(TAG, "mCacheModel.getTotalSize() > 0");
            List<TrashChild> items = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setTotalSize(mCacheModel.getTotalSize());
            group.setName(context.getString(R.string.JunkFiles_CacheJunk));
            group.setExpand(false);
            group.setChecked(true);
            Log.i(TAG, "AppInfo appInfo : mCacheModel.getCacheApps() start");
            // Each child gets trash type 1 for an app or 0 for the system cache. For an app, the
            // details are its non-empty cache directories; for the system cache, they come from
            // the SystemCache list.
            for (AppInfo appInfo : mCacheModel.getCacheApps()) {
                TrashChild trash = new TrashChild();
                trash.setName(appInfo.getName());
                trash.setFileList(appInfo.getCachePathList());
                trash.setPath(appInfo.getCachePath());
                trash.setPackageName(appInfo.getPackageName());
                trash.setSelect(true);
                trash.setSize(appInfo.getCacheSize());
                // type 0 is the system cache entry
                if (appInfo.getType() != 0) {
                    trash.setIcon(ConvertUtils.drawable2Bytes(appInfo.getApplicationInfo().loadIcon(context.getPackageManager()), Bitmap.CompressFormat.PNG));
                    trash.setTrashType(1);
                } else {
                    // Records the system cache size with the global manager so its size totals can
                    // include it.
                    TrashCleanGlobalManager.getInstance().setSysCacheSize(appInfo.getCacheSize());
                    trash.setTrashType(0);
                }
                List<TrasjChildDetails> details = new ArrayList<>();
                Log.i(TAG, "appInfo.getType() is:" + appInfo.getType() + "");
                if (appInfo.getType() != 0) {
                    Log.i(TAG, "else appInfo.getType() is:");
                    // Indexes the helper's known cache entries for this package by path, so each
                    // scanned directory can take its labelled cache type in one lookup.
                    List<AppCacheModel> cacheModelList = AppCachePathHelper.getInstance()
                            .queryAppCachesByPackage(appInfo.getPackageName());
                    Map<String, AppCacheModel> appCacheMap = new HashMap<>();
                    for (AppCacheModel appCacheModel : cacheModelList) {
                        appCacheMap.put(appCacheModel.getPath(), appCacheModel);
                    }

                    for (String path : appInfo.getCachePathList()) {
                        long size = CleanUtils.getDirSize(path);
                        // Empty directories are skipped here, so they are never registered in
                        // mFileList and never shown as details.
                        if (size == 0) {
                            continue;
                        }
                        addPathToFielList(path);
                        TrasjChildDetails detail = new TrasjChildDetails();

                        if (appCacheMap.containsKey(path)) {
                            AppCacheModel model = appCacheMap.get(path);
                            detail.setCacheTypeName(model.getCacheTypeName());
                            detail.setCacheType(model.getCacheType());
                        }
                        // Any entry without a known type or name falls back to one shared label,
                        // which is loaded from resources once by getUnknowCacheTypeName.
                        if (detail.getCacheType() == null
                                || "Unknown_Cache".equals(detail.getCacheType())
                                || TextUtils.isEmpty(detail.getCacheTypeName())
                                || "unknow".equals(detail.getCacheTypeName())) {
                            detail.setCacheTypeName(getUnknowCacheTypeName());
                        }
                        detail.setSelect(true);
                        detail.setName(path);
                        detail.setPath(path);
                        detail.setPackageName(appInfo.getPackageName());
                        detail.setTrashType(1);
                        // The displayed size is scaled up from the measured size; for example, a
                        // directory of 1000 bytes is shown as 1200.
                        detail.setSize((long) (size * 1.2f));
                        details.add(detail);
                    }
                } else {
                    try {
                        // Copies the system cache list so a null list means no details; any
                        // failure while building these details is logged and leaves the child with
                        // the details built so far.
                        List<SystemCache> sysCacheList = new ArrayList<>();
                        if (appInfo.getSysCacheList() != null) {
                            sysCacheList.addAll(appInfo.getSysCacheList());
                        }
                        for (SystemCache systemCache : sysCacheList) {
                            TrasjChildDetails detail = new TrasjChildDetails();
                            detail.setSelect(true);
                            detail.setName(systemCache.getName());
                            detail.setPackageName(systemCache.getPackageName());
                            detail.setTrashType(0);
                            detail.setSize(systemCache.getCacheSize());
                            detail.setIcon(systemCache.getApplicationInfo().loadIcon(context.getPackageManager()));
                            details.add(detail);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (details.size() == 0) {
                    continue;
                }
                trash.setDetails(details);
                items.add(trash);
            }
            if (items.size() == 0) {
                return;
            }
            group.setChildList(items);
            group.setType(1);
            mGroups.add(group);
        }

    }

    /**
     * Caches the fallback cache-type label after the first lookup so the per-directory loop does
     * not read resources each time.
     */
    private String getUnknowCacheTypeName() {
        if (mUnknowCacheTypeName == null) {
            mUnknowCacheTypeName = context.getString(R.string.whitelist_Cache);
        }
        return mUnknowCacheTypeName;
    }

    /**
     * Adds one child of trash type 2 per residual path, each selected by default, and registers
     * every path for deletion. Nothing is added when the residue total is 0.
     */
    private void addUninstallResidual() {
        if (mUninstallResidual.getTotalSize() > 0) {
            List<TrashChild> items = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setTotalSize(mUninstallResidual.getTotalSize());
            group.setName(context.getString(R.string.JunkFiles_ResidualJunkFiles));
            group.setExpand(false);
            group.setChecked(true);
            for (TrashFile trashFile : mUninstallResidual.getFileList()) {
                File file = new File(trashFile.path);
                TrashChild trash = new TrashChild();
                trash.setName(file.getName());
                trash.setPath(trashFile.path);
                trash.setSelect(true);
                trash.setSize(file.length());
                trash.setTrashType(2);
                items.add(trash);
                addPathToFielList(trashFile.path);
            }
            group.setChildList(items);
            group.setType(2);
            mGroups.add(group);
        }

    }

    /**
     * Adds one child per ad model with a positive size, using the model's own type as the trash
     * type. Its files go into mSparseArray under that type, so a later model with the same type
     * replaces the earlier list. If an exception is thrown before the group is appended, it is
     * logged and no ad group is added.
     */
    private void addAdTrash() {
        try {
            if (mAdTrash.getTotalSize() > 0) {
                List<TrashChild> items = new ArrayList<>();
                TrashGroup group = new TrashGroup();
                group.setTotalSize(mAdTrash.getTotalSize());
                group.setName(context.getString(R.string.JunkFiles_ADJunk));
                group.setExpand(false);
                group.setChecked(true);
                for (BaseAdModel adModel : mAdTrash.getAdList()) {
                    if (adModel.getTotalSize() > 0) {
                        TrashChild trash = new TrashChild();
                        trash.setName(adModel.getName());
                        trash.setSelect(true);
                        trash.setSize(adModel.getTotalSize());
                        trash.setTrashType(adModel.getType());
                        List<String> list = new ArrayList<>();
                        if (adModel.getFileList() != null) {
                            for (TrashFile file : adModel.getFileList()) {
                                list.add(file.path);
                            }
                        }
                        trash.setFileList(list);
                        addAdFiles(trash.trashType, list);
                        items.add(trash);
                    }
                }
                group.setChildList(items);
                group.setType(3);
                mGroups.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one child of trash type 4 per APK and registers its path. It needs a non-null list and
     * a positive total, and it adds no group when no child was created.
     */
    private void addApkTrash() {
        if (mUselessApk.getApkList() != null
                && mUselessApk.getTotalSize() > 0) {
            List<TrashChild> items = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setTotalSize(mUselessApk.getTotalSize());
            group.setName(context.getString(R.string.JunkFiles_ObsoleteApkFiles));
            group.setExpand(false);
            group.setChecked(true);
            Map<String, ApkInfo> map = new HashMap<>();
            for (ApkInfo apkInfo : mUselessApk.getApkList()) {
                if (map.size() > 0) {
                    if (map.containsKey(apkInfo.getPath())) {
                        map.remove(apkInfo.getPath());
                        continue;
                    }
                }
                TrashChild trash = new TrashChild();
                trash.setName(apkInfo.getAppName());
                trash.setPath(apkInfo.getPath());
                trash.setSelect(true);
                trash.setSize(apkInfo.getSize());
                trash.setTrashType(4);
                trash.setApkInfo(apkInfo);
                items.add(trash);
                addPathToFielList(apkInfo.getPath());
            }
            if (items.size() == 0) {
                return;
            }
            group.setChildList(items);
            group.setType(4);
            mGroups.add(group);
        }

    }

    private void addAD() {
        TrashGroup group = new TrashGroup();
        group.setType(11);
        group.setExpand(false);
    }

    /**
     * Builds the RAM group from used memory scaled by 1.2, so 500 MB in use shows as 600 MB. It
     * returns that size so the caller can store it in mRamTrashSize.
     */
    private long addRamTrash() {
        List<TrashChild> items = new ArrayList<>();
        TrashGroup group = new TrashGroup();
        long size = (long) (CleanUnitUtil.getUsedRamSize(context) * 1.2f);
        group.setTotalSize(size);
        group.setName(context.getString(R.string.JunkFiles_Freeupmemory));
        group.setExpand(false);
        group.setChecked(true);
        TrashChild trash = new TrashChild();
        trash.setName(context.getString(R.string.used_internal_memory));
        trash.setSelect(true);
        trash.setIcon(ConvertUtils.drawable2Bytes(context.getResources().getDrawable(R.drawable.ic_advertisingtrash6), Bitmap.CompressFormat.PNG));
        trash.setSize(size);
        trash.setTrashType(5);
        items.add(trash);
        group.setChildList(items);
        group.setType(5);
        mGroups.add(group);
        return size;
    }

    /**
     * Adds a single child of trash type 7 for the thumbnail folder and registers its path. The
     * caller only invokes it when the thumbnail total is positive.
     */
    private void addDcimThumbnails() {
        List<TrashChild> items = new ArrayList<>();
        TrashGroup group = new TrashGroup();
        group.setTotalSize(mDCIMThumbnails.getTotalSize());
        group.setName(context.getString(R.string.JunkFiles_ResultSaveMoreSpace));
        group.setExpand(false);
        group.setChecked(true);
        TrashChild trash = new TrashChild();
        trash.setName(context.getString(R.string.JunkFiles_CleaningResult_Gallery));
        trash.setSelect(true);
        trash.setIcon(ConvertUtils.drawable2Bytes(context.getResources().getDrawable(R.drawable.ic_advertisingtrash5), Bitmap.CompressFormat.PNG));
        trash.setSize(mDCIMThumbnails.getTotalSize());
        trash.setTrashType(7);
        trash.setPath(mDCIMThumbnails.getFile().path);
        items.add(trash);
        addPathToFielList(mDCIMThumbnails.getFile().path);
        group.setChildList(items);
        group.setType(7);
        mGroups.add(group);
    }

    private void addPathToFielList(String path) {
        if (!mFileList.contains(path)) {
            mFileList.add(path);
        }
    }

    private void removeFromFileList(String path) {
        if (mFileList.contains(path)) {
            mFileList.remove(path);
        }
    }

    /**
     * SparseArray.put replaces any list already stored for the type, so each ad type holds at most
     * one file list.
     */
    private void addAdFiles(int type, List<String> list) {
        mSparseArray.put(type, list);
    }

    private void rmAdFiles(int type) {
        mSparseArray.remove(type);
    }

    @Override
    public List<TrashListExpandItemInfo> getScanExpandList() {
        return list;
    }

    @Override
    public List<TrashGroup> getGroupList() {
        return mGroups;
    }

    /**
     * The action button's behaviour depends on currStatus: request permission, restart the scan,
     * or start cleaning. Cleaning is skipped when nothing is selected.
     */
    @Override
    public void onClickFunc() {
        if (currStatus == MISSING_STORAGE_PERMISSONS) {
            selfView.get().requestPermission();

        } else if (currStatus == SCANNING_TRASH) {
            scanningTrash();

        } else if (currStatus == SCAN_TRASH_COMPLETED) {
            if (mTrashSize == 0)
                return;
            // Merges the ad file lists into mFileList so the manager and the animation screen get
            // every selected path in one list.
            for (int i = 0; i < mSparseArray.size(); i++) {
                int key = mSparseArray.keyAt(i);
                mFileList.addAll(mSparseArray.get(key));
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (!isCheckSysCache) {
                CleanUtils.addToDayCleanedAppList();
            }
            // A total equal to the selection means everything is selected: the manager removes all
            // trash and the clean time is recorded. Otherwise only the listed paths are removed
            // and the clean time is reset to 0.
            mTotalSize = mTotalSize - mAddWhiteListSize;
            if (mTotalSize != mTrashSize) {
                SPHelper.getInstance().setLong("last_clean_trash_time", 0L);
                TrashCleanGlobalManager.getInstance().remove(mFileList, isCleanRam, isCheckSysCache);
            } else {
                SPHelper.getInstance().setLong("last_clean_trash_time", currentTimeMillis);
                TrashCleanGlobalManager.getInstance().removeAll();
            }
            SPHelper.getInstance().setLong("last_scanning_time", currentTimeMillis);
            CleanUtils.setTotalGarbageCleaningSize(mTrashSize);
            // Closes this screen with result -1 (RESULT_OK) and then opens the cleaning animation
            // with the paths, the selected size, the RAM flag and the origin code.
            selfView.get().getActivity().setResult(-1);
            selfView.get().getActivity().finish();
            SPHelper.getInstance().setBoolean("has_complete_first_trash_clean", true);
            IntentUtil.toTrashCleaningAnimationActivity(selfView.get().getActivity(), (ArrayList<String>) mFileList, mTrashSize, isCleanRam, mFrom);
        }
    }

    /**
     * Cleans one child immediately; passing null details makes it clean the child's own paths.
     */
    public void onFuncOnly(TrashChild trash, TrashGroup group) {
        onFuncOnly(trash, group, null);
    }

    /**
     * Removes an APK (group type 4) or a cache path (group type 1) from the scan models and tells
     * the manager the sizes changed. mTotalSize only drops when a detail row is given.
     */
    public void onUpdate(TrashGroup group, TrashChild trash, TrasjChildDetails details) {
        if (group.type == 4 && trash != null) {
            List<String> list = new ArrayList<>();
            list.add(trash.getPath());
            mUselessApk.remove(list);
        } else if (group.type == 1) {
            List<String> list = new ArrayList<>();
            // A cache child without a detail row is removed by its own path rather than by one of
            // its cache directories.
            list.add(details == null ? trash.getPath() : details.getPath());
            mCacheModel.remove(list);
        }
        TrashCleanGlobalManager.getInstance().onSizeChange();
        if (details != null) {
            mTotalSize = mTotalSize - details.getSize();
        }
    }

    /**
     * Collects the paths for one detail, one child's cache directories (trash type 1) or one
     * child's path, then removes them through the manager and deletes them from disk. Unlike
     * onClickFunc it resets the last clean time to 0, because only part of the trash was cleaned.
     */
    public void onFuncOnly(TrashChild trash, TrashGroup group, TrasjChildDetails details) {
        List<String> list = new ArrayList<>();
        if (details != null) {
            if (!list.contains(details.getPath())) {
                list.add(details.getPath());
            }
        } else {
            if (trash.trashType == 1) {
                for (String p : trash.getFileList()) {
                    if (!list.contains(p)) {
                        list.add(p);
                    }
                }
            } else {
                if (!list.contains(trash.path)) {
                    list.add(trash.path);
                }
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        SPHelper.getInstance().setLong("last_clean_trash_time", 0L);
        TrashCleanGlobalManager.getInstance().remove(list, isCleanRam);
        SPHelper.getInstance().setLong("last_scanning_time", currentTimeMillis);
        // The cleaned size adds up the detail's size when one was given and the whole child's size
        // otherwise.
        CleanUtils.setTotalGarbageCleaningSize(details != null ? details.getSize() : trash.getSize());
        SPHelper.getInstance().setBoolean("has_complete_first_trash_clean", true);
        for (String p : list) {
            // Empty paths are skipped, since ad and RAM children may have no path of their own.
            if (!TextUtils.isEmpty(p)) {
                FileUtils.deleteFile(p);
            }
        }

    }

    public void toResultPage() {
        selfView.get().getActivity().setResult(-1);
        selfView.get().getActivity().finish();
        IntentUtil.toTrashResultActivity(selfView.get().getActivity(), mFrom, 0L);
    }

    /**
     * Starts a full scan. The scan-time, first-run and last-scanning preferences are written
     * before the permission check, so they also change when the scan stops for lack of permission.
     */
    @Override
    public void scanningTrash() {
        ScanTimeUtil.INSTANCE.setTrashScanStartTime(System.currentTimeMillis());
        if (!SPHelper.getInstance().getBoolean("is_scanned", false)) {
            SPHelper.getInstance().setBoolean("is_scanned", true);
        }

        if (SPHelper.getInstance().getBoolean("is_first_to_clean", true)) {
            SPHelper.getInstance().setBoolean("is_first_to_clean", false);
        }

        if (!checkPermission()) {
            currStatus = MISSING_STORAGE_PERMISSONS;
            selfView.get().notifyFuncStatus(currStatus);
            return;
        }
        SPHelper.getInstance().setLong("last_scanning_time", System.currentTimeMillis());
        // RAM is worth cleaning again once an hour has passed since the last RAM clean
        isCleanRam = System.currentTimeMillis() - SPHelper.getInstance().getLong("last_clean_ram_time", 0L)
                > 3600000L ? true : false;
        currStatus = SCANNING_TRASH;
        selfView.get().notifyFuncStatus(currStatus);
        // The path refresh runs alongside the staged scan; scanCompleted disposes it, so it has to
        // be started before the chain can finish.
        refreshScanPath();
        StartTime = System.currentTimeMillis();
        TrashCleanGlobalManager.getInstance().onTrashCleanStart(new TrashCleanGlobalManager.TrashCleanStartCallback() {
            @Override
            public void onComplete() {
                // A presenter stopped while the manager was still preparing does not start the
                // cache stage.
                if (mIsStopped) {
                    return;
                }
                Log.i(TAG, "TrashCleanGlobalManager.getInstance().onTrashCleanStart(new TrashCleanGlobalManager.TrashCleanStartCallback() {");
                // The selection total starts from 0 here, not at scan entry, so it only counts
                // sizes reported after the manager is ready.
                mTrashSize = 0;
                Log.i(TAG, "scanCacheTrash start.....");
                scanCacheTrash();
            }
        });
    }

    private void refreshScanPath() {
        // Refreshes the scanned paths on an io thread, tied to the view's lifecycle. Its result
        // and its errors are both ignored.
        pathDisposable = Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            CleanUtils.refreshScanPath(Constants.SD_PATH);
            e.onNext(true);
        })
                .compose(selfView.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                }, (e) -> {
                });
    }

    /**
     * First stage. It runs on its own new thread, loads the installed-app map, scans external
     * caches and builds the cache group. Success and failure both notify the view and go on to the
     * residue stage.
     */
    private void scanCacheTrash() {
        Log.i(TAG, "scanCacheTrash ()....211122.");
        mDisposable = Observable.create((ObservableOnSubscribe<AppCache>) e -> {
            Log.i(TAG, "scanCacheTrash start");
            getApps();
            mCacheModel = CleanUtils.getAppExternalCache(installAppList, true);
            addCacheTrash();
            e.onNext(mCacheModel);
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                    TrashContract.View view = selfView.get();
                    if (view != null) {
                        view.scanCacheCompleted();
                    }
                    scanUninstallResidual();
                }, (e) -> {
                    TrashContract.View view = selfView.get();
                    if (view != null) {
                        view.scanCacheCompleted();
                    }
                    scanUninstallResidual();
                });
        Log.i(TAG, "scanCacheTrash ()..... end");
    }

    /**
     * Second stage. It scans storage for leftovers not owned by the non-system apps in the cached
     * app map and posts the residue size on RxBus so the running total can grow. On error it goes
     * to the ad stage without notifying the view.
     */
    private void scanUninstallResidual() {
        mDisposable = Observable.create((ObservableOnSubscribe<UninstallResidual>) e -> {
            // getApps loads the app map only if the cache stage has not already done it, so both
            // stages share one snapshot.
            getApps();
            mUninstallResidual = CleanUtils.scanUninstallResidual(Constants.SD_PATH, installAppList.get("no_system_app_key"), true);
            RxBus.getInstance().send(new TrashSizeCommand(mUninstallResidual.getTotalSize(), true));
            addUninstallResidual();
            e.onNext(mUninstallResidual);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                    TrashContract.View view = selfView.get();
                    if (view != null) {
                        view.scanUninstallCompleted();
                    }
                    scanAdTrash();
                }, (e) -> {
                    scanAdTrash();
                });
    }


    /**
     * Third stage. It collects ad junk and builds its group, then moves to the APK stage on both
     * success and error.
     */
    private void scanAdTrash() {
        mDisposable = Observable.create((ObservableOnSubscribe<AdTotalTrash>) e -> {
            mAdTrash = CleanUtils.getAdTrash(true);
            addAdTrash();
            e.onNext(mAdTrash);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                    TrashContract.View view = selfView.get();
                    if (view != null) {
                        view.scanAdCompleted();
                    }
                    scanUselessApk();
                }, (e) -> scanUselessApk());
    }

    /**
     * Fourth stage. It collects obsolete APKs and builds their group, then moves to the RAM stage
     * on both success and error.
     */
    private void scanUselessApk() {
        mDisposable = Observable.create((ObservableOnSubscribe<UselessApk>) e -> {
            mUselessApk = CleanUtils.getUselessApk(true);
            addApkTrash();
            e.onNext(mUselessApk);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                    TrashContract.View view = selfView.get();
                    if (view != null) {
                        view.scanApkCompleted();
                    }
                    scanRam();
                }, (e) -> scanRam());
    }

    /**
     * Fifth stage. It decides whether RAM joins the results and goes on to thumbnails, or first
     * runs the RAM animator when a RAM size exists and the manager reports no RAM amount.
     */
    private void scanRam() {
        addAD();
        mRamTrashSize = 0;
        mLastRamTrashValue = 0;
        // mRamTrashSize and mLastRamTrashValue are zeroed before this stage so the animator's
        // deltas start from nothing.
        mDisposable = Observable.create(e -> {
            // RAM trash is never collected here: the flag is always reset before the check
            isCleanRam = false;
            if (isCleanRam) {
                mRamTrashSize = addRamTrash();
            } else {
                mRamTrashSize = 0;
            }
            e.onNext(isCleanRam);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (isCleanRam) {
                        // When the manager already knows a RAM amount, that amount is posted on
                        // RxBus and the animation is skipped.
                        if (TrashCleanGlobalManager.getInstance().getRam() > 0) {
                            RxBus.getInstance().send(new TrashSizeCommand(TrashCleanGlobalManager.getInstance().getRam(), true));
                            scanDcimThumbnails();
                        } else if (mRamTrashSize == 0) {
                            scanDcimThumbnails();
                        } else {
                            startRamValueAnimator();
                        }
                    } else {
                        scanDcimThumbnails();
                    }
                }, e -> scanDcimThumbnails());
    }

    /**
     * Counts the RAM size into mTrashSize over 1.5 s by adding only the growth since the last
     * frame. For example, with 1000 bytes and fractions 0.3 then 0.8, it adds 300 and then 500. At
     * fraction 1 the additions sum to exactly mRamTrashSize.
     */
    private void startRamValueAnimator() {
        mRamValueAnimator = getValueAnimatorOfFloat(1500, 1f, 0f);
        mRamValueAnimator.addUpdateListener(animation -> {
            float percent = animation.getAnimatedFraction();
            long newValue = (long) (mRamTrashSize * percent);
            long deltaValue = newValue - mLastRamTrashValue;
            mLastRamTrashValue = newValue;
            mTrashSize += deltaValue;
            // A zero-sized command only tells listeners to refresh, because the bytes were already
            // added directly to mTrashSize.
            RxBus.getInstance().send(new TrashSizeCommand(0, true));
        });
        mRamValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A stopped presenter ends the chain here; otherwise the animator is cleared and
                // the thumbnail stage starts.
                if (mIsStopped) {
                    return;
                }
                mRamValueAnimator = null;
                scanDcimThumbnails();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mRamValueAnimator.start();
    }

    /**
     * Builds an animator with ease-in-out timing; the update listener reads the animated fraction,
     * which always runs from 0 to 1 whatever values are passed.
     */
    private ValueAnimator getValueAnimatorOfFloat(long duration, float... values) {
        ValueAnimator va = new ValueAnimator();
        va.setFloatValues(values);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(duration);
        return va;
    }

    /**
     * Last stage. Thumbnails join the results only when their total is positive, and scanCompleted
     * runs on both success and error.
     */
    private void scanDcimThumbnails() {
        mDisposable = Observable.create((ObservableOnSubscribe<DCIMThumbnails>) e -> {
            mDCIMThumbnails = CleanUtils.getDcimThumbnails();
            if (mDCIMThumbnails.getTotalSize() > 0) {
                addDcimThumbnails();
            }
            e.onNext(mDCIMThumbnails);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                    scanCompleted();
                }, (e) -> {
                    scanCompleted();
                });
    }

    /**
     * Ends the scan. With nothing selected it records a clean time, clears the manager's trash and
     * goes straight to the result screen. Otherwise it gives every scan model to the manager and
     * shows the totals. The status only becomes SCAN_TRASH_COMPLETED in that second case.
     */
    private void scanCompleted() {
        ScanTimeUtil.INSTANCE.setTrashScanEndTime(System.currentTimeMillis());
        pathDisposable.dispose();
        TrashContract.View view = selfView.get();
        if (mTrashSize == 0) {
            SPHelper.getInstance().setLong("last_clean_trash_time", System.currentTimeMillis());
            TrashCleanGlobalManager.getInstance().setTrash(null);
            if (view != null) {
                view.getActivity().setResult(-1);
                view.getActivity().finish();
                IntentUtil.toTrashResultActivity(view.getActivity(), mFrom, 0L);
            }
        } else {
            GlobalTrash trash = new GlobalTrash();
            trash.appCache = mCacheModel;
            trash.uninstallResidual = mUninstallResidual;
            trash.adTotalTrash = mAdTrash;
            trash.uselessApk = mUselessApk;
            trash.dcimThumbnails = mDCIMThumbnails;
            trash.ramSize = mRamTrashSize;
            TrashCleanGlobalManager.getInstance().setTrash(trash);
            // mTotalSize comes from the manager's totals rather than from mTrashSize, so
            // onClickFunc can tell whether the user deselected anything.
            mTotalSize = TrashCleanGlobalManager.getInstance().getTotalSize();
            StorageSize storageSize = StorageUtil.convertStorageSize(mTotalSize);
            if (view != null) {
                view.scanRamCompleted();
                view.scanFinish(0L, 1, storageSize, storageSize);
            }

            currStatus = SCAN_TRASH_COMPLETED;
            if (view != null) {
                view.notifyFuncStatus(currStatus);
            }
        }
    }


    /**
     * Loads the installed-app map once and reuses it for the rest of the presenter's life.
     */
    private void getApps() {
        if (installAppList == null) {
            installAppList = DeviceUtils.getInstallApps(context);
        }
    }

    private boolean checkPermission() {
        return PermissionsHelper.checkPermissions(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onItemClick(View view, int position, TrashGroup group) {

    }

    @Override
    public void resetTrashSize() {
        mTrashSize = 0;
    }

    /**
     * Called during scanning to add each reported size to the running selection.
     */
    @Override
    public void countTrashSize(long size) {
        mTrashSize += size;
    }

    @Override
    public long getTrashSize() {
        return mTrashSize;
    }

    // status: 0 unselected, 1 partially selected, 2 all selected
    private long countTrashSize(List<TrashGroup> groups) {
        // Example: a group in state 1 that has 300 of its 1000 bytes chosen, plus a group in state
        // 2 of 500 bytes, gives 800.
        long size = 0;
        for (TrashGroup group : groups) {
            int state = group.getStatus();
            switch (state) {
                case 0:
                    continue;
                case 1:
                    size += group.getChooseSize();
                    continue;
                case 2:
                    size += group.getTotalSize();
                    continue;
            }
        }
        return size;
    }

    /**
     * Toggles a whole group: state 0 or 1 becomes fully selected and state 2 becomes empty, so the
     * passed isSelect is overwritten. It then updates the delete sets, the RAM flag and every
     * child's state, and recomputes mTrashSize from all groups.
     */
    @Override
    public void onGroupCheckListener(int i, boolean isSelect, TrashGroup group, List<TrashGroup> groups) {
        switch (group.getStatus()) {
            case 0:
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
                isSelect = true;
                break;
            case 1:
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
                isSelect = true;
                break;
            case 2:
                group.chooseSize = 0L;
                group.setStatus(0);
                isSelect = false;
                break;
        }

        // Ad groups change mSparseArray only for children whose selection actually flips, so
        // children already in the target state keep their entries.
        if (group.type == 3) {
            if (isSelect) {
                for (TrashChild child : group.getChildList()) {
                    if (child.isSelect()) {
                        continue;
                    }
                    mSparseArray.put(child.trashType, child.getFileList());
                }
            } else {
                for (TrashChild child : group.getChildList()) {
                    if (!child.isSelect()) {
                        continue;
                    }
                    mSparseArray.remove(child.trashType);
                }
            }
        } else if (group.type == 5) {

        } else if (group.type == 1) {
            // Cache groups register each app's cache directories instead of the child path; the
            // system cache child (type 0) adds no paths here.
            for (TrashChild child : group.childList) {
                if (child.trashType == 1) {
                    if (child.getFileList() == null) {
                        continue;
                    }
                    for (String path : child.getFileList()) {
                        if (isSelect) {
                            addPathToFielList(path);
                        } else {
                            removeFromFileList(path);
                        }
                    }
                }
            }
        } else if (group.childList != null && !group.childList.isEmpty()) {
            for (TrashChild child : group.childList) {
                if (isSelect) {
                    addPathToFielList(child.path);
                } else {
                    removeFromFileList(child.path);
                }
            }
        }

        if (group.type == 5) {
            setCleanRam(group.getStatus() != 0);
        }
        // Children copy the group's new status and selection, and their details follow, so a later
        // child or detail toggle starts from a consistent state.
        changeChildCheckState(isSelect, group.getStatus(), group.childList);

        mTrashSize = countTrashSize(groups);
        StorageSize storageSize = StorageUtil.convertStorageSize(mTrashSize);
        selfView.get().changeChooseTrashSize(i, -1, CleanUnitUtil.decimal(storageSize) + storageSize.suffix);
    }

    /**
     * Toggles one child between empty and full. Example for state 1: a size of 100 with 40 chosen
     * adds 60 to mTrashSize and to the group. Then the delete sets, the RAM flag, the details and
     * the group state follow the child.
     */
    @Override
    public void onChildCheckListener(int i, int j, boolean isSelect, TrashGroup group, TrashChild child) {
        if (child.getTrashType() == 0) {
            isCheckSysCache = isSelect;
        }
        switch (child.getStatus()) {
            case 0:
                mTrashSize += child.getSize();
                group.addChooseSize(child.getSize());
                child.setChooseSize(child.getSize());
                child.setStatus(2);
                isSelect = true;
                break;
            case 1:
                mTrashSize += child.getSize() - child.getChooseSize();
                group.addChooseSize(child.getSize() - child.getChooseSize());
                child.setChooseSize(child.getSize());
                child.setStatus(2);
                isSelect = true;
                break;
            case 2:
                mTrashSize = mTrashSize - child.getSize();
                group.remChooseSize(child.getSize());
                child.setChooseSize(0L);
                child.setStatus(0);
                isSelect = false;
                break;
        }

        // ad-type children (3, 31, 32) keep their files in mSparseArray; RAM (5) has no files
        if (isSelect) {
            if (child.trashType == 3
                    || child.trashType == 31
                    || child.trashType == 32) {
                mSparseArray.put(child.trashType, child.getFileList());
            } else if (child.trashType != 5) {
                if (child.trashType == 1) {
                    for (String path : child.getFileList()) {
                        addPathToFielList(path);
                    }
                } else {
                    addPathToFielList(child.path);
                }
            }
        } else {
            if (child.trashType == 3
                    || child.trashType == 31
                    || child.trashType == 32) {
                rmAdFiles(child.trashType);
            } else if (child.trashType != 5) {
                if (child.trashType == 1) {
                    for (String path : child.getFileList()) {
                        removeFromFileList(path);
                    }
                } else {
                    removeFromFileList(child.path);
                }
                removeFromFileList(child.path);
            }
        }

        if (child.getTrashType() == 5) {
            setCleanRam(isSelect);
        }
        // Details follow the child's new selection, and the group state is worked out again from
        // all its children.
        changeChildDetailsCheckState(isSelect, child.getDetails());
        group.setStatus(getGroupState(group.childList));
        StorageSize storageSize = StorageUtil.convertStorageSize(mTrashSize);
        selfView.get().changeChooseTrashSize(i, j, CleanUnitUtil.decimal(storageSize) + storageSize.suffix);
    }

    /**
     * Toggles one detail row by adding or subtracting its size at the presenter, child and group
     * level, then works out the child state from its details and the group state from its
     * children.
     */
    @Override
    public void onChildDetailCheckListener(int i, int j, boolean isSelect, TrashGroup group, TrashChild child, TrasjChildDetails details) {
        if (isSelect) {
            mTrashSize += details.getSize();
            child.addChooseSize(details.getSize());
            group.addChooseSize(details.getSize());
            // RAM children have no file paths, so only their sizes change.
            if (child.trashType != 5) {
                addPathToFielList(details.getPath());
            }
        } else {
            mTrashSize -= details.getSize();
            child.remChooseSize(details.getSize());
            group.remChooseSize(details.getSize());
            if (child.trashType != 5) {
                removeFromFileList(details.getPath());
            }
        }

        child.setStatus(getChildState(child.getDetails()));
        child.setSelect(child.getStatus() != 0);
        group.setStatus(getGroupState(group.childList));
        StorageSize storageSize = StorageUtil.convertStorageSize(mTrashSize);
        selfView.get().changeChooseTrashSize(i, j, CleanUnitUtil.decimal(storageSize) + storageSize.suffix);
    }

    /**
     * Returns 0 when no detail is selected, 2 when all are, and 1 otherwise. An empty list gives 0
     * because the first check wins.
     */
    private int getChildState(List<TrasjChildDetails> children) {
        List<TrasjChildDetails> isSelects = new ArrayList<>();
        for (TrasjChildDetails item : children) {
            if (item.isSelect()) {
                isSelects.add(item);
            }
        }
        if (isSelects.size() == 0) {
            return 0;
        } else if (isSelects.size() == children.size()) {
            return 2;
        }
        return 1;
    }

    /**
     * A child counts as selected if it is selected or fully chosen, and any partly chosen child
     * makes the group 1. Example: three selected children with one in state 1 give 1; three
     * selected children in state 2 give 2.
     */
    private int getGroupState(List<TrashChild> children) {
        List<TrashChild> isSelects = new ArrayList<>();
        boolean isNotAll = false;
        for (TrashChild item : children) {
            if (item.isSelect() || item.getStatus() == 2) {
                isSelects.add(item);
            }
            if (item.getStatus() == 1) {
                isNotAll = true;
            }
        }
        if (isSelects.size() == 0) {
            return 0;
        } else if (isNotAll) {
            return 1;
        } else if (isSelects.size() == children.size()) {
            return 2;
        }
        return 1;
    }

    /**
     * Sets every child to the same status and selection and passes the selection down to their
     * details; a null or empty list is left alone.
     */
    private void changeChildCheckState(boolean isSelect, int status, List<TrashChild> children) {
        if (children == null || children.isEmpty()) {
            return;
        }
        for (TrashChild child : children) {
            child.setStatus(status);
            child.setSelect(isSelect);
            changeChildDetailsCheckState(isSelect, child.getDetails());
        }
    }

    private void changeChildDetailsCheckState(boolean isSelect, List<TrasjChildDetails> details) {
        if (details == null) {
            return;
        }
        for (TrasjChildDetails detail : details) {
            detail.setSelect(isSelect);
        }
    }

    public void setCleanRam(boolean isCleanRam) {
        this.isCleanRam = isCleanRam;
    }

    public int getCurrStatus() {
        return currStatus;
    }

    public boolean checkStoragePermission() {
        return PermissionsHelper.checkPermissions(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void updateStoragePermission() {

    }
}
