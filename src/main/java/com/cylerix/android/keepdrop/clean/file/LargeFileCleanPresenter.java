/*
 * Turns the large-file scan result into selectable groups and keeps the selection and size totals
 * in step as the user checks items and files are deleted. startScan either rebuilds from the
 * cached CleanUtils.largeFiles at once or rescans on an io thread. In both cases it fills
 * mTrashGroupList through addTrashGroup and then reports completion to the view. The check
 * callbacks change each group's status (0 none, 1 partial, 2 all), the paths in mChooseFileList
 * and the running mChooseSize. clean, cancelSingleFile and onUpdate pass each removed path through
 * deleteFromGroup, the only place mTotalSize is lowered, and then push both totals to the view.
 */
package com.cylerix.android.keepdrop.clean.file;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BasePresenter;
import com.cylerix.android.keepdrop.clean.app.LargeFileDeleteDialog;
import com.cylerix.android.keepdrop.clean.file.model.LargeFileBean;
import com.cylerix.android.keepdrop.clean.model.LargeFiles;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.search.util.DataUtil;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.util.CleanUtils;
import com.cylerix.android.keepdrop.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LargeFileCleanPresenter extends BasePresenter<LargeFileCleanContract.View> implements LargeFileCleanContract.Presenter {

    public static final String TAG = "LargeFileCleanPresenter";

    /**
     * Groups in the order startScan builds them: other, video, audio, image, apk.
     * getTrashGroupList returns this same list object, not a copy.
     */
    private List<TrashGroup> mTrashGroupList = new ArrayList<>();
    /**
     * Paths of the selected files, kept free of duplicates by addToChooseFileList; clean hands
     * this list to the delete dialog.
     */
    private List<String> mChooseFileList = new ArrayList<>();

    /**
     * 正在垃圾扫描的标志位
     */
    private boolean mIsScanning = false;

    /**
     * Subscription of the last full rescan; it is disposed at the start of each startScan so an
     * earlier rescan no longer delivers to its subscriber.
     */
    private Disposable disposable;
    /**
     * 已选择的大小
     */
    long mChooseSize;

    /**
     * Scan result the groups were built from; its getTotalSize seeds mTotalSize when a scan
     * completes.
     */
    LargeFiles mLargeFiles;

    /**
     * Bytes still listed across all groups: set from mLargeFiles when a scan ends (0 when there is
     * no result), then lowered by deleteFromGroup for each removed file.
     */
    public long mTotalSize;


    public LargeFileCleanPresenter(Context context, LargeFileCleanContract.View self) {
        super(context, self);
    }

    @Override
    public List<TrashGroup> getTrashGroupList() {
        return mTrashGroupList;
    }

    @Override
    public boolean isScanning() {
        return mIsScanning;
    }

    @Override
    public void startScan(Boolean isFirst) {
        // Fallback total, used when no cached result exists.
        long start = 0;
        // When isFirst is false nothing is rescanned: the cached CleanUtils.largeFiles is turned
        // into groups synchronously on the calling thread, and completion is reported before
        // returning.
        if (!isFirst) {
            if (disposable != null) {
                disposable.dispose();
            }

            mIsScanning = true;
            mTrashGroupList.clear();
            // Selection totals restart at zero because every rebuilt group starts unchecked.
            mChooseSize = 0;
            mLargeFiles = CleanUtils.largeFiles;
            if (mLargeFiles != null) {
                // The order of these calls sets the order in which groups are listed; the same
                // five calls appear in the rescan path below.
                addTrashGroup(mLargeFiles.getOtherList(), mLargeFiles.getOtherSize(), 6);
                addTrashGroup(mLargeFiles.getVideoList(), mLargeFiles.getVideoSize(), 9);
                addTrashGroup(mLargeFiles.getAudioList(), mLargeFiles.getAudioSize(), 10);
                addTrashGroup(mLargeFiles.getImageList(), mLargeFiles.getImageSize(), 8);
                addTrashGroup(mLargeFiles.getApkList(), mLargeFiles.getApkSize(), 4);

                Log.i(TAG, "mLargeFiles.getOtherList() size is:" + mLargeFiles.getOtherList().size());
                Log.i(TAG, "mLargeFiles.getVideoList() size is:" + mLargeFiles.getVideoList().size());
                Log.i(TAG, "mLargeFiles.getAudioList() size is:" + mLargeFiles.getAudioList().size());
                Log.i(TAG, "mLargeFiles.getImageList() size is:" + mLargeFiles.getImageList().size());
                Log.i(TAG, "mLargeFiles.getApkList() size is:" + mLargeFiles.getApkList().size());
                Log.i(TAG, "mLargeFiles.getTotalSize() is:" + mLargeFiles.getTotalSize());
            }

            mIsScanning = false;
            // Progress jumps straight to 100 because the cached data needs no scanning.
            selfView.get().updateScanPercent(100);
            mTotalSize = mLargeFiles != null ? mLargeFiles.getTotalSize() : start;
            selfView.get().onScanCompleted(mTotalSize, mChooseSize);
            return;
        }
        // Created on the calling thread, so the delayed polls below run on that thread's Looper;
        // startScan(true) therefore has to be called from a thread that has one, normally the main
        // thread.
        Handler handler = new Handler();
        if (disposable != null) {
            disposable.dispose();
        }

        mIsScanning = true;
        mTrashGroupList.clear();
        mChooseSize = 0;

        // The map body runs the slow rescan on an io thread, and addTrashGroup fills
        // mTrashGroupList there, so while mIsScanning is true the list may be only partly filled.
        disposable = Observable.just(1).map(new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(@NonNull Integer integer) throws Exception {
                mLargeFiles = CleanUtils.getLargeFiles(false);
                Log.i(TAG, "mLargeFiles.getOtherList() size is" + mLargeFiles.getOtherList().size());
                Log.i(TAG, "mLargeFiles.getVideoList() size is" + mLargeFiles.getVideoList().size());
                Log.i(TAG, "mLargeFiles.getAudioList() size is" + mLargeFiles.getAudioList().size());
                Log.i(TAG, "mLargeFiles.getImageList() size is" + mLargeFiles.getImageList().size());
                if (mLargeFiles != null) {
                    addTrashGroup(mLargeFiles.getOtherList(), mLargeFiles.getOtherSize(), 6);
                    addTrashGroup(mLargeFiles.getVideoList(), mLargeFiles.getVideoSize(), 9);
                    addTrashGroup(mLargeFiles.getAudioList(), mLargeFiles.getAudioSize(), 10);
                    addTrashGroup(mLargeFiles.getImageList(), mLargeFiles.getImageSize(), 8);
                    addTrashGroup(mLargeFiles.getApkList(), mLargeFiles.getApkSize(), 4);
                }
                return true;
            }
        }).compose(selfView.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {

                        // Completion waits for two DataUtil flags. isLoadComplete is polled 2s
                        // after the scan and then every 2s. After that, same-file search starts,
                        // and isFindSameFileEnd is polled after 1s and then every 2s. There is no
                        // timeout, so polling continues until each flag is set or the screen finishes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Polling stops silently if the view is gone or its activity is
                                // finishing, so no completion is reported to a closed screen.
                                if (selfView.get() == null || selfView.get().getBaseActivity().isFinishing()) {
                                    return;
                                }
                                Log.i(TAG, "handler.postDelayed 2000 start DataUtil.isLoadComplete is:" + DataUtil.isLoadComplete);
                                if (DataUtil.isLoadComplete) {
                                    handler.removeCallbacks(this);
                                    //查找相同文件
                                    DataUtil.getAllNewDatas();
                                    DataUtil.getSameFileSizeMap();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (selfView.get() == null || selfView.get().getBaseActivity().isFinishing()) {
                                                return;
                                            }
                                            Log.i(TAG, "handler.postDelayed 2000 start DataUtil.isFindSameFileEnd is:" + DataUtil.isFindSameFileEnd);
                                            if (DataUtil.isFindSameFileEnd) {
                                                handler.removeCallbacks(this);
                                                mIsScanning = false;
                                                if (selfView.get() != null) {
                                                    selfView.get().updateScanPercent(100);
                                                }
                                                // The total comes from the scan result, not from
                                                // summing the groups, and is 0 when there is no
                                                // result.
                                                mTotalSize = mLargeFiles != null ? mLargeFiles.getTotalSize() : 0L;
                                                if (selfView.get() != null) {
                                                    selfView.get().onScanCompleted(mTotalSize, mChooseSize);
                                                }
                                            } else {
                                                handler.postDelayed(this, 2000);
                                            }
                                        }
                                    }, 1000);

                                } else {
                                    handler.postDelayed(this, 2000);
                                }
                            }
                        }, 2000);
                    }
                }, new Consumer<Throwable>() {
                    // On error the scan ends with the groups built so far and completion is
                    // reported.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.e(TAG, "scan error", throwable);
                        mIsScanning = false;
                        mTotalSize = mLargeFiles != null ? mLargeFiles.getTotalSize() : 0L;
                        if (selfView.get() != null) {
                            selfView.get().updateScanPercent(100);
                            selfView.get().onScanCompleted(mTotalSize, mChooseSize);
                        }
                    }
                });
    }

    /**
     * Builds one unchecked, collapsed group from fileList and appends it to mTrashGroupList.
     * totalSize is taken as given, not summed from the children. Each child gets its display name
     * from the last segment of its path, so /sdcard/a/b.mp4 gives b.mp4, and it carries trashType
     * so the type code stays with the file.
     */
    private void addTrashGroup(List<LargeFileBean> fileList, long totalSize, int trashType) {
        String name;
        int iconRes;
        // Type 9 is video, 10 audio, 8 image and 4 apk; any other code, including 6, gets the
        // generic label and icon.
        if (trashType == 9) {
            name = context.getString(R.string.Largefile_video);
            iconRes = R.drawable.ic_whatsapp_video;
        } else if (trashType == 10) {
            name = context.getString(R.string.Largefile_voice);
            iconRes = R.drawable.ic_whatsapp_voice;
        } else if (trashType == 8) {
            name = context.getString(R.string.Largefile_picture);
            iconRes = R.drawable.ic_whatsapp_pic;
        } else if(trashType == 4){
            name = context.getString(R.string.Largefile_apk);
            iconRes = R.drawable.ic_largefile_apk;
        }else {
            name = context.getString(R.string.Largefile_other);
            iconRes = R.drawable.ic_whatsapp_file;
        }
        List<TrashChild> childList = new ArrayList<>();
        TrashGroup trashGroup = new TrashGroup();
        trashGroup.setTotalSize(totalSize);
        trashGroup.setChooseSize(0);
        trashGroup.setName(name);
        trashGroup.setIconResId(iconRes);
        trashGroup.setChecked(false);
        //初始化为：未选择
        trashGroup.setStatus(0);
        trashGroup.setExpand(false);
        for (LargeFileBean largeFileBean : fileList) {
            File file = new File(largeFileBean.path);
            TrashChild trashChild = new TrashChild();
            trashChild.setName(file.getName());
            trashChild.setPath(largeFileBean.path);
            trashChild.setSelect(false);
            trashChild.setSize(largeFileBean.size);
            trashChild.setTrashType(trashType);
            trashChild.setApkInfo(largeFileBean.apkInfo);
            childList.add(trashChild);
        }
        trashGroup.setChildList(childList);
        trashGroup.setType(trashType);
        mTrashGroupList.add(trashGroup);
    }

    /**
     * Toggles a whole group: none (0) or partial (1) becomes all (2), and all becomes none.
     * mChooseSize moves only by the part that changes. For example, a group with total 300, 100
     * already chosen and status 1 adds 200 and ends with 300 chosen. Every child's path is then
     * added to or removed from mChooseFileList, every child's flag is set to match, and the view
     * gets the new total.
     */
    @Override
    public void onGroupCheckListener(int groupPosition, boolean isExpand, TrashGroup trashGroup) {
        //组是否选择
        boolean select = isExpand;
        // For statuses 0, 1 and 2 select is reassigned below and isExpand is ignored; only for any
        // other status does isExpand decide.
        switch (trashGroup.getStatus()) {
            case 1:
                //部分选择再次点击则为全选
                mChooseSize += (trashGroup.getTotalSize() - trashGroup.getChooseSize());
                trashGroup.chooseSize = trashGroup.getTotalSize();
                trashGroup.setStatus(2);
                select = true;
                break;
            case 0:
                //未选择则为全选
                mChooseSize += trashGroup.getTotalSize();
                trashGroup.chooseSize = trashGroup.getTotalSize();
                trashGroup.setStatus(2);
                select = true;
                break;
            case 2:
                //全选再次点击则为全部取消选择
                mChooseSize -= trashGroup.getTotalSize();
                trashGroup.chooseSize = 0;
                trashGroup.setStatus(0);
                select = false;
                break;
        }
        // Paths change first; changeChildCheckState then sets the flags that getGroupState reads
        // on later child clicks.
        for (TrashChild trashChild : trashGroup.childList) {
            if (select) {
                addToChooseFileList(trashChild.path);
            } else {
                removeFromChooseFileList(trashChild.path);
            }
        }
        //修改子对象全部选择/不选择
        changeChildCheckState(select, trashGroup.childList);
        selfView.get().updateChooseSize(mChooseSize);
    }

    /**
     * The contains check keeps each path at most once, so repeated group toggles add no
     * duplicates; it scans the whole list on each add.
     */
    private void addToChooseFileList(String filePath) {
        if (!mChooseFileList.contains(filePath)) {
            mChooseFileList.add(filePath);
        }
    }

    /**
     * List.remove(Object) drops the first equal path and does nothing if the path is absent, so
     * unselected paths can be passed in.
     */
    private void removeFromChooseFileList(String filePath) {
        mChooseFileList.remove(filePath);
    }

    /**
     * Applies one child's check to mChooseSize, to the parent's chosen size and to
     * mChooseFileList, then recomputes the parent status; checking a 50-byte file, for example,
     * raises both sizes by 50. It never sets the child's select flag itself. Because getGroupState
     * reads isSelect, the new status reflects this click only if the caller has already updated
     * the child.
     */
    @Override
    public void onChildCheckListener(int groupPosition, int childPosition, boolean isCheck, TrashGroup
            parentGroup, TrashChild childGroup) {
        if (isCheck) {
            mChooseSize += childGroup.getSize();
            parentGroup.addChooseSize(childGroup.getSize());
            addToChooseFileList(childGroup.path);
        } else {
            mChooseSize -= childGroup.getSize();
            parentGroup.remChooseSize(childGroup.getSize());
            removeFromChooseFileList(childGroup.path);
        }
        //重新设置当前组选择的状态
        parentGroup.setStatus(getGroupState(parentGroup.childList));
        selfView.get().updateChooseSize(mChooseSize);
    }

    /**
     * 获取组选中状态
     */
    private int getGroupState(List<TrashChild> childList) {
        // Counts the selected children: none gives 0, all gives 2, anything else gives 1, so 1 of
        // 3 gives 1. An empty list gives 0 because the zero check comes first.
        List<TrashChild> selectList = new ArrayList<>();
        for (TrashChild trashChild : childList) {
            if (trashChild.isSelect) {
                selectList.add(trashChild);
            }
        }
        if (selectList.size() == 0) {
            //未选择
            return 0;
        } else if (selectList.size() == childList.size()) {
            //全部选择
            return 2;
        } else {
            //部分选择
            return 1;
        }
    }

    /**
     * 用于全选/非全选修改子对象选择状态
     */
    private void changeChildCheckState(boolean isSelect, List<TrashChild> childList) {
        // Sets only the flags; sizes and the path list are handled by the caller.
        for (TrashChild trashChild : childList) {
            trashChild.setSelect(isSelect);
        }
    }

    /**
     * 从组中移除文件并更新大小，成功返回true
     */
    private boolean deleteFromGroup(String path, TrashGroup singleTrashGroup) {
        // Looks for the first child whose path equals path. On a match it takes the child's size
        // off mChooseSize and the group's chosen size only if the child was selected, but always
        // off mTotalSize and the group total. It then drops the path from mChooseFileList, removes
        // the child and recomputes the status. Returns false when the group holds no such child,
        // so callers can move on to the next group.
        List<TrashChild> childList = singleTrashGroup.getChildList();
        boolean isDone = false;
        if (childList != null && !childList.isEmpty()) {
            for (Iterator<TrashChild> ite = childList.iterator(); ite.hasNext(); ) {
                //遍历每个子项
                TrashChild trashChild = ite.next();
                if (path.equals(trashChild.getPath())) {
                    //如果文件路径相同，判断是否已经被选中
                    if (trashChild.isSelect) {
                        mChooseSize -= trashChild.getSize();
                        singleTrashGroup.remChooseSize(trashChild.getSize());
                    }

                    mTotalSize -= trashChild.getSize();
                    singleTrashGroup.remTotalSize(trashChild.getSize());
                    removeFromChooseFileList(path);
                    // Removing through the iterator avoids changing the list under the loop, and
                    // the break after it stops at one match.
                    ite.remove();
                    // A group emptied by this removal ends with status 0.
                    singleTrashGroup.setStatus(getGroupState(singleTrashGroup.childList));
                    isDone = true;
                    break;
                }
            }
        }
        return isDone;
    }


    /**
     * 点击清理开始删除
     */
    @Override
    public void clean() {
        // Logs the show event, passes the selected paths to the delete dialog and shows it. The
        // lists and totals change only later, in onComplete, and only for the paths the dialog
        // reports as deleted.
        UpEventUtil.onClickEvent("Largefile_Cleanning_Show", context);
        LargeFileDeleteDialog largeFileDeleteDialog = new LargeFileDeleteDialog();
        largeFileDeleteDialog.setCompleteListener(new LargeFileDeleteDialog.CompleteCallBack() {
            @Override
            public void onComplete(boolean isCleanSuccess, List<String> cleanFileList) {
                Log.i(TAG, "onComplete start and deletedFileList is:" + String.valueOf(cleanFileList));
                // If the activity is finishing, the result is dropped and no totals are pushed.
                if (selfView.get().getBaseActivity().isFinishing()) {
                    return;
                }
                // A null or empty result skips the bookkeeping but still pushes the unchanged
                // totals below.
                if (cleanFileList != null && !cleanFileList.isEmpty()) {
                    //统计并提示删除成功
                    UpEventUtil.onClickEvent("Largefile_CleanSuccessful_Show", context);
                    ToastUtils.showShort(context.getString(R.string.Largefile_deletesuccessful, String.valueOf(cleanFileList.size())));
                    for (String path : cleanFileList) {
                        // Stops at the first group that removes the path.
                        for (TrashGroup trashGroup : mTrashGroupList) {
                            if (deleteFromGroup(path, trashGroup)) {
                                break;
                            }
                        }
                        //从选择的类表中移除
                        for (Iterator<String> iterator = mChooseFileList.iterator(); iterator.hasNext(); ) {
                            String str = iterator.next();
                            if (str.equals(path)) {
                                iterator.remove();
                                break;
                            }
                        }
                        Log.i(TAG, "path is:" + path);
                        // Removing the path from the shared CleanUtils.largeFiles keeps a later
                        // startScan(false), which rebuilds from that cache, from listing the
                        // deleted file again.
                        CleanUtils.largeFiles.deleteByFilePath(path);
                    }
                }
                selfView.get().updateChooseSize(mChooseSize);
                selfView.get().updateTotalSize(mTotalSize, true);
            }

            @Override
            public void dismissDialog() {
            }
        });
        largeFileDeleteDialog.bindData(mChooseFileList);
        updateUseReportContent();
        // The dialog is shown only while the activity is live; the listener and data are set
        // either way.
        if (!selfView.get().getBaseActivity().isFinishing()) {
            largeFileDeleteDialog.show(selfView.get().getBaseActivity().getSupportFragmentManager());
        }
    }


    /**
     * Deletes the file from disk first. Groups, selection and totals change only when File.delete
     * reports success, so a failed delete leaves them and the view untouched.
     */
    public void cancelSingleFile(String path) {
        File file = new File(path);
        boolean result = file.delete();
        if (result) {
            for (TrashGroup singleTrashGroup : mTrashGroupList) {
                //遍历更新每个类型的文件列表
                if (deleteFromGroup(path, singleTrashGroup)) {
                    break;
                }
            }
            for (Iterator<String> iterator = mChooseFileList.iterator(); iterator.hasNext(); ) {
                //遍历更新选中的本类文件列表
                String filePath = iterator.next();
                if (filePath.equals(path)) {
                    iterator.remove();
                    break;
                }
            }
            selfView.get().updateChooseSize(mChooseSize);
            selfView.get().updateTotalSize(mTotalSize, true);
        }
    }

    /**
     * Same bookkeeping as cancelSingleFile but without touching the disk, for a path that is
     * already gone. An unknown path changes nothing, though both totals are still pushed to the
     * view.
     */
    public void onUpdate(String path) {
        for (TrashGroup singleTrashGroup : mTrashGroupList) {
            //遍历更新每个类型的文件列表
            if (deleteFromGroup(path, singleTrashGroup)) {
                break;
            }
        }
        for (Iterator<String> iterator = mChooseFileList.iterator(); iterator.hasNext(); ) {
            //遍历更新选中的本类文件列表
            String filePath = iterator.next();
            if (filePath.equals(path)) {
                iterator.remove();
                break;
            }
        }
        selfView.get().updateChooseSize(mChooseSize);
        selfView.get().updateTotalSize(mTotalSize, true);
    }


    private void updateUseReportContent() {
        long fileSize = 0;
        for (String filePath : mChooseFileList) {
            File file = new File(filePath);
            fileSize += file.length();
        }
    }
}
