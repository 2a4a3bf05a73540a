/*
 * Shows the results of a large-file scan and lets the user pick files to delete. The presenter
 * runs the scan and calls back into this activity through the contract view: first with progress
 * for the scan view, then with totals in onScanCompleted. onScanCompleted builds an expandable
 * group adapter and places it under a header row that was set up in initView. Check, click and
 * removal events go to the presenter, which reports new sizes back through updateTotalSize and
 * updateChooseSize. Events on the RxBus prune files that were removed from another screen out of
 * the list and the totals.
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
import com.cylerix.android.keepdrop.clean.IntentUtil;
import com.cylerix.android.keepdrop.clean.LargeFileRemoveCommand;
import com.cylerix.android.keepdrop.clean.PhotoBrowseActivity;
import com.cylerix.android.keepdrop.clean.RxBus;
import com.cylerix.android.keepdrop.clean.TrashAddWhiteListDialogHolder;
import com.cylerix.android.keepdrop.clean.adapter.HFNestedAdapterDivider;
import com.cylerix.android.keepdrop.clean.adapter.HFRecyclerAdapter;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.CleanUtils;
import com.cylerix.android.keepdrop.util.MediaFileUtil;
import com.cylerix.android.keepdrop.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view and as the scan view's listener, so the presenter and the scan
 * animation call straight back into these methods.
 */
public class LargeFileCleanNewActivity extends BaseActivity implements LargeFileCleanContract.View, LargeFileScanView.OnScanOverListener {
    public static final String TAG = "LargeFileCleanNewActivity";

    LargeFileScanView mScanView;
    RecyclerView mRecyclerView;
    View mLayoutContent;
    View mLayoutEmpty;
    Button mBtnClean;
    /**
     * These two labels live in the inflated header row, not in the activity layout, so they exist
     * only once initView has run.
     */
    private TextView mTvTrashSize;
    private TextView mTvTrashSizeType;

