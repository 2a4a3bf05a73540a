/*
 * Runs the large-file scan screen and then lets the user review, select, whitelist and delete the
 * files it found. The presenter does the scanning and keeps the totals, and calls back into this
 * view through the contract methods. When the scan finishes, onScanCompleted builds a
 * LargeFileCleanExpandAdapter over the presenter's groups. It wires the adapter's check and click
 * callbacks back to the presenter, and puts the adapter inside a header adapter that shows the
 * total size. Removal events posted on RxBus elsewhere are matched by path and taken out of the
 * list here, which keeps the presenter's totals in step.
 */
package com.cylerix.android.keepdrop.clean.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.clean.CommonDialog;
import com.cylerix.android.keepdrop.clean.FileCleanActivity;
import com.cylerix.android.keepdrop.clean.IntentUtil;
import com.cylerix.android.keepdrop.clean.LargeFileRemoveCommand;
import com.cylerix.android.keepdrop.clean.PhotoBrowseActivity;
import com.cylerix.android.keepdrop.clean.RxBus;
import com.cylerix.android.keepdrop.clean.TrashAddWhiteListDialogHolder;
import com.cylerix.android.keepdrop.clean.adapter.HFNestedAdapterDivider;
import com.cylerix.android.keepdrop.clean.adapter.HFRecyclerAdapter;
import com.cylerix.android.keepdrop.clean.cleantrash.util.ScanTimeUtil;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.search.util.DataUtil;
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.MediaFileUtil;
import com.cylerix.android.keepdrop.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class LargeFileCleanActivity extends BaseActivity implements LargeFileCleanContract.View, LargeFileScanView.OnScanOverListener {
    final static public String TAG = "LargeFileCleanActivity";
    LargeFileScanView mScanView;
    RecyclerView mRecyclerView;
    Button mBtnClean;
    View mLayoutContent;
    View mLayoutEmpty;
    private LargeFileCleanExpandAdapter mExpandAdapter;
    private LargeFileCleanPresenter mPresenter;
    private HFRecyclerAdapter mHFAdapter;
    private TextView mTvTrashSize;
    private TextView mTvTrashSizeType;
    /**
     * Created along with the activity on the main thread, so the work posted to it runs on the UI
     * thread after the current event is done.
     */
    private Handler mHandler = new Handler();
    private boolean showAd;

    @Override
    protected void injectorCompontent() {
        mPresenter = new LargeFileCleanPresenter(this, this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_large_file_clean;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Clears the shared stop flag so that an interruption from an earlier visit doesn't count
        // for this scan; updateScanPercent and the exit dialog both read it.
        DataUtil.isStopScanFiles = false;
        addStatusBar(R.color.gradient_blue_start);
        mScanView = findViewById(R.id.scan_view);
        mRecyclerView = findViewById(R.id.recycler_view);
        mBtnClean = findViewById(R.id.btn_clean);
        mLayoutContent = findViewById(R.id.layout_content);
        mLayoutEmpty = findViewById(R.id.layout_empty);
        mPTitleBarView.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        mPTitleBarView.setSubPageTitle(R.string.text_trash_file);
        mPTitleBarView.setPageLeftBackDrawable(this, -1);
        mPTitleBarView.setSubTitleColor(getResources().getColor(R.color.white));
        mPTitleBarView.setPageLeftBackDrawable(this, R.drawable.nav_ic_white_return);
        TextView mTvEmpty = mLayoutEmpty.findViewById(R.id.tv_empty);
        mTvEmpty.setText(R.string.PictureCleanup_None);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        HFNestedAdapterDivider itemDecoration = new HFNestedAdapterDivider(this, 1);
        itemDecoration.setDividerBetweenGroup(getResources().getDrawable(R.drawable.h_divider_between_group));
        mRecyclerView.addItemDecoration(itemDecoration);
        mHFAdapter = new HFRecyclerAdapter();
        // The header holds the total-size text views, and updateTotalSize writes to them, so this
        // must run before any size update comes back.
        View mTopInfo = LayoutInflater.from(this).inflate(R.layout.layout_large_file_clean_top_info, mRecyclerView, false);
        mTvTrashSize = mTopInfo.findViewById(R.id.trash_size);
        mTvTrashSizeType = mTopInfo.findViewById(R.id.trash_size_type);
        mHFAdapter.addHeader(mTopInfo);
        mRecyclerView.setAdapter(mHFAdapter);

        // The subscription is tied to the activity lifecycle and drops a file that was removed
        // elsewhere. It walks groups and children, tracking their indices, until a child path
        // equals the command path.
        RxBus.getInstance().toObservable(LargeFileRemoveCommand.class)
                .compose(bindToLifecycle())
                .subscribe(command -> {
                    if (command.path != null) {
                        int groupIndex = 0;
                        for (TrashGroup trashGroup : mExpandAdapter.getDataGroup()) {
                            int childIndex = 0;
                            for (TrashChild trashChild : trashGroup.childList) {
                                if (command.path.equals(trashChild.path)) {
                                    // The child is unchecked through the presenter first, so the
                                    // chosen size it tracks drops before the file leaves the list.
                                    if (trashChild.isSelect) {
                                        mPresenter.onChildCheckListener(groupIndex, childIndex, false, trashGroup, trashChild);
                                    }

                                    trashGroup.totalSize -= trashChild.getSize();
                                    mPresenter.mTotalSize -= trashChild.getSize();
                                    trashGroup.childList.remove(trashChild);
                                    mExpandAdapter.notifyDataSetChanged();
                                    updateTotalSize(mPresenter.mTotalSize, false);
                                    // Returns straight after the removal, so the for-each loop
                                    // never steps over the list it just changed, and at most one
                                    // match is handled.
                                    return;
                                }
                                childIndex++;
                            }
                            groupIndex++;
                        }
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    public void onTitleRightTipPressed() {
        onClickEvent("BigFiles_ScanningResult_FeedBack_Click");
    }

    @Override
    protected void initListener() {
        mBtnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEvent("Largefile_ScanningResult_Clean_Click");
                // Unless the "no longer remind" preference is true, a confirmation dialog is shown
                // and its confirm action runs clean. The return stops clean from also running
                // right away.
                if (!SPHelper.getInstance().getBoolean("large_file_delete_no_longer_remind", false)) {
                    onClickEvent("Largefile_ScanningResult_Clean_TipDialoge_Show");
                    if (!isFinishing())
                        new LargeFileDeleteConfirmDialog(LargeFileCleanActivity.this, v1 -> mPresenter.clean()).show();
                    return;
                }
                mPresenter.clean();
            }
        });
    }

    @Override
    protected void initData() {
        // Records when the scan started; updateScanPercent records the end time.
        ScanTimeUtil.INSTANCE.setFileScanStartTime(System.currentTimeMillis());
        mPresenter.startScan(true);
        onClickEvent("AGCU00300002");
    }

    /**
     * Any progress report records the end time. If the user hasn't stopped the scan, it also opens
     * FileCleanActivity and closes this screen.
     */
    @Override
    public void updateScanPercent(float percent) {
        Log.i(TAG, "DataUtil.isStopScanFiles is:" + DataUtil.isStopScanFiles);
        ScanTimeUtil.INSTANCE.setFileScanEndTime(System.currentTimeMillis());
        if (!DataUtil.isStopScanFiles) {
            startActivity(new Intent(this, FileCleanActivity.class));
            finish();
        }
    }

    @Override
    public void onScanCompleted(long totalSize, long chooseSize) {
        updateTotalSize(totalSize, false);
        updateChooseSize(chooseSize);

        mExpandAdapter = new LargeFileCleanExpandAdapter();
        mExpandAdapter.setDataGroup(mPresenter.getTrashGroupList());
        // A check change updates the presenter's selection and sizes. The group redraw is then
        // posted so that it runs after the current click, and it is skipped if the activity is
        // closing.
        mExpandAdapter.setOnGroupCheckListener((int groupIndex, boolean isChecked, TrashGroup group) -> {
            mPresenter.onGroupCheckListener(groupIndex, isChecked, group);
            mHandler.post(() -> {
                if (isFinishing()) return;
                mExpandAdapter.notifyGroupChanged(groupIndex);
            });
        });
        mExpandAdapter.setOnChildCheckListener((int groupIndex, int childIndex, boolean isChecked, TrashGroup group, TrashChild child) -> {
            mPresenter.onChildCheckListener(groupIndex, childIndex, isChecked, group, child);
            mHandler.post(() -> {
                if (isFinishing()) return;
                mExpandAdapter.notifyGroupChanged(groupIndex);
            });
        });
        // trash types: 4 apk, 6 other, 8 image, 9 video, 10 voice
        mExpandAdapter.setOnChildClickListener(((groupIndex, childIndex, isChecked, group, child) -> {
            if (child.trashType == 9) {
                onClickEvent("BigFile_Video_Click");
                if (MediaFileUtil.isVideoFileType(child.path)) {
                    IntentUtil.toLargeFileVideoViewActivity(LargeFileCleanActivity.this, child.path, child.trashType);
                }
            } else if (child.trashType == 8) {
                onClickEvent("BigFile_Picture_Click");
                // The browser gets the paths of every child in the group, in list order, so
                // childIndex points at the tapped image among them.
                List<String> list = new ArrayList<>();
                for (TrashChild trashChild : group.childList) {
                    list.add(trashChild.getPath());
                }
                PhotoBrowseActivity.Companion.start(LargeFileCleanActivity.this, list, childIndex);
            } else {
                switch (child.trashType) {
                    case 4:
                        onClickEvent("BigFile_APK_Click");
                        break;
                    case 10:
                        onClickEvent("BigFile_Voice_Click");
                        break;
                    case 6:
                        onClickEvent("BigFile_Other_Click");
                        break;
                }
                CommonDialog dialog = new CommonDialog();
                TrashAddWhiteListDialogHolder addWhiteListDialogHolder = new TrashAddWhiteListDialogHolder(LargeFileCleanActivity.this, child);
                // On dismiss, the entry leaves the list without deleting the file, but only if the
                // holder still reports it whitelisted.
                dialog.setOnDismissListener(dialog1 -> {
                    if (!addWhiteListDialogHolder.isAddWhiteList) return;
                    onRemoved(groupIndex, childIndex, group, child, false);
                });

                addWhiteListDialogHolder.initApkAddView(v -> {
                    switch (child.trashType) {
                        case 4:
                            onClickEvent("BigFile_APK_Click_Dialoge_Addwhitelist_Click");
                            break;
                        case 10:
                            onClickEvent("BigFile_Voice_Click_Dialoge_Addwhitelist_Click");
                            break;
                        case 6:
                            onClickEvent("BigFile_Other_Click_Dialoge_Addwhitelist_Click");
                            break;
                    }
                    // After a whitelist add, the finish view offers an undo. It reverts the add,
                    // clears the flag and brings back both buttons, so the dismiss handler won't
                    // drop the entry.
                    addWhiteListDialogHolder.initAddFinishView(view -> {
                        addWhiteListDialogHolder.revocation();
                        dialog.showTwoButton();
                        addWhiteListDialogHolder.isAddWhiteList = false;
                    });
                    dialog.showSoleButton(R.string.whitelist_Complete);
                });

                dialog.setTitle(child.name)
                        .setConfirm(R.string.whitelist_Clean)
                        .setContentView(addWhiteListDialogHolder.view)
                        .setOnBtnCallBack(new CommonDialog.OnBtnCallBack() {
                            @Override
                            public void onCancel(Integer integer) {
                                switch (child.trashType) {
                                    case 4:
                                        onClickEvent("BigFile_APK_Click_Dialoge_Cancel_Click");
                                        break;
                                    case 10:
                                        onClickEvent("BigFile_Voice_Click_Dialoge_Cancel_Click");
                                        break;
                                    case 6:
                                        onClickEvent("BigFile_Other_Click_Dialoge_Cancel_Click");
                                        break;
                                }

                            }

                            @Override
                            public void onConfirm(Integer integer) {
                                // Confirm deletes the file only when it wasn't whitelisted in this
                                // dialog; a whitelisted entry is handled on dismiss instead.
                                if (!addWhiteListDialogHolder.isAddWhiteList) {
                                    switch (child.trashType) {
                                        case 4:
                                            onClickEvent("BigFile_APK_Click_Dialoge_Clean_Click");
                                            break;
                                        case 10:
                                            onClickEvent("BigFile_Voice_Click_Dialoge_Clean_Click");
                                            break;
                                        case 6:
                                            onClickEvent("BigFile_Other_Click_Dialoge_Clean_Click");
                                            break;
                                    }

                                    onRemoved(groupIndex, childIndex, group, child, true);
                                }
                            }
                        });
                dialog.show(getSupportFragmentManager());
            }
        }));
        // Plugs the expandable adapter under the header adapter and starts with every group
        // collapsed.
        mHFAdapter.setAdapter(mExpandAdapter);
        mHFAdapter.notifyDataSetChanged();
        mExpandAdapter.collapseAllGroup();
    }

    /**
     * Unchecks the child first so the presenter takes its size out of the chosen total. Then it
     * either has the presenter remove the single file (deleteFile true, from the dialog's confirm)
     * or just update for that path (false, for a whitelisted file).
     */
    final void onRemoved(int groupIndex, int childIndex, TrashGroup group, TrashChild child, boolean deleteFile) {
        if(child.isSelect()) {
            mPresenter.onChildCheckListener(groupIndex, childIndex, false, group, child);
        }
        if(deleteFile) {
            mPresenter.cancelSingleFile(child.path);
        } else {
            mPresenter.onUpdate(child.path);
        }
    }

    @Override
    public void updateTotalSize(long totalSize, boolean needUpdate) {
        SPHelper.getInstance().setLong("large_file_size", totalSize);
        StorageSize unit = StorageUtil.convertStorageSize(totalSize);
        mTvTrashSize.setText(CleanUnitUtil.decimal(unit));
        mTvTrashSizeType.setText(unit.suffix);
        // With needUpdate, a total of zero or less closes the screen; otherwise the list refresh
        // is posted. Without it, only the empty and content layouts are swapped, and both views
        // are looked up again if null.
        if (needUpdate) {
            if (totalSize <= 0) {
                finish();
            } else {
                mHandler.post(() -> {
                    if (isFinishing()) return;
                    mExpandAdapter.notifyDataSetChanged();
                });
            }
        } else {
            if (mLayoutEmpty == null) {
                mLayoutEmpty = findViewById(R.id.layout_empty);
            }
            if (mLayoutContent == null) {
                mLayoutContent = findViewById(R.id.layout_content);
            }
            if (totalSize <= 0) {
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mLayoutContent.setVisibility(View.GONE);
            } else {
                mLayoutEmpty.setVisibility(View.GONE);
                mLayoutContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateChooseSize(long size) {
        StorageSize unit2 = StorageUtil.convertStorageSize(size);
        if (mBtnClean == null) {
            mBtnClean = findViewById(R.id.btn_clean);
        }
        mBtnClean.setText(String.format("%s（%s）", getString(R.string.Home_Ball_ButtonClean), CleanUnitUtil.decimal(unit2) + unit2.suffix));
        if (size > 0) {
            mBtnClean.setClickable(true);
            mBtnClean.setBackgroundResource(R.drawable.bg_button_clean);
        } else {
            mBtnClean.setClickable(false);
            mBtnClean.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable));
        }
    }

    @Override
    public void showInterstitialAd() {
        showAd = true;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * While a scan is running, leaving asks first. Confirming sets the shared stop flag, so the
     * progress callback won't open the next screen, and then closes this one.
     */
    private void showExitDialog() {
        if (mPresenter.isScanning()) {
            if (isFinishing())
                return;
            new ShareCommonDialog(getString(R.string.InterruptScanCheckContent), getString(R.string.InterruptScan), view -> {
                DataUtil.isStopScanFiles = true;
                finish();
            }, true).show(getSupportFragmentManager(), "");
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        isFinishing();

    }

    @Override
    public void onScanOver() {
        onClickEvent("BigFiles_ScanningResult_FeedBack_Show");
        // Once the scan is over, a feedback button is added to the right of the title bar.
        mPTitleBarView.setPageRightBtn(this, R.drawable.garbage_ic_feedback, -1);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void showError() {

    }
}
