/*
 * Owns the APK screen's data and selection state. scan runs CleanUtils.scanApkTrash on an IO
 * thread, splits the found APKs into an installed group and a not-installed group in
 * mTrashGroupList, and hands that list to the view on the main thread. The check callbacks keep
 * three levels in step: each child's select flag, each group's chosen size and 0/1/2 status, and
 * the presenter-wide mChooseSize and mChooseFileList of chosen paths. delete passes the chosen
 * paths to a delete dialog. When it completes, the deleted files are taken out of groups and
 * totals, empty groups are dropped, the rest are relabelled and the view is refreshed.
 */
package com.cylerix.android.keepdrop.clean.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.base.BasePresenter;
import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.util.CleanUtils;
import com.cylerix.android.keepdrop.util.ToastUtils;
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkManagePresenter extends BasePresenter<ApkManageContract.View> implements ApkManageContract.Presenter {

    /**
     * Result of the last scan. Its size is lowered by each file removed in deleteFromGroup.
     */
    private ApkTrash mApkTrash;
    private int mInstalledCount;
    private int mUninstalledCount;
    /**
     * Sum of the sizes of all chosen children across groups. It is sent to the view after each
     * change so the delete button label and state follow it.
     */
    private long mChooseSize;
    private List<TrashGroup> mTrashGroupList = new ArrayList<>();
    /**
     * Paths of the chosen children. Additions skip duplicates, and this list is what the delete
     * dialog receives.
     */
    private List<String> mChooseFileList = new ArrayList<>();

    public ApkManagePresenter(Context context, ApkManageContract.View view) {
        super(context, view);
    }

    @Override
    public boolean checkStoragePermission() {
        // Returns true only when both the write and the read storage permissions are granted.
        return PermissionsHelper.checkPermissions(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    @Override
    public void requestStoragePermission(RationaleListener rationaleListener) {
        PermissionsHelper.requestPermission(selfView.get().getBaseActivity(), rationaleListener,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void scan() {
        // The emitted boolean is ignored. On success the view always receives mTrashGroupList and
        // the two counts, and errors go to an empty handler, so onScanCompleted is not called for
        // them.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Both the scan and the grouping run on the IO scheduler, off the main thread.
                mApkTrash = CleanUtils.scanApkTrash(false);
                boolean hasApk = processTrashGroup();
                e.onNext(hasApk);
            }
        }).compose(selfView.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> selfView.get().onScanCompleted(mTrashGroupList, mInstalledCount, mUninstalledCount), throwable -> {

                });
    }

    private boolean processTrashGroup() {
        // With no scan result or no APKs, the group list is left as it is and the view gets it
        // unchanged.
        if (mApkTrash == null || mApkTrash.getFileList() == null || mApkTrash.getFileList().isEmpty()) {
            return false;
        }
        TrashGroup installedGroup = new TrashGroup();
        List<TrashChild> installedChildList = new ArrayList<>();
        TrashGroup unInstalledGroup = new TrashGroup();
        List<TrashChild> unInstalledClildList = new ArrayList<>();
        // Every APK becomes an unselected child carrying its path and size. Its installed flag
        // decides the group.
        for (ApkInfo apkInfo : mApkTrash.getFileList()) {
            TrashChild trashChild = new TrashChild();
            trashChild.setApkInfo(apkInfo);
            trashChild.setPath(apkInfo.getPath());
            trashChild.setSize(apkInfo.getSize());
            trashChild.setSelect(false);
            if (apkInfo.isInstalled()) {
                installedChildList.add(trashChild);
            } else {
                unInstalledClildList.add(trashChild);
            }
        }
        // Groups are added only when non-empty, installed first, so the list holds zero, one or
        // two groups.
        if (!installedChildList.isEmpty()) {
            initTrashGroup(installedGroup, R.string.Softwaremanagement_installed, installedChildList);
            mInstalledCount = installedChildList.size();
            mTrashGroupList.add(installedGroup);
        }
        if (!unInstalledClildList.isEmpty()) {
            initTrashGroup(unInstalledGroup, R.string.Softwaremanagement_uninstall1, unInstalledClildList);
            mUninstalledCount = unInstalledClildList.size();
            mTrashGroupList.add(unInstalledGroup);
        }
        return true;
    }

    private void initTrashGroup(TrashGroup trashGroup, int resId, List<TrashChild> trashChildList) {
        // The label is the resource formatted with the child count; for example, three children
        // format it with "3". nameResId is kept so delete can relabel the group with a new count.
        trashGroup.setName(context.getString(resId, String.valueOf(trashChildList.size())));
        trashGroup.setNameResId(resId);
        trashGroup.setChecked(false);
        // The group total is the sum of child sizes; for example, children of 10 MB and 5 MB give
        // 15 MB.
        long totalSize = 0;
        for (TrashChild trashChild : trashChildList) {
            totalSize += trashChild.getSize();
        }
        trashGroup.setTotalSize(totalSize);
        trashGroup.setChooseSize(0);
        trashGroup.setStatus(0);
        trashGroup.setChildList(trashChildList);
    }


    /**
     * 从分组中移除已删除的文件
     *
     * @param path
     * @return
     */
    private boolean deleteFromGroup(String path, TrashGroup trashGroup) {
        // Finds the first child with this path. Its size is taken off mChooseSize, the scan total,
        // and the group's chosen and total sizes, and the path is removed from the chosen list.
        List<TrashChild> childList = trashGroup.getChildList();
        if (childList == null || childList.isEmpty()) {
            return false;
        }
        Iterator<TrashChild> iterator = childList.iterator();
        while (iterator.hasNext()) {
            TrashChild trashChild = iterator.next();
            String childPath = trashChild.getPath();
            if (path.equals(childPath)) {
                mChooseSize -= trashChild.getSize();
                mApkTrash.setSize(mApkTrash.getSize() - trashChild.getSize());
                trashGroup.remChooseSize(trashChild.getSize());
                trashGroup.remTotalSize(trashChild.getSize());
                removeFromChooseFileList(path);
                iterator.remove();
                // The status is recomputed from the remaining children. For example, with 3
                // children of which 2 are chosen, deleting both chosen ones leaves 0 of 1 chosen,
                // giving status 0.
                trashGroup.setStatus(getGroupState(trashGroup.childList));
                return true;
            }
        }
        // A false result lets the caller try the next group.
        return false;
    }


    @Override
    public void delete() {
        UpEventUtil.onClickEvent("SoftwareManagement_ApkManagement_Delete_Deleting_Show", context);
        final LargeFileDeleteDialog largeFileDeleteDialog = new LargeFileDeleteDialog();
        largeFileDeleteDialog.setCompleteListener(new LargeFileDeleteDialog.CompleteCallBack() {
            @Override
            public void onComplete(boolean isSucceed, List<String> files) {
                // Skips all list changes if the hosting activity is gone or finishing.
                BaseActivity activity = selfView.get().getBaseActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (isSucceed) {
                    UpEventUtil.onClickEvent("SoftwareManagement_ApkManagement_Delete_DeleteSuccess_Show", context);
                    ToastUtils.showShort(context.getString(R.string.WhatsAppCleaning_DeleteSuccess));
                }
                // Without reported files the groups and view stay unchanged, even after the
                // success toast.
                if (files == null || files.isEmpty()) {
                    return;
                }
                for (String filePath : files) {
                    // A path is removed from the first group that holds it, then the search stops.
                    for (TrashGroup group : mTrashGroupList) {
                        if (deleteFromGroup(filePath, group)) {
                            break;
                        }
                    }
                    Iterator<String> iterator = mChooseFileList.iterator();
                    while (iterator.hasNext()) {
                        String item = iterator.next();
                        if (item.equals(filePath)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // Groups left without children are dropped. The others are relabelled with their
                // new count; for example, 5 installed APKs with 2 deleted re-format the label with
                // "3".
                final Iterator<TrashGroup> groupIt = mTrashGroupList.iterator();
                while (groupIt.hasNext()) {
                    TrashGroup item = groupIt.next();
                    if (item.getChildList() == null || item.getChildList().isEmpty()) {
                        groupIt.remove();
                    } else {
                        item.setName(context.getString(item.getNameResId(), String.valueOf(item.getChildList().size())));
                    }
                }
                // The same list instance goes back to the view, then the reduced chosen size.
                selfView.get().update(mTrashGroupList);
                selfView.get().updateChooseSize(mChooseSize);
                selfView.get().showInterstitialAd();
            }

            @Override
            public void dismissDialog() {
                // The ad flag is also set when the dialog is dismissed.
                selfView.get().showInterstitialAd();
            }
        });
        largeFileDeleteDialog.bindData(mChooseFileList);
        updateUseReportContent();
        largeFileDeleteDialog.show(selfView.get().getBaseActivity().getSupportFragmentManager());
    }

    // 统计
    private void updateUseReportContent() {
        for (String path : mChooseFileList) {
            File file = new File(path);
            file.length();
        }
    }

    @Override
    public void install(String path) {
        // A missing file returns silently without starting the installer.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the receiving installer open the content URI. NEW_TASK is added
            // on top of it.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            BaseActivity activity = selfView.get().getBaseActivity();
            // FileProvider.getUriForFile throws IllegalArgumentException when the file is outside
            // the provider's configured paths. That exception, like any other here, is caught and
            // only printed.
            Uri uri = FileProvider.getUriForFile(activity, "com.cylerix.android.keepdrop.fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分组选中状态回调
     *
     * @param position
     * @param isCheckedAll
     * @param trashGroup
     */
    @Override
    public void onGroupCheckListener(int position, boolean isCheckedAll, TrashGroup trashGroup) {
        // The isCheckedAll argument is replaced by the outcome of the group's status: 0 and 1
        // become all chosen, and 2 becomes none. For example, with a total of 15 MB and 5 MB
        // already chosen (status 1), mChooseSize grows by 10 MB and the group's chosen size
        // becomes 15 MB.
        switch (trashGroup.getStatus()) {
            case 0:
                isCheckedAll = true;
                mChooseSize += trashGroup.getTotalSize();
                trashGroup.chooseSize = trashGroup.getTotalSize();
                trashGroup.setStatus(2);
                break;
            case 2:
                isCheckedAll = false;
                mChooseSize -= trashGroup.getTotalSize();
                trashGroup.chooseSize = 0;
                trashGroup.setStatus(0);
                break;

            case 1:
                isCheckedAll = true;
                mChooseSize += trashGroup.getTotalSize() - trashGroup.getChooseSize();
                trashGroup.chooseSize = trashGroup.getTotalSize();
                trashGroup.setStatus(2);
                break;

        }
        // Each child path is added to or removed from the chosen list, then every child's select
        // flag is set to the same value.
        for (TrashChild child : trashGroup.childList) {
            if (isCheckedAll) {
                addToChooseFileList(child.path);
            } else {
                removeFromChooseFileList(child.path);
            }
        }
        changeChildCheckState(isCheckedAll, trashGroup.childList);
        selfView.get().updateChooseSize(mChooseSize);
    }

    private void addToChooseFileList(String path) {
        // The contains check keeps a path from appearing twice when a group is checked after some
        // of its children were.
        if (!mChooseFileList.contains(path)) {
            mChooseFileList.add(path);
        }
    }

    private void removeFromChooseFileList(String path) {
        // List.remove(Object) removes only the first equal path.
        mChooseFileList.remove(path);
    }

    /**
     * 子item 选中回调
     *
     * @param groupPosition
     * @param childGroupPosition
     * @param isChecked
     * @param group
     * @param child
     */
    @Override
    public void onChildCheckListener(int groupPosition, int childGroupPosition, boolean isChecked, TrashGroup group, TrashChild child) {
        // The chosen size and path list follow isChecked. The status at the end reads each child's
        // isSelect, which this method does not change.
        if (isChecked) {
            mChooseSize += child.getSize();
            group.addChooseSize(child.getSize());
            addToChooseFileList(child.path);
        } else {
            mChooseSize -= child.getSize();
            group.remChooseSize(child.getSize());
            removeFromChooseFileList(child.path);
        }
        group.setStatus(getGroupState(group.childList));
        selfView.get().updateChooseSize(mChooseSize);
    }

    /**
     * 获得分组选择状态
     * <p>
     * 0  未选中
     * 1  已选中，但不是全选
     * 2  选中
     *
     *  trashChildren 文件集合
     * @return
     */
    private int getGroupState(List<TrashChild> trashChildren) {
        // Counts the selected children. No children, or none selected, gives 0; all selected gives
        // 2; otherwise 1, for example 2 of 3 selected.
        List<TrashChild> childList = new ArrayList<>();
        for (TrashChild child : trashChildren) {
            if (child.isSelect) {
                childList.add(child);
            }
        }
        //未选中
        if (childList.size() == 0) {
            return 0;
        }
        //全选
        if (childList.size() == trashChildren.size()) {
            return 2;
        }
        //已选中，，但不是全选
        return 1;
    }


    /**
     * 更改child 选中状态
     *
     * @param b
     * @param trashChildren 文件集合
     */
    private void changeChildCheckState(boolean b, List<TrashChild> trashChildren) {
        // Sets the same select flag on every child in the list.
        for (TrashChild child : trashChildren) {
            child.setSelect(b);
        }
    }
}