    private LargeFileCleanPresenter mPresenter;
    /**
     * Stays null until onScanCompleted creates it. Each use in this class comes after that point.
     */
    private LargeFileCleanExpandAdapter mExpandAdapter;
    private HFRecyclerAdapter mHFAdapter;
    /**
     * Lets adapter refreshes be deferred until the current callback returns. The isFinishing
     * checks inside the posted tasks skip work once the activity is closing.
     */
    private Handler mHandler = new Handler();
    private boolean showAd;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_large_file_clean;
    }

    @Override
    protected void injectorCompontent() {
        // Passes the activity in both arguments, so the presenter gets it as its view and as its
        // second dependency.
        this.mPresenter = new LargeFileCleanPresenter(this, this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        addStatusBar(R.color.gradient_blue_start);
        this.mScanView = findViewById(R.id.scan_view);
        this.mRecyclerView = findViewById(R.id.recycler_view);
        this.mBtnClean = findViewById(R.id.btn_clean);
        this.mLayoutContent = findViewById(R.id.layout_content);
        this.mLayoutEmpty = findViewById(R.id.layout_empty);
        this.mPTitleBarView.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        this.mPTitleBarView.setSubPageTitle(R.string.Largefile_title);
        ((TextView) this.mLayoutEmpty.findViewById(R.id.tv_empty)).setText(R.string.PictureCleanup_None);
        this.mPTitleBarView.setSubTitleColor(getResources().getColor(R.color.white));
        this.mPTitleBarView.setPageLeftBackDrawable(this, R.drawable.nav_ic_white_return);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        this.mRecyclerView.setLayoutManager(llm);
        HFNestedAdapterDivider hDivider = new HFNestedAdapterDivider(this, 1);
        hDivider.setDividerBetweenGroup(getResources().getDrawable(R.drawable.h_divider_between_group));
        this.mRecyclerView.addItemDecoration(hDivider);
        this.mHFAdapter = new HFRecyclerAdapter();
        // Inflated with attachToRoot false so the recycler view's layout params apply, but the
        // header adapter, not the recycler view, attaches the row.
        View topInfoLayout = LayoutInflater.from(this).inflate(R.layout.layout_large_file_clean_top_info, this.mRecyclerView, false);
        this.mTvTrashSize = topInfoLayout.findViewById(R.id.trash_size);
        this.mTvTrashSizeType = topInfoLayout.findViewById(R.id.trash_size_type);
        this.mHFAdapter.addHeader(topInfoLayout);
        // Until the scan completes, the list holds only this header. onScanCompleted later plugs
        // the group adapter into it.
        this.mRecyclerView.setAdapter(mHFAdapter);
        // A file removed elsewhere is dropped from the list and the totals
        RxBus.getInstance().toObservable(LargeFileRemoveCommand.class).compose(bindToLifecycle()).subscribe(cmd -> {
            if (cmd.path != null) {
                String removedPath = cmd.path;
                // i and j count the group and child positions during the search so that the
                // presenter's check callback gets the same indices the adapter would report.
                int i = 0;
                for (TrashGroup tGroup : this.mExpandAdapter.getDataGroup()) {
                    int j = 0;
                    for (TrashChild tChild : tGroup.childList) {
                        if (removedPath.equals(tChild.path)) {
                            // A selected file is deselected first so that the presenter takes its
                            // size out of the chosen size before the item disappears.
                            if (tChild.isSelect) {
                                this.mPresenter.onChildCheckListener(i, j, false, tGroup, tChild);
                            }
                            // Both the group total and the overall total lose the file's size. For
                            // example, a 300 MB group holding a 100 MB match drops to 200 MB.
                            tGroup.totalSize -= tChild.getSize();
                            this.mPresenter.mTotalSize -= tChild.getSize();
                            Log.i("devtag", "mPresenter.mTotalSize is:" + mPresenter.mTotalSize);
                            // Removing from childList inside the for-each loop is safe here only
                            // because the method returns right after, so the iterator never
                            // advances over the changed list.
                            tGroup.childList.remove(tChild);
                            this.mExpandAdapter.notifyDataSetChanged();
                            // Passing false makes a zero total show the empty layout instead of
                            // closing the screen.
                            this.updateTotalSize(this.mPresenter.mTotalSize, false);
                            // Only the first matching path is handled, because the method returns
                            // after it.
                            CleanUtils.largeFiles.deleteByFilePath(removedPath);
                            return;
                        }
                        j++;
                    }
                    i++;
                }
            }
        }, err -> {
            err.printStackTrace();
        });
    }

    @Override
    public void onTitleRightTipPressed() {
        onClickEvent("BigFiles_ScanningResult_FeedBack_Click");
    }

    @Override
    protected void initListener() {
        this.mBtnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEvent("Largefile_ScanningResult_Clean_Click");
                // Once the user has opted out of the reminder, cleaning starts at once. Otherwise
                // a confirmation dialog runs clean only when confirmed.
                if (SPHelper.getInstance().getBoolean("large_file_delete_no_longer_remind", false)) {
                    mPresenter.clean();
                } else {
                    onClickEvent("Largefile_ScanningResult_Clean_TipDialoge_Show");
                    // Skips showing the dialog on an activity that is already finishing.
                    if (!isFinishing()) {
                        new LargeFileDeleteConfirmDialog(LargeFileCleanNewActivity.this, v1 -> mPresenter.clean()).show();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        this.mPresenter.startScan(false);
    }

    @Override
    public void updateScanPercent(float percent) {
        this.mScanView.updatePercent(percent, this, false);
    }

    @Override
    public void onScanCompleted(long totalSize, long chooseSize) {
        // The totals go in before the adapter exists. With false, updateTotalSize only switches
        // between the empty and content layouts and never touches mExpandAdapter.
        this.updateTotalSize(totalSize, false);
        this.updateChooseSize(chooseSize);

        this.mExpandAdapter = new LargeFileCleanExpandAdapter();
        this.mExpandAdapter.setDataGroup(this.mPresenter.getTrashGroupList());
        this.mExpandAdapter.setOnGroupCheckListener((parentPos, isChecked, group) -> {
            this.mPresenter.onGroupCheckListener(parentPos, isChecked, group);
            // The presenter updates selection state first. The group refresh is then posted, so it
            // runs after the checkbox callback has finished instead of rebuilding views in the
            // middle of it.
            this.mHandler.post(() -> {
                if (isFinishing()) return;
                this.mExpandAdapter.notifyGroupChanged(parentPos);
            });
        });

        this.mExpandAdapter.setOnChildCheckListener((parentPos, childPos, isChecked, group, child) -> {
            this.mPresenter.onChildCheckListener(parentPos, childPos, isChecked, group, child);
            this.mHandler.post(() -> {
                if (isFinishing()) return;
                this.mExpandAdapter.notifyGroupChanged(parentPos);
            });
        });
        // trash types: 9 video, 8 picture, 4 apk, 6 other, 10 voice
        this.mExpandAdapter.setOnChildClickListener((parentPos, childPos, isChecked, group, child) -> {
            // A video opens the player only when MediaFileUtil recognises the path as a video
            // type. Otherwise a tap just logs the event.
            if (child.trashType == 9) {
                onClickEvent("BigFile_Video_Click");
                if (MediaFileUtil.isVideoFileType(child.path)) {
                    IntentUtil.toLargeFileVideoViewActivity(this, child.path, child.trashType);
                }
            } else if (child.trashType == 8) {
                onClickEvent("BigFile_Picture_Click");
                // Pictures open a browser over every path in the tapped group, starting at
                // childPos. For example, tapping the third of five pictures opens the browser at
                // index 2.
                List<String> list = new ArrayList<>();
                for (TrashChild trashChild : group.childList) {
                    list.add(trashChild.getPath());
                }
                PhotoBrowseActivity.Companion.start(this, list, childPos);
            } else {
                switch (child.trashType) {
                    case 4:
                        onClickEvent("BigFile_APK_Click");
                        break;
                    case 6:
                        onClickEvent("BigFile_Other_Click");
                        break;
                    case 10:
                        onClickEvent("BigFile_Voice_Click");
                        break;
                    default:
                        break;
                }

                // Other types get a dialog that offers either to add the file to the whitelist or
                // to clean it. Only the analytics event name depends on the type.
                CommonDialog dialog = new CommonDialog();
                TrashAddWhiteListDialogHolder holder = new TrashAddWhiteListDialogHolder(this, child);
                // Whitelisting takes effect on dismiss: the file is removed from the list through
                // onRemoved with directCanc false, so the presenter's onUpdate runs and no
                // deletion happens.
                dialog.setOnDismissListener(onDismissListener -> {
                    if (!holder.isAddWhiteList) {
                        return;
                    }
                    onRemoved(parentPos, childPos, group, child, false);
                });
                holder.initApkAddView(v -> {
                    switch (child.trashType) {
                        case 4:
                            onClickEvent("BigFile_APK_Click_Dialoge_Addwhitelist_Click");
                            break;
                        case 6:
                            onClickEvent("BigFile_Other_Click_Dialoge_Addwhitelist_Click");
                            break;
                        case 10:
                            onClickEvent("BigFile_Voice_Click_Dialoge_Addwhitelist_Click");
                            break;
                        default:
                            break;
                    }
                    // The finish view offers an undo. It reverts the whitelist entry, restores the
                    // two-button layout and clears isAddWhiteList, so the dismiss listener then
                    // leaves the file in the list.
                    holder.initAddFinishView(v1 -> {
                        holder.revocation();
                        dialog.showTwoButton();
                        holder.isAddWhiteList = false;
                    });
                    dialog.showSoleButton(R.string.whitelist_Complete);
                });
                dialog.setTitle(child.name).setConfirm(R.string.whitelist_Clean).setContentView(holder.view).setOnBtnCallBack(new CommonDialog.OnBtnCallBack() {
                    @Override
                    public void onCancel(Integer dialogId) {
                        switch (child.trashType) {
                            case 4:
                                onClickEvent("BigFile_APK_Click_Dialoge_Cancel_Click");
                                break;
                            case 6:
                                onClickEvent("BigFile_Other_Click_Dialoge_Cancel_Click");
                                break;
                            case 10:
                                onClickEvent("BigFile_Voice_Click_Dialoge_Cancel_Click");
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onConfirm(Integer dialogId) {
                        // Confirm deletes only when the file was not whitelisted. After
                        // whitelisting, the same button just closes the dialog and removal happens
                        // in the dismiss listener.
                        if (!holder.isAddWhiteList) {
                            switch (child.trashType) {
                                case 4:
                                    onClickEvent("BigFile_APK_Click_Dialoge_Clean_Click");
                                    break;
                                case 6:
                                    onClickEvent("BigFile_Other_Click_Dialoge_Clean_Click");
                                    break;
                                case 10:
                                    onClickEvent("BigFile_Voice_Click_Dialoge_Clean_Click");
                                    break;
                                default:
                                    break;
                            }
                            onRemoved(parentPos, childPos, group, child, true);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager());
            }
        });

        // The group adapter goes into the header adapter, the list refreshes, and all groups start
        // collapsed, so only group rows show at first.
        this.mHFAdapter.setAdapter(this.mExpandAdapter);
        this.mHFAdapter.notifyDataSetChanged();
        this.mExpandAdapter.collapseAllGroup();
    }

    /**
     * directCanc picks the presenter path: true deletes the single file through cancelSingleFile,
     * false only updates the presenter's data for that path through onUpdate.
     */
    final void onRemoved(int parentPos, int childPos, TrashGroup group, TrashChild child, boolean directCanc) {
        // The file is deselected before removal, as in the RxBus handler, so the chosen size stays
        // consistent.
        if (child.isSelect()) {
            this.mPresenter.onChildCheckListener(parentPos, childPos, false, group, child);
        }
        if (directCanc) {
            mPresenter.cancelSingleFile(child.path);
        } else {
            mPresenter.onUpdate(child.path);
        }
    }

    @Override
    public void updateTotalSize(long totalSize, boolean isEmptyData) {
        // Each total is saved to preferences and broadcast, so other screens can show the current
        // large-file size. This happens even when the value is zero.
        SPHelper.getInstance().setLong("large_file_size", totalSize);
        StorageSize sizeStruct = StorageUtil.convertStorageSize(totalSize);

        Intent updateIntent = new Intent();
        updateIntent.setAction("UPDATE_LARGE_FILES_NUM_AND_SIZE");
        updateIntent.putExtra("LARGE_FILES_SIZE", totalSize);
        sendBroadcast(updateIntent);

        // convertStorageSize splits the byte count into a number and a unit suffix, which are
        // shown in separate labels in the header.
        this.mTvTrashSize.setText(CleanUnitUtil.decimal(sizeStruct));
        this.mTvTrashSizeType.setText(sizeStruct.suffix);

        // When isEmptyData is true, a zero total closes the screen and a positive one refreshes
        // the list on a posted task. When it is false, only the layout visibility changes.
        if (isEmptyData) {
            if (totalSize <= 0) {
                finish();
            } else {
                mHandler.post(() -> {
                    if (isFinishing()) return;
                    mExpandAdapter.notifyDataSetChanged();
                });
            }

        } else {
            if (totalSize <= 0) {
                this.mLayoutEmpty.setVisibility(View.VISIBLE);
                this.mLayoutContent.setVisibility(View.GONE);
            } else {
                this.mLayoutEmpty.setVisibility(View.GONE);
                this.mLayoutContent.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public void updateChooseSize(long chooseSize) {
        StorageSize sizeStruct = StorageUtil.convertStorageSize(chooseSize);
        // The button reads as the clean label followed by the chosen size and unit in full-width
        // parentheses.
        this.mBtnClean.setText(String.format("%s（%s）", getString(R.string.Home_Ball_ButtonClean), CleanUnitUtil.decimal(sizeStruct) + sizeStruct.suffix));
        // With nothing chosen (zero bytes), the button is made unclickable and switched to the
        // disabled background.
        if (chooseSize > 0) {
            this.mBtnClean.setClickable(true);
            this.mBtnClean.setBackgroundResource(R.drawable.bg_button_clean);
        } else {
            this.mBtnClean.setClickable(false);
            this.mBtnClean.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable));
        }
    }

    @Override
    public void showInterstitialAd() {
        showAd = true;
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. showExitDialog decides whether to ask first.
        showExitDialog();
    }

    private void showExitDialog() {
        // While a scan is running, leaving needs confirmation, and the dialog's confirm action
        // finishes the activity. Once the scan has ended, back closes at once.
        if (this.mPresenter.isScanning()) {
            if (isFinishing()) {
                return;
            }
            new ShareCommonDialog(
                    getString(R.string.InterruptScanCheckContent),
                    getString(R.string.InterruptScan),
                    view -> finish(),
                    true
            ).show(getSupportFragmentManager(), "");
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
    public void showError() {

    }

    @Override
    public BaseActivity getBaseActivity() {
        // Hands the presenter this activity as its BaseActivity.
        return this;
    }

    @Override
    public void onScanOver() {
        // When the scan animation ends, the feedback button appears in the title bar. Pressing it
        // reaches onTitleRightTipPressed, which only logs an event.
        onClickEvent("BigFiles_ScanningResult_FeedBack_Show");
        mPTitleBarView.setPageRightBtn(this, R.drawable.garbage_ic_feedback, -1);
    }

}
