/*
 * Declares the contract between the trash scanning screen and its presenter. The presenter offers
 * scanning and stopping, check callbacks at group, child and detail level, and running totals of
 * the selected size. The view gets the scan totals, one completion callback per scanned category,
 * updates of the selected size and adapter refresh requests.
 */
package com.cylerix.android.keepdrop.clean.trash;

import android.app.Activity;

import com.cylerix.android.keepdrop.clean.IBaseView;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.clean.trash.model.TrashListExpandItemInfo;
import com.cylerix.android.keepdrop.clean.trash.model.TrasjChildDetails;

import java.util.List;

public interface TrashContract {

    interface View extends IBaseView<Presenter> {
        /**
         * @param totalSize 总垃圾数量
         */
        void scanFinish(long totalSize, int adSize, StorageSize trashSize, StorageSize junkSize);
        //刷新要清理的大小字段
        void notifyChooseTrashSize(long size);

        void notifyFuncStatus(int status);
        void notifyAdapterData(int groupPosition);

        /**
         * Receives the size already formatted as text for a single child row, found by its group
         * and child positions.
         */
        void changeChooseTrashSize(int groupPosition, int childPosition, String trashSize);

        void requestPermission();
        void scanCacheCompleted();
        void scanApkCompleted();
        void scanUninstallCompleted();
        void scanRamCompleted();
        void scanLargeFilesCompleted();
        void scanAdCompleted();

        Activity getActivity();
    }

    interface Presenter {
        long getTrashSize();

        void scanningTrash();

        void stop();

        void onClickFunc();

        void setFrom(int intFrom);

        /**
         * The whole group list is passed along with the toggled group so that the presenter can
         * work out the selection totals again across all groups.
         */
        void onGroupCheckListener(int position, boolean isSelect, TrashGroup info, List<TrashGroup> trashGroups);

        void onChildCheckListener(int pos, int groupPosition, boolean isSelect, TrashGroup info, TrashChild trashChild);

        void onChildDetailCheckListener(int pos, int groupPosition, boolean isSelect, TrashGroup info, TrashChild trashChild
                , TrasjChildDetails trasjChildDetails);

        void onItemClick(android.view.View v, int pos, TrashGroup group);

        /**
         * countTrashSize and resetTrashSize maintain the running selected total that getTrashSize
         * reports.
         */
        void countTrashSize(long trashSize);

        void resetTrashSize();

        void updateStoragePermission();

        List<TrashGroup> getGroupList();

        List<TrashListExpandItemInfo> getScanExpandList();

    }
}
