/*
 * Declares the two sides of the large-file screen. The View gets scan progress, completion and
 * size updates. The Presenter starts the scan, exposes the groups, applies check changes, cleans
 * the selection and reports whether a scan is still running.
 */
package com.cylerix.android.keepdrop.clean.file;

import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.clean.IBaseView;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;

import java.util.List;

public class LargeFileCleanContract {
    interface View extends IBaseView<Presenter> {
        void updateScanPercent(float percent);
        void onScanCompleted(long trashTotalSize, long chooseSize);

        void updateChooseSize(long chooseSize);
        void showInterstitialAd();

        /**
         * needUpdate picks between a list refresh that may close the screen (true) and a switch
         * between the empty and content layouts (false).
         */
        void updateTotalSize(long trashSize, boolean needUpdate);

        BaseActivity getBaseActivity();
    }

    interface Presenter {
        void startScan(Boolean needScanImg);

        List<TrashGroup> getTrashGroupList();

        void onGroupCheckListener(int groupI, boolean isChecked, TrashGroup group);

        void onChildCheckListener(int groupI, int childI, boolean isChecked, TrashGroup group, TrashChild child);

        void clean();
        boolean isScanning();
    }
}
