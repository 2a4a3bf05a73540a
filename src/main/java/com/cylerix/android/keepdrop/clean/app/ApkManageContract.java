/*
 * Declares the two sides of the APK management screen. The Presenter covers the storage permission
 * check and request, scanning, deleting the chosen files, installing one APK, and reacting to
 * group and child check changes. The View receives scan results, list refreshes, the chosen total
 * size and an ad request, and exposes its hosting activity for dialogs and intents.
 */
package com.cylerix.android.keepdrop.clean.app;

import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.clean.IBaseFragmentView;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class ApkManageContract {

    /**
     * Implemented by ApkManagePresenter, which keeps the group list, selection totals and chosen
     * paths behind these calls.
     */
    interface Presenter {

        // 检查存储权限
        boolean checkStoragePermission();

        // 申请必要的权限
        void requestStoragePermission(RationaleListener rationaleListener);

        // 扫描apk
        void scan();

        // 删除已选择文件
        void delete();

        // 安装apk
        void install(String path);


        /**
         * 分组选中状态回调
         *
         * @param position
         * @param isCheckedAll
         * @param trashGroup
         */
        void onGroupCheckListener(int position, boolean isCheckedAll, TrashGroup trashGroup);

        /**
         * 子item选中回调
         *
         * @param groupPosition
         * @param childGroupPosition
         * @param isChecked
         * @param group
         * @param child
         */
        void onChildCheckListener(int groupPosition, int childGroupPosition,
                                  boolean isChecked, TrashGroup group, TrashChild child);
    }

    /**
     * Implemented by ApkManageFragment. The presenter calls update and updateChooseSize after
     * every selection change and after each delete completes.
     */
    interface View extends IBaseFragmentView<Presenter> {

        // 扫描完成
        void onScanCompleted(List<TrashGroup> groupList, int installedCount, int uninstalledCount);

        // 更新view
        void update(List<TrashGroup> trashGroupList);

        // 更新选中大小
        void updateChooseSize(long chooseSize);

        // 获取当前activity
        BaseActivity getBaseActivity();

        /**
         * Called both when a delete finishes and when the delete dialog is dismissed.
         */
        void showInterstitialAd();
    }
}
